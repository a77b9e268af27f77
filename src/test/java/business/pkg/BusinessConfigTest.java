/*
 * Runs the app under Robolectric against a local HTTPS server from NotifyServer, reached through a
 * loopback proxy and trusted through a key store that are both set up before any test. Each test
 * takes the app, waits through awaitFetch until a fetch has been answered, and then checks the
 * notifications it posted. awaitFetch tracks progress through the "last_noti_time" preference and,
 * on request, sets it back to zero and fires screen-on broadcasts so that a new fetch starts. The
 * server rereads its data file on every request, so rewriting sData changes the next answer.
 */
package business.pkg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import notifyserver.NotifyServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// The JDK's TLS, which the server in this JVM speaks, fails where Conscrypt is the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class BusinessConfigTest {
    /**
     * The first %s is the key and the second is the body; the title and url are fixed, and the
     * tests assert them.
     */
    private static final String ANSWER = "{\"key\":\"%s\",\"url\":\"https://www.example.com/sale\","
            + "\"msg\":{\"title\":\"Sale\",\"body\":\"%s\"}}";
    /**
     * The JSON file the server reads for the notification path, kept in a fresh temp folder that
     * also holds the key store.
     */
    private static Path sData;
    private static ServerSocket sProxy;
    private static HttpsServer sServer;

    // The server, the proxy and the trust store must be there before Robolectric creates the app.
    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("notify").resolve("notification.json");
        Files.writeString(sData, String.format(ANSWER, "k1", "Half price today"));
        Path keyStore = sData.resolveSibling("notify.p12");
        // Port 0 lets the system pick a free port; binding to loopback keeps the proxy local.
        sProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        sServer = NotifyServer.start(sProxy, sData, keyStore);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sProxy.getLocalPort()));
        // The key store that NotifyServer.start fills with its certificate doubles as the trust
        // store, so the app's TLS accepts the server.
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", NotifyServer.STORE_PASSWORD);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Closing the proxy socket ends the server's accept loop, which runs while the socket is
        // open.
        sProxy.close();
        sServer.stop(0);
    }

    // BusinessConfig is a singleton of the process; each test's app makes its own.
    @After
    public void dropConfig() throws Exception {
        // setAccessible allows the write whatever the field's access is; a static field ignores
        // the null target.
        Field instance = BusinessConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void appStartPostsTheServersNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitFetch(app, false);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Sale", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Half price today", shadowOf(posted.get(0)).getContentText());
        assertEquals("https://www.example.com/sale",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void sameKeyOrAnswerWithoutBodyPostsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        awaitFetch(app, false);
        // Clears the first fetch's notification so that the counts below see only what the later
        // fetches post.
        nm.cancelAll();

        awaitFetch(app, true);
        assertEquals(0, shadowOf(nm).size());

        // A new key with an empty body shows that an answer without a body posts nothing, even
        // though its key differs.
        Files.writeString(sData, String.format(ANSWER, "k2", ""));
        awaitFetch(app, true);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void answerCutOffMidTransferLeavesLaterFetchesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitFetch(app, false);
        // HttpServer routes a request to the longest matching context, so this handler takes the
        // notification path from "/" until the finally removes it.
        sServer.createContext(NotifyServer.NOTIFICATION_PATH, exchange -> {
            // Announces 100 bytes but sends one, so the client gets a body cut off mid-transfer.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        try {
            awaitFetch(app, true);
        } finally {
            sServer.removeContext(NotifyServer.NOTIFICATION_PATH);
        }
        awaitFetch(app, true);
    }

    /**
     * Waits until a fetch is answered and the network thread has done what the answer asked;
     * with screenOn, first lets a screen-on broadcast start a new fetch.
     */
    static void awaitFetch(Application app, boolean screenOn) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (screenOn) {
            // A synchronous commit, so the loop below waits for a new answer's timestamp instead
            // of the one left from the last fetch.
            prefs.edit().putLong("last_noti_time", 0).commit();
        }
        long end = System.currentTimeMillis() + 10000;
        while (prefs.getLong("last_noti_time", 0) == 0) {
            assertTrue("no fetch was answered", System.currentTimeMillis() < end);
            if (screenOn) {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                // Runs the main looper's pending work so that the broadcast reaches its receivers
                // before the next poll.
                shadowOf(getMainLooper()).idle();
            }
            Thread.sleep(50);
        }
        // The latch counts down only once the network thread runs this task; after 10 seconds the
        // assert fails the test.
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.executeOnNetworkThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
