/*
 * Exercises HttpRequestHelper against an in-process HTTP server on the loopback address, under
 * Robolectric so that Internal's cache database is available. setUp wipes the on-disk cache folder
 * and starts a server whose reply depends on how the path ends: .png gives a real image, .json a
 * small level file, .part a body cut off by an exception, and anything else four bytes. hits
 * counts requests, so a test can show that a second lookup came from disk, while answers collects
 * listener callbacks, with cached-file hits prefixed "local".
 */
package cn.weltalin.asxhl2007.cjmm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.weltalin.asxhl2007.cjmm.internal.Internal;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

	private static final byte[] LEVEL = "{\"level\":1,\"name\":\"forest\",\"enemies\":[3,5,8]}".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private byte[] png;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Synchronized because callbacks can arrive on the helper's download threads while the test
	 * thread reads the list.
	 */
	private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

	private final HttpRequestHelper.OnReponseListener listener = new HttpRequestHelper.OnReponseListener() {
		public void onHasLocalFile(String filePath) {
			answers.add("local " + filePath);
		}

		public void onRequested(String filePath) {
			answers.add(filePath);
		}
	};

	@Before
	public void setUp() throws Exception {
		Internal.initialize(RuntimeEnvironment.getApplication());
		// Cache files outlive a single test, so they are deleted here and every test starts with
		// nothing downloaded.
		File cache = new File(HttpRequestHelper.CACHE_PATH);
		if (cache.exists()) {
			for (File file : cache.listFiles()) {
				file.delete();
			}
			cache.delete();
		}
		png = getClass().getResourceAsStream("/com/welsatix/gmsdk/res/btn_game.png").readAllBytes();
		// Port 0 lets the system choose a free port; url() reads the actual port back from the
		// server.
		serve(0);
	}

	private void serve(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".part")) {
				// the connection breaks after part of the body
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(LEVEL);
				exchange.getResponseBody().flush();
				throw new IOException("connection lost");
			}
			// Any other path gets the 4-byte body "tiny", below the 32 bytes the tests require
			// before a response is kept.
			byte[] body = path.endsWith(".png") ? png : path.endsWith(".json") ? LEVEL : "tiny".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String file) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + file;
	}

	@Test
	public void downloadIsSavedAndItsPathRecorded() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		HttpRequestHelper.httpRequest(url("level1.json"), new HttpRequestHelper.OnReponseListener() {
			public void onHasLocalFile(String filePath) {
			}

			public void onRequested(String filePath) {
				answers.add(filePath);
				done.countDown();
			}
		}, true);
		// The callback arrives on another thread, so the latch waits up to ten seconds for it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		String path = answers.get(0);
		assertArrayEquals(LEVEL, Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, HttpRequestHelper.getFilePath(url("level1.json")));
	}

	@Test
	public void imageIsDecodedThenServedFromDisk() throws Exception {
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		HttpRequestHelper.ImageDownloadListener images = new HttpRequestHelper.ImageDownloadListener() {
			public void complete(Bitmap bitmap) {
				bitmaps.add(bitmap);
			}
		};
		// The next line reads the bitmap as soon as this call returns, while the file path is
		// polled for below. The decoded image is therefore delivered before the call returns, but
		// the path may be recorded later.
		HttpRequestHelper.httpRequestForImage(url("avatar.png"), images, false);
		assertEquals(48, bitmaps.get(0).getWidth());
		for (int i = 0; i < 100 && HttpRequestHelper.getFilePath(url("avatar.png")) == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(new File(HttpRequestHelper.getFilePath(url("avatar.png"))).length() >= 32);

		HttpRequestHelper.httpRequestForImage(url("avatar.png"), images, false);
		assertEquals(2, bitmaps.size());
		assertNotNull(bitmaps.get(1));
		// A single hit in total shows that the second call read the file from disk instead of the
		// server.
		assertEquals(1, hits.get());
	}

	@Test
	public void bodyUnder32BytesOrBrokenOffGivesNoCallback() {
		// An empty answers list means neither the 4-byte body nor the broken-off one was handed to
		// the listener or recorded as a cached path.
		HttpRequestHelper.httpRequest(url("tiny.txt"), listener, false);
		HttpRequestHelper.httpRequest(url("level3.part"), listener, false);
		assertTrue(answers.isEmpty());
		assertNull(HttpRequestHelper.getFilePath(url("tiny.txt")));
		assertNull(HttpRequestHelper.getFilePath(url("level3.part")));
	}

	@Test
	public void addressIsFetchedAgainAfterItsServerWasUnreachable() throws Exception {
		String url = url("level2.json");
		// With the server stopped the port is closed, so the first request is refused.
		server.stop(0);
		HttpRequestHelper.httpRequest(url, listener, true);
		// until the refused request's thread has ended
		for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof HttpRequestHelper.HttpThread); i++) {
			Thread.sleep(50);
		}
		// Restarts on the same port so the same URL reaches a server again. The second request
		// must go out afresh rather than stay blocked by the earlier failure.
		serve(new URL(url).getPort());
		HttpRequestHelper.httpRequest(url, listener, true);
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// Exactly one answer, the new file's path, shows that the refused attempt neither called
		// back nor blocked the retry.
		assertEquals(Collections.singletonList(HttpRequestHelper.getFilePath(url)), answers);
	}
}
