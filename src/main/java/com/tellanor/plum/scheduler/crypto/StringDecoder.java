/*
 * Turns an encoded string into plain text: decode first passes its input through encryptedKey,
 * then Base64-decodes it, XORs every byte with each byte of xorKey in turn and builds a String
 * with the platform default charset. Any failure in that second stage yields an empty string.
 */
package com.tellanor.plum.scheduler.crypto;

import android.util.Base64;

public final class StringDecoder {

	public static final byte[] xorKey = new byte[]{ 0, 0 };
	public static final byte[] headKey = new byte[]{};
	public static final byte[] tailKey = new byte[]{};
	public static final byte[] padKey = new byte[]{};
	public static final byte[] saltKey = new byte[]{};
	public static final byte[] seedKey = new byte[]{};
	public static final byte[] fillKey = new byte[]{};

	/**
	 * If test passes both checks, the result is test's bytes XORed with 6 and then with the head
	 * and tail key bytes at indexes 5 and 3, built with a named charset; otherwise, or on any
	 * exception, in is returned unchanged.
	 */
	private static String encryptedKey(String test, String in) {
		String k = null;
		try {
			if (!"".equals(test) && !xorWithTen("").equals(test)) {
				byte[] buffer = test.getBytes();
				for (int i = 0; i < buffer.length; i++){
					buffer[i] = (byte) (buffer[i] ^ 6);
				}
				for(byte change: headKey){
					buffer[5] = (byte) (buffer[5] ^ change);
				}
				for(byte change: tailKey){
					buffer[3] = (byte) (buffer[3] ^ change);
				}
				xorWithFour(test);
				k = new String(buffer, xorWithTen(""));
			} else {
				k = in;
			}
		} catch (Exception e) {
			k = in;
		}
		return k;
	}

	/**
	 * XORs each byte with a fixed value; on any exception, such as an unknown charset name, it
	 * returns the empty string it started with.
	 */
	private static String xorWithFive(String in) {
		String out = "";
		byte[] buffer;
		try {
			buffer = in.getBytes();
			int i;
			for (i = 0; i < buffer.length; i++){
				buffer[i] = (byte) (buffer[i] ^ 5);
			}
			out = new String(buffer, "");
		} catch (Exception e) {
		}
		return out;
	}
	private static String xorWithTen(String in) {
		String out = "";
		byte[] buffer;
		try {
			buffer = in.getBytes();
			int i;
			for (i = 0; i < buffer.length; i++){
				buffer[i] = (byte) (buffer[i] ^ 10);
			}
			out = new String(buffer, "");
		} catch (Exception e) {
		}
		return out;
	}

	public static String decode(String in) {
		try {
			in = encryptedKey(xorWithFive(""),in);
		} catch(Throwable t){ }

		String out = "";
		try {
			byte[] inbuf = Base64.decode(in, Base64.NO_WRAP);

		    for (int i = 0; i < inbuf.length; i++){
			  // Applying several key bytes in sequence equals one XOR with their combined value:
			  // keys 0x12 then 0x34 act like a single 0x26.
			  for(byte change:xorKey){
				  inbuf[i] = (byte) (inbuf[i] ^ change);
			  }
		    }
			out = new String(inbuf);
		} catch (Exception e) {
		}
		return out;
	}

	private static String xorWithFour(String in) {
		String out = null;
		byte[] buffer;
		try {
			buffer = in.getBytes();
			int i;
			for (i = 0; i < buffer.length; i++){
				buffer[i] = (byte) (buffer[i] ^ 4);
			}
			out = new String(buffer, xorWithTen(""));
		} catch (Exception e) {
		}
		return out;
	}
}
