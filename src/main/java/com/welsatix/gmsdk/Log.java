/*
 * Sends SDK info messages to the Android log under one fixed tag.
 */
package com.welsatix.gmsdk;

/**
 * SDK日志，交给android.util.Log输出。
 */
class Log {

	private static final String TAG = "GMSDK";

	static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
