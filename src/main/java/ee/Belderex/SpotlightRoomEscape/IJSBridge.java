/*
 * Lets a service send one JSON event back to the page.
 */
package ee.Belderex.SpotlightRoomEscape;

import org.json.JSONObject;

public interface IJSBridge {
    void toJS(JSONObject event);
}
