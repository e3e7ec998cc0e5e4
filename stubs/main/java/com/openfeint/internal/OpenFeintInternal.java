// Stand-in for the OpenFeint client library's internal singleton, which can't be had: only the id
// of this install that DataFileManager writes into each session row, kept in the app's preferences.
package com.openfeint.internal;

import android.app.AppGlobals;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenFeintInternal {

	private static OpenFeintInternal instance;

	private final String udid;

	private OpenFeintInternal() {
		SharedPreferences prefs = AppGlobals.getInitialApplication().getSharedPreferences("openfeint", 0);
		String id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("udid", id).commit();
		}
		udid = id;
	}

	public static synchronized OpenFeintInternal getInstance() {
		if (instance == null) {
			instance = new OpenFeintInternal();
		}
		return instance;
	}

	public String getUDID() {
		return udid;
	}
}
