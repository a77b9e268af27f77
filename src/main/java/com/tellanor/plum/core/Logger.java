package com.tellanor.plum.core;

import android.util.Log;

public final class Logger {
	private static boolean debug;

	public static void setDebug(boolean on) {
		debug = on;
	}

	/** android.util.Log needs no set-up: nothing to do before logging. */
	public static void init() {
	}

	public static void debug(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
