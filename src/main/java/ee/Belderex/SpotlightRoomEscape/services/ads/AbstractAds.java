/*
 * Turns ad commands from the JavaScript side into calls on a concrete ad network, and reports ad
 * lifecycle events back to JavaScript as small JSON messages through the bridge. Subclasses supply
 * showVideo, showInter and showBanner. From their SDK callbacks they call the protected notifiers
 * such as interLoaded or videoComplete, each of which sends {"action": name} via sendAction.
 */
package ee.Belderex.SpotlightRoomEscape.services.ads;

import android.app.Activity;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.services.AbstractService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAds extends AbstractService {

    public AbstractAds(Activity context, IJSBridge bridge) {
        super(context, bridge);
    }

    /**
     * Action names must match exactly; any other name is ignored here, and showBanner and
     * hideBanner share one method with a flag.
     */
    public void handleAction(String action) {
        if (action.equals("showVideo")) {
            this.showVideo();
        } else if (action.equals("showInter")) {
            this.showInter();
        } else if (action.equals("showBanner")) {
            this.showBanner(true);
        } else if (action.equals("hideBanner")) {
            this.showBanner(false);
        }
    }

    @Override
    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);
        this.handleAction(action);
    }

    protected abstract void showVideo();

    protected abstract void showInter();

    protected abstract void showBanner(boolean show);

    protected void interClosed() {
        sendAction("interClosed");
    }

    protected void interLoaded() {
        sendAction("interLoaded");
    }

    protected void interFailed() {
        sendAction("interFailed");
    }

    protected void videoClosed() {
        sendAction("videoClosed");
    }

    protected void videoComplete() {
        sendAction("videoComplete");
    }

    protected void videoLoaded() {
        sendAction("videoLoaded");
    }

    protected void videoFailed() {
        sendAction("videoFailed");
    }

    /**
     * A JSONException is only printed, so a failed send never reaches the caller.
     */
    private void sendAction(String action) {
        try {
            JSONObject event = new JSONObject();
            event.put("action", action);
            this.jsBridge.toJS(event);
        } catch (JSONException error) {
            error.printStackTrace();
        }
    }

}
