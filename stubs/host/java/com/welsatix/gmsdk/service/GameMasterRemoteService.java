// Stand-in for the game-center app (com.welsatix.yxdr) and its remote service, which can't be had
// here: a plain GameMasterRemote holding the user, friends and props that the host gives it.
// install() puts the app and this binder in place under Robolectric.
package com.welsatix.gmsdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.remoteinterface.DrawPropsCallback;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.GMUserListener;
import com.welsatix.gmsdk.remoteinterface.GameMasterRemote;

import java.util.ArrayList;
import java.util.List;

public class GameMasterRemoteService extends GameMasterRemote.Stub {

	public static final String PACKAGE = "com.welsatix.yxdr";

	/** The logged-in user, or null. */
	public UserInfo user;
	/** When set, initialize reports it with onInitFailed instead of logging the user in. */
	public String initError;
	public final List<UserInfo> friends = new ArrayList<UserInfo>();
	public final List<UserInfo> sameGameFriends = new ArrayList<UserInfo>();
	public final List<Prop> props = new ArrayList<Prop>();
	/** The last page the game opened. */
	public String openedPage;
	private GMUserListener listener;

	/**
	 * Installs the center with the given versionCode and answers the game's bind intent (action
	 * "com.welsatix.gmsdk._client_" + its package) with this binder. As on Android, unbinding
	 * doesn't call onServiceDisconnected.
	 */
	public GameMasterRemoteService install(Application application, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = versionCode;
		shadowOf(application.getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(PACKAGE, GameMasterRemoteService.class.getName());
		Intent bind = new Intent("com.welsatix.gmsdk._client_" + application.getPackageName()).setComponent(component);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, this);
		shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
		return this;
	}

	@Override
	public void initialize(GMUserListener listener, boolean debug) throws RemoteException {
		this.listener = listener;
		if (initError != null) {
			listener.onInitFailed(initError);
		} else if (user != null) {
			listener.onUserLogin(user);
		}
	}

	@Override
	public void openPage(String pageUri, int tabIndex) {
		openedPage = pageUri;
	}

	@Override
	public void getFriends(FriendListCallback callback) throws RemoteException {
		answer(callback, friends);
	}

	@Override
	public void getSameGameFriends(FriendListCallback callback) throws RemoteException {
		answer(callback, sameGameFriends);
	}

	private void answer(FriendListCallback callback, List<UserInfo> list) throws RemoteException {
		if (user == null) {
			callback.onFail("not logged in");
		} else {
			callback.onSuccess(list);
		}
	}

	@Override
	public void drawProps(String propId, DrawPropsCallback callback) throws RemoteException {
		callback.onSuccess(props);
	}

	@Override
	public void release() {
		listener = null;
	}

	/** The user logs out in the center. */
	public void logout() throws RemoteException {
		UserInfo loggedOut = user;
		user = null;
		if (listener != null) {
			listener.onUserLogout(loggedOut);
		}
	}

	/** The center pushes props to the game. */
	public void pushProps(List<Prop> pushed) throws RemoteException {
		if (listener != null) {
			listener.onReceiveProps(pushed);
		}
	}
}
