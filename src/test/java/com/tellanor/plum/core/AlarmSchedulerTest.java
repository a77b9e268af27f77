/*
 * Checks that app start registers an AlarmReceiver and tries to schedule alarms, and that
 * broadcasting the jittered action reaches a listener added to firstListeners exactly once.
 */
package com.tellanor.plum.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void appStartRegistersReceiverThatCallsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        // Searches the receivers registered on the application for one of type AlarmReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof AlarmReceiver));
        // the alarm service's name is hidden, so each schedule call logs its error
        assertEquals(4, ShadowLog.getLogsForTag(AlarmScheduler.TAG).stream()
                .filter(item -> item.type == Log.ERROR).count());

        AtomicInteger alarms = new AtomicInteger();
        // An AtomicInteger lets the lambda, used as the listener, change the count.
        AlarmScheduler.getInstance(app).firstListeners.add(alarms::incrementAndGet);
        app.sendBroadcast(new Intent(AlarmScheduler.jitteredAction));
        // Idling the main looper delivers the broadcast before the count is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, alarms.get());
    }
}
