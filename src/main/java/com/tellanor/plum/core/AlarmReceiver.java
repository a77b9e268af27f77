/*
 * Receives the four alarm broadcasts that AlarmScheduler sets up and, for whichever action
 * arrives, calls onAlarm on every listener in that scheduler's matching set. The sets are read
 * when an alarm is delivered, so listeners added after the receiver is registered still hear later
 * alarms.
 */
package com.tellanor.plum.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellanor.plum.scheduler.crypto.StringDecoder;

final class AlarmReceiver extends BroadcastReceiver{
	final AlarmScheduler scheduler;

	AlarmReceiver(AlarmScheduler scheduler){
		this.scheduler = scheduler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.init();

		// Each action gets its own check, and equals is called on the constant, so a null or
		// unknown action matches nothing and the method does nothing.
		if(AlarmScheduler.jitteredAction.equals(action)){
			Logger.debug(AlarmScheduler.TAG, StringDecoder.decode(""));
			for(AlarmScheduler.AlarmListener listener : scheduler.firstListeners){
				listener.onAlarm();
			}
		}

		if(AlarmScheduler.midnightAction.equals(action)){
			Logger.debug(AlarmScheduler.TAG, StringDecoder.decode(""));
			for(AlarmScheduler.AlarmListener listener : scheduler.midnightListeners){
				listener.onAlarm();
			}
		}

		if(AlarmScheduler.intervalAction.equals(action)){
			Logger.debug(AlarmScheduler.TAG, StringDecoder.decode(""));
			for(AlarmScheduler.AlarmListener listener : scheduler.intervalListeners){
				listener.onAlarm();
			}
		}
		if(AlarmScheduler.eightHourAction.equals(action)){
			Logger.debug(AlarmScheduler.TAG, StringDecoder.decode(""));
			for(AlarmScheduler.AlarmListener listener : scheduler.eightHourListeners){
				listener.onAlarm();
			}
		}
	}
}
