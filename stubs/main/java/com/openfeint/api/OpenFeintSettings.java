// Stand-in for the OpenFeint client library's settings, which can't be had: only the game id that
// DataFileManager writes into each session row.
package com.openfeint.api;

public class OpenFeintSettings {

	public final String id;

	public OpenFeintSettings(String id) {
		this.id = id;
	}
}
