/*
 * Converts bytes to Base64 text and back with NO_WRAP, so the encoded text has no line breaks.
 */
package com.tellanor.plum.scheduler.crypto;

import android.util.Base64;

/** Bytes kept as text: plain Base64. */
public final class ByteCodec {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
