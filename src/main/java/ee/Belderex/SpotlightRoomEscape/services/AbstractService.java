/*
 * Base for services that the activity drives through IActionHandler; it holds the activity and JS
 * bridge and calls init for subclass setup. By default every handler does nothing and back presses
 * are allowed.
 */
package ee.Belderex.SpotlightRoomEscape.services;

import android.app.Activity;
import android.content.Intent;

import ee.Belderex.SpotlightRoomEscape.IActionHandler;
import ee.Belderex.SpotlightRoomEscape.IJSBridge;

import org.json.JSONObject;

public abstract class AbstractService implements IActionHandler {
    protected final Activity activity;
    protected final IJSBridge jsBridge;

    public AbstractService(Activity activity, IJSBridge jsBridge) {
        this.activity = activity;
        this.jsBridge = jsBridge;
        // Runs after both fields are set, so an overriding init can use them; subclass field
        // initializers run only after this constructor returns and would overwrite anything init
        // assigned to those fields.
        init();
    }

    protected void init() {
    }

    @Override
    public void handleAction(String action, JSONObject json) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public Boolean backPressAllowed() {
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
