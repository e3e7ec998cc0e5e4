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
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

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

	/**
	 * Idles the main looper until the toolbar is in the expected state (its polling thread shows or
	 * hides it within half a second), then prints the latest new toast and the toolbar's state.
	 */
	private void printToolbar(Context context, boolean expected) throws InterruptedException {
		for (int i = 0; i < 30 && toolbarShows(context) != expected; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("floating toolbar shows: " + toolbarShows(context));
	}

	private static boolean toolbarShows(Context context) {
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				return true;
			}
		}
		return false;
	}
}
