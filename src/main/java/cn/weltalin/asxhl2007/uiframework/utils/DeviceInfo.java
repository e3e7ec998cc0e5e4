/*
 * Asks the system telephony service for its device identifier on every call, with no caching.
 */
package cn.weltalin.asxhl2007.uiframework.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备信息相关的工具
 */
public class DeviceInfo {

	/**
	 * 获取设备号，没有READ_PHONE_STATE权限时抛出SecurityException
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
