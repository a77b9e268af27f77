/*
 * Reversibly scrambles strings: encrypt XORs the UTF-8 bytes with every byte of the key in order
 * and Base64-encodes the result without line breaks, and decrypt undoes both steps. Because XOR is
 * its own inverse, decrypt(encrypt(s, k), k) gives back s, and any failure makes either method
 * return null.
 */
package com.tellanor.plum.scheduler.crypto;

import android.util.Base64;

public final class XorCipher{

	public static final byte[] keyBytes = new byte[]{};

	private static byte[] xorBytes(byte[] bytes, byte key){
		byte[] result;
		try{
			result = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++){
				result[i] = (byte)(bytes[i] ^ key);
			}
		}catch (Exception e){
			result = null;
		}
		return result;
	}

	/**
	 * Example: key "ab" has bytes 0x61 and 0x62, so every data byte ends up XORed with 0x03; an
	 * empty key leaves the bytes unchanged.
	 */
	private static byte[] xorWithKey(byte[] bytes, byte[] keyBytes){
		for (int i = 0; i < keyBytes.length; i++){
			bytes = xorBytes(bytes, keyBytes[i]);
		}
		return bytes;
	}

	public static String encrypt(String str, String key){
		String encrypted = null;
		try{
			encrypted = encryptBytes(str.getBytes("utf-8"), key);
		}catch (Exception e){ }
		return encrypted;
	}

	private static String encryptBytes(byte[] bytes, String key){
		String encrypted = null;
		try{
			encrypted = Base64.encodeToString(xorWithKey(bytes, key.getBytes("utf-8")), Base64.NO_WRAP);
		}catch (Exception e){}
		return encrypted;
	}

	public static String decrypt(String str, String key){
		String decrypted = null;
		try{
			byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
			decrypted = new String(xorWithKey(bytes, key.getBytes("utf-8")), "utf-8");
		}catch (Exception e){ }
		return decrypted;
	}
}
