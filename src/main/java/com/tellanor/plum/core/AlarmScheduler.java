/*
 * Creates one process-wide scheduler that registers a runtime receiver for four actions and sets
 * four repeating RTC_WAKEUP alarms with AlarmManager: a jittered one of 6 to 8 hours, a daily one
 * at the next midnight, a 100-minute one and an 8-hour one. Each alarm is a broadcast
 * PendingIntent whose action AlarmReceiver maps back to one of the public listener sets, which
 * callers fill to be told when that alarm fires. Scheduling happens only once, on the first call
 * to scheduleAlarms or getInstance.
 */
package com.tellanor.plum.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tellanor.plum.scheduler.crypto.StringDecoder;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 반복 알람을 등록하고, 알람이 오면 등록된 리스너에게 알린다.
 */
public class AlarmScheduler {
	/**
	 * Set on the first scheduleAlarms call and never cleared, so later calls skip construction and
	 * scheduling.
	 */
	private static AlarmScheduler instance;

	static String TAG = AlarmScheduler.class.getName();

	public static final String jitteredAction   = StringDecoder.decode("");
	public static final String midnightAction   = StringDecoder.decode("");
	public static final String intervalAction   = StringDecoder.decode("");
	public static final String eightHourAction  = StringDecoder.decode("");

	private Context appContext;
	private AlarmManager alarmManager;

	public interface AlarmListener{
		public void onAlarm();
	}

	/**
	 * Callers add listeners here directly, and AlarmReceiver iterates the set whose action fired.
	 */
	public Set<AlarmListener> firstListeners;
	public Set<AlarmListener> midnightListeners;
	public Set<AlarmListener> intervalListeners;
	public Set<AlarmListener> eightHourListeners;

	private AlarmScheduler(Context context) {
		appContext = context.getApplicationContext();
		alarmManager = (AlarmManager)context.getSystemService("");
		firstListeners = new HashSet<AlarmScheduler.AlarmListener>();
		midnightListeners = new HashSet<AlarmScheduler.AlarmListener>();
		intervalListeners = new HashSet<AlarmScheduler.AlarmListener>();
		eightHourListeners = new HashSet<AlarmScheduler.AlarmListener>();

		//브로드 케스트 설정
		AlarmReceiver receiver = new AlarmReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(jitteredAction);
		filter.addAction(midnightAction);
		filter.addAction(intervalAction);
		filter.addAction(eightHourAction);
		appContext.registerReceiver(receiver, filter);
	}

	public static void scheduleAlarms(Context context) {
		if(instance == null){
			instance = new AlarmScheduler(context);

			//즉시
			instance.scheduleJittered();

			//자정
			instance.scheduleMidnight();

			//100분의 인터벌.
			instance.scheduleInterval(6000000);

			//8시간의 인터벌. 10초 후에 시작.
			instance.scheduleInterval(System.currentTimeMillis() + 10000, 28800000, eightHourAction, 9);
		}
	}

	/**
	 * After the first call the context only reaches the null check; the instance built from the
	 * first context is returned.
	 */
	public static AlarmScheduler getInstance(Context context){
		scheduleAlarms(context);
		return instance;
	}

	private void scheduleJittered(){
		final long baseInterval = 216 * 100 * 1000;
		final long jitterRange = 72 * 100 * 1000;

		// Example: a base of 21,600,000 ms plus up to 7,200,000 ms of random jitter gives a period
		// between 6 and 8 hours, chosen once each time this runs.
		long intervalMillis = baseInterval + (long) (Math.random() * jitterRange);
		// A start time just in the past makes AlarmManager deliver the first alarm right away.
		long firstMillis = System.currentTimeMillis() - 200;

		try{
			//1. 알람 인터벌에 대한 Intent 생성.
			Intent intent = new Intent();
			intent.setAction(jitteredAction);
			// Request codes 6 to 9 keep the four PendingIntents apart; building one again with the
			// same action and code yields a matching PendingIntent, so the new alarm replaces the
			// old one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			//2. 알람 스케줄 설정.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pendingIntent);
		}catch(Exception e){
			Logger.error(TAG, StringDecoder.decode("") + e.toString());
		}
	}

	private void scheduleMidnight(){
		Calendar calendar = Calendar.getInstance();
		// Hour 24 is not a valid hour on its own, and the lenient Calendar rolls it over to 00:00
		// of the next day.
		calendar.set(Calendar.HOUR_OF_DAY, 24);				//하루 시작
		calendar.set(Calendar.MINUTE, 0);					//시작 분
		calendar.set(Calendar.SECOND, 0);					//시작 초

		try{
			//1. 알람 인터벌에 대한 Intent 생성.
			Intent intent = new Intent();
			intent.setAction(midnightAction);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			//2. 알람 스케줄 설정.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}catch(Exception e){
			Logger.error(TAG, StringDecoder.decode("") + e.toString());
		}
	}

	public final void scheduleInterval(long interval){
		// Reuses intervalAction and code 8, so calling this again replaces the 100-minute alarm
		// with the new interval, starting immediately.
		scheduleInterval(System.currentTimeMillis() - 100, interval, intervalAction, 8);	//즉시 알람설정.
	}

	/**
	 * 주어진 시작 시각부터 주어진 간격으로 반복 알람을 등록한다.
	 */
	private void scheduleInterval(long firstMillis, long interval, String schedulerAction, int requestCode){
		try{
			//1. 알람 인터벌에 대한 Intent 생성.
			Intent intent = new Intent();
			intent.setAction(schedulerAction);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			//2. 알람 스케줄 설정.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, interval, pendingIntent);
		}catch(Exception e){
			Logger.error(TAG, StringDecoder.decode("") + e.toString());
		}
	}
}
