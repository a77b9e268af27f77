/*
 * A static entry point: setDebug switches Logger's debug output, and init stores the given config
 * and then has AlarmScheduler schedule its alarms.
 */
package com.tellanor.plum;

import android.content.Context;

import com.tellanor.plum.core.AlarmScheduler;
import com.tellanor.plum.core.Logger;

public final class PlumMng {
	private static PlumConfig config;

	public static void setDebug(boolean debug) {
		Logger.setDebug(debug);
	}

	public static void init(Context context, PlumConfig plumConfig) {
		config = plumConfig;
		AlarmScheduler.scheduleAlarms(context);
	}
}
