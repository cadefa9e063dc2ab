/*
 * Checks sign-in and snapshot saving through page actions. The sign-in activity that the service
 * starts with code 9001 is answered as the sign-in screen would.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePlaySaveTest extends AppTest {
    @Before
    public void startApp() {
        start();
    }

    @Test
    public void signInReportsThePlayerOrTheFailure() throws Exception {
        Intent started = signIn();
        // The same started intent is answered twice. A cancel gives signInError. An OK with player
        // extras then gives signInSuccess, carrying playerId as userId and displayName as
        // nickname.
        assertEquals(List.of("signInError"), actions(result(started, Activity.RESULT_CANCELED, null)));

        List<JSONObject> events = result(started, Activity.RESULT_OK, player());
        assertEquals(List.of("signInSuccess"), actions(events));
        assertEquals("p-42", events.get(0).getString("userId"));
        assertEquals("Ada", events.get(0).getString("nickname"));
    }

    @Test
    public void savedSlotLoadsBackAndANewSlotIsEmpty() throws Exception {
        // Loading works even before sign-in and gives an empty snapshot, as a never-saved slot
        // does.
        assertEquals("", load("before-sign-in"));
        result(signIn(), Activity.RESULT_OK, player());

        // Saving sends no event. The snapshot is JSON text inside a string and comes back
        // unchanged.
        assertEquals(List.of(), send("{\"action\":\"save\",\"slotName\":\"slot-1\",\"snapshot\":\"{\\\"room\\\":3}\"}"));
        assertEquals("{\"room\":3}", load("slot-1"));
        assertEquals("", load("never-saved"));
    }

    private Intent signIn() {
        assertEquals(List.of(), send("{\"action\":\"signIn\"}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        return started.intent;
    }

    private static Intent player() {
        return new Intent().putExtra("playerId", "p-42").putExtra("displayName", "Ada");
    }

    private String load(String slotName) throws Exception {
        // The slot name is spliced in raw, so it must not hold quotes or backslashes.
        List<JSONObject> events = send("{\"action\":\"load\",\"slotName\":\"" + slotName + "\"}");
        assertEquals(List.of("loadSuccess"), actions(events));
        return events.get(0).getString("snapshot");
    }
}
