// Stand-in for the OpenFeint client library's request, which can't be had: launch() sends the
// arguments form-encoded to the server named by the system property "openfeint.server.url" plus
// path(), off the main thread, and hands the status and body to onResponse on the main thread.
package com.openfeint.internal.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseRequest {

	public static final String SERVER_URL_PROPERTY = "openfeint.server.url";

	private final OrderedArgList args;

	public BaseRequest(OrderedArgList args) {
		this.args = args;
	}

	public abstract String method();

	public abstract String path();

	public abstract void onResponse(int responseCode, byte[] body);

	public void launch() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, "http://localhost:8080") + path());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod(method());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(args.formEncoded().getBytes("UTF-8"));
					out.close();
					final int status = conn.getResponseCode();
					final byte[] body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onResponse(status, body);
						}
					});
				} catch (IOException e) {
					Log.w("BaseRequest", "request failed: " + e);
				}
			}
		}).start();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return bytes.toByteArray();
	}
}
