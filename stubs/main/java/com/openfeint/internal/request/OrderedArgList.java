// Stand-in for the OpenFeint client library's request arguments, which can't be had: name/value
// pairs kept in the order they were put.
package com.openfeint.internal.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OrderedArgList {

	private final List<String[]> args = new ArrayList<String[]>();

	public void put(String name, String value) {
		args.add(new String[] { name, value });
	}

	/**
	 * The pairs as an application/x-www-form-urlencoded body.
	 */
	String formEncoded() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] arg : args) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(arg[0], "UTF-8")).append('=').append(URLEncoder.encode(arg[1], "UTF-8"));
		}
		return sb.toString();
	}
}
