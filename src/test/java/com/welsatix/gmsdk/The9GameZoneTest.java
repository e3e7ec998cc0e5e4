/*
 * Tests The9GameZone against a fake GameMasterRemoteService that the test installs at a chosen
 * version and whose user, friends, props and init error it sets directly. The helpers differ in
 * how far setup runs. initialize idles the main looper so its result is fully delivered.
 * connecting installs the center and returns before the service connects. join also idles so that
 * connection and login complete. tearDown destroys the zone, drains the looper and waits for the
 * toolbar to disappear, so no test leaks into the next.
 */
package com.welsatix.gmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;

import com.dorvanix.cjmm2012.GameHost;
import com.dorvanix.cjmm2012.MainActivity;
import com.welsatix.gmsdk.The9GameZone.InitState;
import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.service.GameMasterRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class The9GameZoneTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private final The9GameZone.The9GameZoneListener listener = new The9GameZone.The9GameZoneListener() {
		public void onReceiveProps(List<Prop> propList) {
			events.add("props " + propList.size());
		}

		public void onUserLogedIn(UserInfo userInfo) {
			events.add("login " + userInfo.getUserName());
		}

		public void onUserLogedOut(UserInfo userInfo) {
			// The suffix exposes a logout delivered off the main thread. The expected events
			// contain none, so the zone must pass binder-thread calls on to the main thread.
			events.add("logout " + userInfo.getUserName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
		}

		public void onInitFailed(String msg, InitState state) {
			events.add("failed " + state);
		}
	};
	private final GameMasterRemoteService center = new GameMasterRemoteService();
	private String friendsAnswer;

	private final The9GameZone.FriendsListCallback friends = new The9GameZone.FriendsListCallback() {
		public void onSuccess(List<UserInfo> userList) {
			friendsAnswer = userList.size() + " friends";
		}

		public void onFailed(String errMsg) {
			friendsAnswer = errMsg;
		}
	};

	@Before
	public void setUp() {
		center.user = new UserInfo("7", "Lin", "http://localhost/7.png");
	}

	@After
	public void tearDown() throws Exception {
		The9GameZone.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.awaitToolbar(app, false);
	}

	private The9GameZone initialize() {
		The9GameZone.initialize(app, "id", "key", "secret", listener);
		shadowOf(Looper.getMainLooper()).idle();
		return The9GameZone.getInstance();
	}

	/** Initializes with the center installed; its service has not connected yet. */
	private The9GameZone connecting() {
		center.install(app, 2004000);
		The9GameZone.initialize(app, "id", "key", "secret", listener);
		return The9GameZone.getInstance();
	}

	private The9GameZone join() {
		The9GameZone zone = connecting();
		shadowOf(Looper.getMainLooper()).idle();
		return zone;
	}

	/** Makes the center's call on another thread, as Android's binder threads deliver them. */
	private void onBinderThread(final Callable<?> call) throws Exception {
		// join waits for the thread to finish, then idling runs whatever it posted to the main
		// looper.
		Thread binder = new Thread() {
			public void run() {
				try {
					call.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		binder.start();
		binder.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void joiningLogsTheUserInAndEventsReachTheGame() throws Exception {
		GameHost.putInFront(app, new ComponentName(app, MainActivity.class));
		The9GameZone zone = join();
		// Initializing starts a service in the center's own package.
		assertEquals("com.welsatix.yxdr", shadowOf(app).getNextStartedService().getComponent().getPackageName());
		assertEquals("Lin", zone.getCurrentUser().getUserName());
		assertNotNull(GameHost.awaitToolbar(app, true));

		onBinderThread(() -> {
			center.pushProps(Arrays.asList(new Prop("sword"), new Prop("shield")));
			center.logout();
			return null;
		});
		// Events appear in call order: login from joining, then the pushed props, then logout.
		assertEquals(Arrays.asList("login Lin", "props 2", "logout Lin"), events);
		assertNull(zone.getCurrentUser());
		// Logging out takes the floating toolbar away.
		assertNull(GameHost.awaitToolbar(app, false));
	}

	@Test
	public void initializeReportsWhyTheCenterCannotServe() throws Exception {
		// With no center installed, NotInstall is reported and no bind is attempted.
		initialize();
		assertEquals(Arrays.asList("failed NotInstall"), events);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		The9GameZone.onDestroy();

		events.clear();
		// 2003999 is one below the version the other tests install. It is reported as
		// VersionTooLow, yet the service still binds and the user still logs in.
		center.install(app, 2003999);
		initialize();
		assertEquals(Arrays.asList("failed VersionTooLow", "login Lin"), events);
		The9GameZone.onDestroy();

		events.clear();
		// An init error from a center at a current version gives InitError and no login.
		center.initError = "bad key";
		join();
		assertEquals(Arrays.asList("failed InitError"), events);
		The9GameZone.onDestroy();

		events.clear();
		// A center that refuses binding gives ServiceBindFailed, and a friends-list call made
		// afterwards fails with the fixed error text.
		shadowOf(app).declareComponentUnbindable(
				new ComponentName("com.welsatix.yxdr", "com.welsatix.gmsdk.service.GameMasterRemoteService"));
		initialize().getFriendsList(friends);
		assertEquals(Arrays.asList("failed ServiceBindFailed"), events);
		assertEquals("九城游戏中心服务绑定失败！", friendsAnswer);
	}

	@Test
	public void initializeOffTheMainThreadIsRefused() throws Exception {
		center.install(app, 2004000);
		final Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					The9GameZone.initialize(app, "id", "key", "secret", listener);
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		};
		worker.start();
		worker.join();
		// The worker prepared its own Looper, so the refusal is about not being the main thread,
		// not about lacking a looper. No service is started and no instance is kept, so
		// getInstance throws NullPointerException.
		assertTrue(thrown[0] instanceof IllegalThreadStateException);
		assertNull(shadowOf(app).peekNextStartedService());
		try {
			The9GameZone.getInstance();
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void opensEachCenterPage() {
		The9GameZone zone = join();
		zone.openHomePage();
		// Each open call names a different center activity; the fake records the last one opened.
		assertEquals("com.welsatix.yxdr.YXDRActivity", center.openedPage);
		zone.openShop();
		assertEquals("com.welsatix.yxdr.activity.MallActivity", center.openedPage);
		zone.openGamePage();
		assertEquals("com.welsatix.yxdr.activity.OriginalGameActivity", center.openedPage);
		zone.openGameList();
		assertEquals("com.welsatix.yxdr.activity.GameExclusiveActivity", center.openedPage);
		zone.openMailBox();
		assertEquals("com.welsatix.yxdr.activity.MessageListActivity", center.openedPage);
		zone.openZone();
		assertEquals("com.welsatix.yxdr.activity.TaSpaceActivity", center.openedPage);
	}

	@Test
	public void friendsListsComeFromTheCenterOrItsError() throws Exception {
		center.friends.add(new UserInfo("8", "Mei", null));
		center.sameGameFriends.addAll(Arrays.asList(new UserInfo("8", "Mei", null), new UserInfo("9", "Bo", null)));
		The9GameZone zone = connecting();
		// Before the looper idles the service is not yet connected, so both calls fail at once
		// with the fixed error text.
		zone.getFriendsList(friends);
		assertEquals("九城游戏中心服务绑定失败！", friendsAnswer);
		friendsAnswer = null;
		zone.getSameGameFriends(friends);
		assertEquals("九城游戏中心服务绑定失败！", friendsAnswer);

		shadowOf(Looper.getMainLooper()).idle();
		zone.getFriendsList(friends);
		assertEquals("1 friends", friendsAnswer);
		zone.getSameGameFriends(friends);
		assertEquals("2 friends", friendsAnswer);

		// After the center logs out, friends-list calls fail with the center's own text.
		center.logout();
		zone.getFriendsList(friends);
		assertEquals("not logged in", friendsAnswer);
	}

	@Test
	public void drawPropsHandsOverTheCentersProps() {
		center.props.add(new Prop("potion"));
		final List<Object> drawn = new ArrayList<Object>();
		The9GameZone.DrawPropsCallback callback = new The9GameZone.DrawPropsCallback() {
			public void onSuccess(List<Prop> propList) {
				drawn.addAll(propList);
			}

			public void onFailed(String errMsg) {
				drawn.add(errMsg);
			}
		};
		connecting().drawProps(callback);
		shadowOf(Looper.getMainLooper()).idle();
		The9GameZone.getInstance().drawProps(callback);
		// The first draw, made before the service connects, fails with the same text minus its
		// final "！". The second hands over the very Prop object the center holds.
		assertEquals(Arrays.asList("九城游戏中心服务绑定失败", center.props.get(0)), drawn);
	}

	@Test
	public void onDestroyReleasesTheCenter() throws Exception {
		connecting();
		// Destroying the zone while it is still connecting must unbind right away.
		The9GameZone.onDestroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// On Android an unbound connection is never connected; Robolectric would still deliver its
		// pending onServiceConnected, so that call is dropped here.
		shadowOf(Looper.getMainLooper().getQueue()).reset();

		join();
		The9GameZone.onDestroy();
		// Props pushed after onDestroy reach no listener, so events holds only the earlier login.
		center.pushProps(Arrays.asList(new Prop("late")));
		assertEquals(Arrays.asList("login Lin"), events);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		try {
			The9GameZone.getInstance();
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void toolbarShowsOnlyWhileTheGameIsInFront() throws Exception {
		GameHost.putInFront(app, new ComponentName(app, MainActivity.class));
		join();
		assertNotNull(GameHost.awaitToolbar(app, true));
		// With another app's activity in front the toolbar is hidden, and it returns when the game
		// comes back.
		GameHost.putInFront(app, new ComponentName("com.other.app", "com.other.app.Main"));
		assertNull(GameHost.awaitToolbar(app, false));
		GameHost.putInFront(app, new ComponentName(app, MainActivity.class));
		assertNotNull(GameHost.awaitToolbar(app, true));

		// The center's process dies; the game's next call binds it again and the user logs in again.
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
			// Only the zone's own connections are disconnected; any other connections bound in the
			// app are left alone.
			if (connection instanceof The9GameZone.GMServiceConnection) {
				connection.onServiceDisconnected(null);
			}
		}
		assertNull(GameHost.awaitToolbar(app, false));
		The9GameZone.getInstance().openHomePage();
		assertNotNull(GameHost.awaitToolbar(app, true));
	}

	@Test
	public void toolbarButtonsOpenPagesAndFold() throws Exception {
		GameHost.putInFront(app, new ComponentName(app, MainActivity.class));
		join();
		View toolbar = GameHost.awaitToolbar(app, true);
		// Order matters: button ids 1 to 5 map to these pages in turn.
		String[] pages = { "OriginalGameActivity", "GameExclusiveActivity", "MessageListActivity", "TaSpaceActivity",
				"MallActivity" };
		for (int id = 1; id <= 5; id++) {
			toolbar.findViewById(id).performClick();
			assertEquals("com.welsatix.yxdr.activity." + pages[id - 1], center.openedPage);
		}

		// Buttons 1 to 5 share one parent row, which starts folded (GONE); button 6 unfolds it.
		View row = (View) toolbar.findViewById(1).getParent();
		assertEquals(View.GONE, row.getVisibility());
		toolbar.findViewById(6).performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		toolbar.findViewById(6).performClick();
		// After the second click the row folds only once time has passed, so the looper idles a
		// second before the check.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, row.getVisibility());
	}
}
