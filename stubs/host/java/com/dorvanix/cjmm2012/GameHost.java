// Plays Android's part under Robolectric, run by the README's start command
// (mvn test -Dtest=GameHost): installs the game-center stand-in, starts the recorder server
// stand-in and points the client at it, puts this app's task in front, launches MainActivity,
// idles the main looper through the splash and prints what the player sees.
package com.dorvanix.cjmm2012;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.openfeint.internal.request.BaseRequest;
import com.openfeint.server.RecorderServer;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.service.GameMasterRemoteService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

	private int toasts;

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RecorderServer recorder = new RecorderServer();
		System.setProperty(BaseRequest.SERVER_URL_PROPERTY, recorder.url());
		GameMasterRemoteService center = new GameMasterRemoteService().install(app, 2004000);
		center.user = new UserInfo("10001", "Player One", "http://localhost/avatar/10001.png");
		putInFront(app, new ComponentName(app, MainActivity.class));

		System.out.println("== launching " + app.getPackageName());
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog splash = ShadowDialog.getLatestDialog();
		System.out.println("splash shows: " + splash.isShowing() + ", text: "
				+ ((TextView) splash.findViewById(R.id.txt_version)).getText());
		printToolbar(app, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		System.out.println("splash shows after its images: " + splash.isShowing());

		game.pause().stop().destroy();
		System.out.println("== game closed");
		printToolbar(app, false);
		recorder.stop();
	}

	private void printToolbar(Context context, boolean expected) throws InterruptedException {
		View toolbar = awaitToolbar(context, expected);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("floating toolbar shows: " + (toolbar != null));
	}

	/** Puts a task with the given base activity in front. */
	public static void putInFront(Context context, ComponentName baseActivity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = baseActivity;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Idles the main looper until the floating toolbar shows or not, as expected (its polling
	 * thread shows or hides it within half a second), or three seconds have passed; returns its
	 * window, or null when it doesn't show.
	 */
	public static View awaitToolbar(Context context, boolean expected) throws InterruptedException {
		for (int i = 0; i < 30 && (toolbar(context) != null) != expected; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return toolbar(context);
	}

	private static View toolbar(Context context) {
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				return view;
			}
		}
		return null;
	}
}
