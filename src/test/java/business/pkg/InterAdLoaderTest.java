/*
 * Checks InterAdLoader's show logic against an InterstitialAd that finishes loading on the next
 * main-looper turn and logs each show under the InterstitialAd tag, which is what shown() counts.
 */
package business.pkg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterAdLoaderTest {
    private final InterAdLoader mLoader = InterAdLoader.getLoader(RuntimeEnvironment.getApplication());

    @Test
    public void showAdIfNeededShowsOnceCountIsReachedAndAdLoaded() {
        for (int round = 1; round <= 2; round++) {
            // four calls count, the fifth starts a load
            for (int call = 1; call <= 5; call++) {
                assertFalse(mLoader.showAdIfNeeded());
                // Idling the main looper completes any load that the call started.
                shadowOf(getMainLooper()).idle();
            }
            // Round two repeats the same pattern, which shows that the count starts over after
            // each show.
            assertEquals(round - 1, shown());
            assertTrue(mLoader.showAdIfNeeded());
            assertEquals(round, shown());
        }
    }

    @Test
    public void showAdForceShowsALoadedAd() {
        // No ad is loaded yet, so this call only starts a load; idling completes it before the
        // second call.
        mLoader.showAdForce();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shown());
        mLoader.showAdForce();
        assertEquals(1, shown());
    }

    private static int shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }
}
