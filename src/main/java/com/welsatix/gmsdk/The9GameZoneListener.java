package com.welsatix.gmsdk;

import com.welsatix.gmsdk.entity.UserInfo;

/**
 * 初始化九城分享监听器
 */
public interface The9GameZoneListener {

		/**
		 * 用户已成功登录时的回调
		 * 
		 * @param userInfo
		 *            登录用户的数据
		 */
		public void onUserLogedIn(UserInfo userInfo);

		/**
		 * 用户注销成功时的回调
		 * 
		 * @param userInfo
		 *            被注销用户的数据
		 */
		public void onUserLogedOut(UserInfo userInfo);
}
