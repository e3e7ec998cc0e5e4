/*
 * Wraps the system vibrator for a single timed buzz or a patterned vibration; the patterned form
 * keeps one Vibrator in a static field and cancels any running vibration before starting the new
 * pattern.
 */
package cn.weltalin.asxhl2007.uiframework.utils;

import android.content.Context;
import android.os.Vibrator;

public class SensorUtils {
	
	private static Vibrator vibrator;
	
	public void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
	
	/**
	 * 取消当前振动并按指定的模式重新振动
	 */
	public Vibrator vibrate(Context context, long[] pattern, int repeat) { 
		if (vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.cancel();
		vibrator.vibrate(pattern, repeat);
		return vibrator;
	}

}
