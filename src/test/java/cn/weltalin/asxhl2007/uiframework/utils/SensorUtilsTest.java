/*
 * Checks through Robolectric's Vibrator shadow that SensorUtils vibrates for a given time and with
 * a pattern. The pattern call returns the Vibrator it used, and the test inspects that object.
 */
package cn.weltalin.asxhl2007.uiframework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorUtilsTest {

	@Test
	public void vibratesOnceOrWithAPattern() {
		Application app = RuntimeEnvironment.getApplication();
		SensorUtils sensors = new SensorUtils();
		sensors.vibrate(app, 200);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());

		// The pattern alternates off and on times: wait 0 ms, buzz 100, pause 50, buzz 100. A
		// repeat of -1 plays it once.
		long[] pattern = { 0, 100, 50, 100 };
		Vibrator patterned = sensors.vibrate(app, pattern, -1);
		assertArrayEquals(pattern, shadowOf(patterned).getPattern());
		assertEquals(-1, shadowOf(patterned).getRepeat());
	}
}
