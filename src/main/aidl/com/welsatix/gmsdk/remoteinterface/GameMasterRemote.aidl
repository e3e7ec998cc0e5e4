package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.remoteinterface.DrawPropsCallback;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.GMUserListener;

/**
 * The game-center app's service, bound by The9GameZone.
 */
interface GameMasterRemote {
	void initialize(GMUserListener listener, boolean debug);
	void openPage(String pageUri, int tabIndex);
	void getFriends(FriendListCallback callback);
	void getSameGameFriends(FriendListCallback callback);
	void drawProps(String propId, DrawPropsCallback callback);
	void release();
}
