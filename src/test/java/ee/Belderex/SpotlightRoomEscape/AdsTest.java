/*
 * Exercises the ad service only through page actions and checks the events it sends back and the
 * banner view it drives.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
    @Test
    public void interstitialLoadsShowsAndCloses() {
        start();
        assertEquals(List.of("interLoaded", "interClosed"), actions(send("{\"action\":\"showInter\"}")));

        // Dropping the active network makes the next interstitial load fail.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(List.of("interFailed"), actions(send("{\"action\":\"showInter\"}")));
    }

    @Test
    public void rewardedVideoLoadsAndRewards() {
        start();
        assertEquals(List.of("videoLoaded", "videoComplete", "videoClosed"), actions(send("{\"action\":\"showVideo\"}")));
    }

    @Test
    public void bannerShowsAnAdAndHides() {
        start();
        View adView = activity.findViewById(R.id.adView);
        // The banner stays hidden until the page asks for it.
        assertEquals(View.GONE, adView.getVisibility());

        send("{\"action\":\"showBanner\"}");
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNotNull(adView.getBackground());

        send("{\"action\":\"hideBanner\"}");
        assertEquals(View.GONE, adView.getVisibility());

        // Showing again after a hide must give a visible banner with an ad background once more.
        send("{\"action\":\"showBanner\"}");
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNotNull(adView.getBackground());
    }

    @Test
    public void backPressGoesOnAndPauseAndResumeReachIronSource() {
        start();
        // Cleared so only the messages from this pause and resume are compared, in order, under
        // the "IronSource" log tag.
        ShadowLog.clear();
        controller.pause().resume();
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
            told.add(item.msg);
        }
        assertEquals(List.of("onPause MainActivity", "onResume MainActivity"), told);

        // No service holds the back press here, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
