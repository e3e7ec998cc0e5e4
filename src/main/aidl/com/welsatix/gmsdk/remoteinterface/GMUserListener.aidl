package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;

/**
 * What the game center tells the game about its user.
 */
interface GMUserListener {
	void onUserLogin(in UserInfo userInfo);
	void onUserLogout(in UserInfo userInfo);
	void onReceiveProps(in List<Prop> props);
	void onInitFailed(String errMsg);
}
