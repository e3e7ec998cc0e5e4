package cn.weltalin.asxhl2007.uiframework.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MD5Test {

	@Test
	public void hexDigestWritesEachByteAsTwoDigits() {
		// md5("abc") = 90 01 50 98 3c d2 4f b0 d6 96 3f 7d 28 e1 7f 72
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc".getBytes(StandardCharsets.UTF_8), ""));
		// With ":" the separator follows each byte's two hex digits, and leading zeros are kept,
		// as in 01.
		assertEquals("90:01:50:", MD5.encrypt("abc".getBytes(StandardCharsets.UTF_8), ":").substring(0, 9));
	}
}
