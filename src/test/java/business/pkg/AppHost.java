/*
 * Runs the app under Robolectric, waits for one notification fetch, and prints the app's log
 * lines. It then explains the outcome: the first posted notification's title, body, target and
 * picture, or the reason no notification was posted.
 */
package business.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start, not a test (the test run leaves it out): Robolectric, Android's host here,
 * creates BusinessApp from the manifest; this prints what the app did. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        // Holds the failure message when no fetch is answered within awaitFetch's limit; the
        // AssertionError is caught so that the logs are still printed.
        String noAnswer = null;
        try {
            BusinessConfigTest.awaitFetch(app, false);
        } catch (AssertionError e) {
            noAnswer = e.getMessage();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Android log priorities start at VERBOSE = 2, so type - 2 indexes these letters:
            // ERROR (6) gives index 4, which is 'E'.
            System.out.println("log " + "VDIWEA".charAt(item.type - 2) + " " + item.tag + ": " + item.msg);
        }
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The default string "null" marks that no key was stored, and the last two branches use it
        // to tell a failed or empty fetch from an incomplete answer.
        String key = PreferenceManager.getDefaultSharedPreferences(app).getString("noti_key", "null");
        // The branch order matters: a posted notification comes first, then an unanswered fetch,
        // then a missing key.
        if (!posted.isEmpty()) {
            Notification notification = posted.get(0);
            Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
            System.out.println("notification posted (key " + key + "): title \"" + shadowOf(notification).getContentTitle()
                    + "\", body \"" + shadowOf(notification).getContentText() + "\", target "
                    + shadowOf(notification.contentIntent).getSavedIntent().toUri(0)
                    + (picture == null ? ", no picture" : ", picture " + picture.getWidth() + "x" + picture.getHeight()));
        } else if (noAnswer != null) {
            System.out.println("no notification: " + noAnswer);
        } else if ("null".equals(key)) {
            System.out.println("no notification: the fetch failed or its answer was no notification");
        } else {
            System.out.println("no notification: the answer (key " + key + ") lacks a url, title or body");
        }
    }
}
