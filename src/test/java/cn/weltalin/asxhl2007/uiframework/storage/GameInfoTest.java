/*
 * Checks that GameInfo keeps saved values across a simulated restart and drops them when the
 * device id changes. restart clears GameInfo's static instance by reflection, so the next
 * getInstance has to read the saved file again. onDevice sets the id that Robolectric's telephony
 * service reports.
 */
package cn.weltalin.asxhl2007.uiframework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A new process: the saved data is read again from its file. */
	@Before
	public void restart() throws Exception {
		Field instance = GameInfo.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void onDevice(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	@Test
	public void savedValueSurvivesARestart() throws Exception {
		onDevice("356938035643809");
		GameInfo.getInstance(app).putValue("stage", 7);
		restart();
		assertEquals(7, GameInfo.getInstance(app).getData("stage"));
	}

	@Test
	public void dataSavedOnAnotherDeviceIsDropped() throws Exception {
		onDevice("356938035643809");
		GameInfo.getInstance(app).putValue("stage", 7);
		restart();
		onDevice("490154203237518");
		// The next restart, still on the new id, finds nothing either, so the old data was
		// discarded and not merely hidden.
		assertNull(GameInfo.getInstance(app).getData("stage"));
		restart();
		assertNull(GameInfo.getInstance(app).getData("stage"));
	}
}
