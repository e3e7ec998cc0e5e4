/*
 * Starts the game. onCreate sets up the shared cache database, shows a splash dialog with the logo
 * and loading images, starts OpenFeint's play-time recording and initializes the game-center SDK
 * with this activity as its listener. onResume and onPause bracket each stretch of play for
 * DataFileManager, and onDestroy releases the game center. The four listener callbacks do nothing
 * but show a toast for each event.
 */
package com.dorvanix.cjmm2012;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import cn.weltalin.asxhl2007.cjmm.internal.Internal;
import cn.weltalin.asxhl2007.cjmm.utils.SplashDialog;

import com.openfeint.actionCollection.DataFileManager;
import com.openfeint.api.OpenFeintSettings;
import com.welsatix.gmsdk.The9GameZone;
import com.welsatix.gmsdk.The9GameZone.InitState;
import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;

import java.util.List;

/**
 * 游戏入口：启动画面，九城游戏中心，游戏记录。
 */
public class MainActivity extends Activity implements The9GameZone.The9GameZoneListener {

	private static final String GAME_ID = "cjmm2012";
	private static final String GAME_KEY = "cjmm2012-key";
	private static final String GAME_SECRET = "cjmm2012-secret";
	private static final int SPLASH_SECONDS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because Internal.getInstance() returns null until this call.
		Internal.initialize(this);
		SplashDialog.getSplashDialog(this, new int[] { R.drawable.logo, R.drawable.loading }, SPLASH_SECONDS,
				Color.BLACK).show();
		DataFileManager.initialize(this, new OpenFeintSettings(GAME_ID));
		// Passing this as the listener routes login, logout, prop and failure events to the
		// callbacks below. MainActivityTest sees the login toast right after setup.
		The9GameZone.initialize(this, GAME_ID, GAME_KEY, GAME_SECRET, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataFileManager.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataFileManager.pause(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinds the game-center service. The9GameZoneTest shows that no bound connections remain
		// afterwards and that props pushed later reach no listener.
		The9GameZone.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onReceiveProps(List<Prop> propList) {
		Toast.makeText(this, "Props received: " + propList.size(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUserLogedIn(UserInfo userInfo) {
		Toast.makeText(this, "Logged in: " + userInfo.getUserName(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUserLogedOut(UserInfo userInfo) {
		Toast.makeText(this, "Logged out: " + userInfo.getUserName(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onInitFailed(String msg, InitState state) {
		Toast.makeText(this, state + ": " + msg, Toast.LENGTH_LONG).show();
	}
}
