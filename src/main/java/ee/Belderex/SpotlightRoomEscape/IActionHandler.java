/*
 * Contract each native service meets so MainActivity can pass it page actions, activity results,
 * back presses, pause and resume.
 */
package ee.Belderex.SpotlightRoomEscape;

import android.content.Intent;

import org.json.JSONObject;

public interface IActionHandler {
    void handleAction(String action, JSONObject json);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    Boolean backPressAllowed();

    void onPause();

    void onResume();
}
