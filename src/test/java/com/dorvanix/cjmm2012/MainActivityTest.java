/*
 * Runs MainActivity end to end under Robolectric with a fake game-center service installed at
 * version 2004000 and a logged-in user. It checks that the splash shows the version text and logo
 * and that the login is toasted. After 4 seconds the image becomes the loading one, after 2 more
 * the splash is gone, and pausing then stores at least 6 seconds of play. DataFileManager's static
 * state is reset first so that an earlier test's session does not leak in.
 */
package com.dorvanix.cjmm2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.actionCollection.DataFileManagerTest;
import com.openfeint.actionCollection.Symbol;
import com.welsatix.gmsdk.The9GameZone;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.service.GameMasterRemoteService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.openfeint.actionCollection")
public class MainActivityTest {

	@Test
	public void startShowsTheSplashLogsInAndRecordsPlayTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DataFileManagerTest.restartProcess();
		GameMasterRemoteService center = new GameMasterRemoteService().install(app, 2004000);
		center.user = new UserInfo("7", "Lin", null);

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals("Version: 1.0.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
		ImageView image = splash.findViewById(R.id.splash_image);
		assertEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("Logged in: Lin", ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(R.drawable.loading, shadowOf(image.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(splash.isShowing());

		game.pause();
		// 4 + 2 = 6 seconds of idled time have passed by the pause, so the stored session is at
		// least 6000 ms.
		assertTrue(app.getSharedPreferences("DataFileManager", 0).getLong(Symbol.LASTTIME, 0) >= 6000);
		game.stop().destroy();
		// Destroying the activity must have unbound the game-center connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
