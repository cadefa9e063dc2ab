/*
 * Checks that the activity loads the bundled page, registers itself as the page's "Android"
 * interface, and turns an action from the page into an event back.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void loadsThePageAndAnswersItsActions() {
        start();
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());
        assertSame(activity, shadowOf(webView()).getJavascriptInterface("Android"));

        List<JSONObject> events = send("{\"action\":\"initBilling\"}");
        assertEquals(List.of("billingInitSuccess"), actions(events));
    }

}
