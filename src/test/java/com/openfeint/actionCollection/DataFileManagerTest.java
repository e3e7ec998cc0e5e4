/*
 * Drives DataFileManager's session recording with Robolectric's main-looper clock and a local
 * RecorderServer chosen through a system property. Each test resets the static session fields,
 * then resumes and pauses around idled time. A MAXINTERVAL break closes the session into a stored
 * row, while a 10-second break keeps adding to the stored time. Rows leave the store only when an
 * upload succeeds.
 */
package com.openfeint.actionCollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.openfeint.api.OpenFeintSettings;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.request.BaseRequest;
import com.openfeint.server.RecorderServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** DataFileManager's clock is Robolectric's, so that the tests can let time pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.openfeint.actionCollection")
public class DataFileManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RecorderServer server;

	/** A new process: DataFileManager's session state starts over. */
	public static void restartProcess() throws Exception {
		// Sets each named static field back to the value listed beside it, the state of a newly
		// loaded class; the names must match DataFileManager's fields.
		Object[][] fresh = { { "isInitialized", false }, { "gameState", false }, { "lastTime", 0L },
				{ "preTime", -1L }, { "createTime", null } };
		for (Object[] value : fresh) {
			Field field = DataFileManager.class.getDeclaredField((String) value[0]);
			field.setAccessible(true);
			field.set(null, value[1]);
		}
	}

	@Before
	public void setUp() throws Exception {
		restartProcess();
		server = new RecorderServer();
		// Requests take their base URL from this property, so uploads go to the local recorder.
		System.setProperty(BaseRequest.SERVER_URL_PROPERTY, server.url());
		DataFileManager.initialize(app, new OpenFeintSettings("cjmm2012"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void play(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static void awaitResponse() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Waits while the main looper has nothing queued, up to 200 × 25 ms = 5 s, for the
		// upload's response to be posted, then runs it.
		for (int i = 0; i < 200 && main.isIdle(); i++) {
			Thread.sleep(25);
		}
		main.idle();
	}

	private List<String> rows() {
		return DataFileManager.loadData(app, null);
	}

	private long storedTime() {
		// The -1 default tells "never stored" apart from a stored 0.
		return app.getSharedPreferences("DataFileManager", 0).getLong(Symbol.LASTTIME, -1);
	}

	/** Five seconds of play, then a break as long as the given one before the game resumes. */
	private void sessionThenBreak(Duration pause) {
		DataFileManager.resume(app);
		play(Duration.ofSeconds(5));
		DataFileManager.pause(app);
		play(pause);
		DataFileManager.resume(app);
	}

	@Test
	public void longBreakClosesTheSessionIntoARowThatIsUploaded() throws Exception {
		sessionThenBreak(Duration.ofMillis(Symbol.MAXINTERVAL));
		String udid = OpenFeintInternal.getInstance().getUDID();
		assertEquals(1, rows().size());
		// The row holds a date, the game id, the device UDID, a clock time and the seconds played,
		// separated by commas; the final 5 is the five seconds of play.
		assertTrue(rows().get(0), rows().get(0).matches("\\d{4}-\\d\\d-\\d\\d,cjmm2012," + udid + ",\\d\\d:\\d\\d:\\d\\d,5"));

		String row = rows().get(0);
		DataFileManager.uploadData();
		awaitResponse();
		assertEquals(List.of(row), server.rows());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void rowsStayWhenTheUploadGetsNo200() throws Exception {
		sessionThenBreak(Duration.ofMinutes(1));
		// Pointing at a /moved path makes the server answer with something other than 200.
		System.setProperty(BaseRequest.SERVER_URL_PROPERTY, server.url() + "/moved");
		DataFileManager.uploadData();
		awaitResponse();
		assertEquals(1, rows().size());
	}

	@Test
	public void shortBreakJoinsTheSession() {
		sessionThenBreak(Duration.ofSeconds(10));
		play(Duration.ofSeconds(5));
		DataFileManager.pause(app);
		assertTrue(rows().isEmpty());
		// 20000 = 5 s of play + the 10 s break + 5 s more, so a short break counts toward the
		// session time.
		assertEquals(20000, storedTime());
	}

	@Test
	public void pauseOutOfOrderResetsTheSessionAndRecordingGoesOn() {
		DataFileManager.resume(app);
		play(Duration.ofSeconds(5));
		DataFileManager.pause(app);
		assertEquals(5000, storedTime());
		// A second pause with no resume in between is out of order: the stored time drops to 0 and
		// no row is written.
		DataFileManager.pause(app);
		assertEquals(0, storedTime());
		assertTrue(rows().isEmpty());

		sessionThenBreak(Duration.ofMillis(Symbol.MAXINTERVAL));
		// Recording still works afterwards: the next long break produces a row.
		assertEquals(1, rows().size());
	}
}
