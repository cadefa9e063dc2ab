/*
 * Converts billing commands from the JavaScript side into calls on a store-specific subclass, and
 * sends outcomes back as {"action": name} JSON events. Inventory, product and purchase results
 * carry an extra "data" field. handleAction reads the parameters a command needs and calls one of
 * the five abstract operations. The subclass reports back through the protected notifiers, which
 * emit fixed action names such as billingInitSuccess or billingPurchaseFail.
 */
package ee.Belderex.SpotlightRoomEscape.services.billing;

import android.app.Activity;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.services.AbstractService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBilling extends AbstractService {

    public AbstractBilling(Activity context, IJSBridge bridge) {
        super(context, bridge);
    }

    @Override
    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);

        if (action.equals("initBilling")) {

            this.connect();

        } else if (action.equals("loadBillingProducts")) {

            // The list must be an array under "idList". If it is missing or not an array, the
            // JSONException is printed and loadBillingProducts is never called, so this path sends
            // nothing back to JavaScript.
            try {
                JSONArray idList = data.getJSONArray("idList");
                this.loadBillingProducts(idList);
            } catch (JSONException err) {
                err.printStackTrace();
            }

        } else if (action.equals("loadBillingInv")) {

            this.loadBillingInv();

        } else if (action.equals("billingBuy")) {

            // A missing "productId" throws JSONException, which is printed, and billingBuy is
            // skipped.
            try {
                String productId = (String) data.get("productId");
                this.billingBuy(productId);
            } catch (JSONException err) {
                err.printStackTrace();
            }

        } else if (action.equals("billingConsume")) {

            // The same rule holds for the purchase token: without "token" in data, billingConsume
            // is not called.
            try {
                String token = (String) data.get("token");
                this.billingConsume(token);
            } catch (JSONException err) {
                err.printStackTrace();
            }

        }
    }

    /**
     * Each abstract operation receives its input already extracted from the JSON payload by
     * handleAction.
     */
    protected abstract void connect();

    protected abstract void billingBuy(String productId);

    protected abstract void billingConsume(String token);

    protected abstract void loadBillingInv();

    protected abstract void loadBillingProducts(JSONArray idList);

    /**
     * Each notifier builds a new event object and only prints a JSONException, so callers never
     * see a failure.
     */
    protected void consumeFail() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingConsumeFail");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void consumeSuccess() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingConsumeSuccess");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void connectionSuccess() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingInitSuccess");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void connectionFail() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingInitFail");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void purchaseFail() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingPurchaseFail");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * The inventory array goes under "data", giving {"action":"billingInvSuccess","data":[...]}.
     */
    protected void billingInvSuccess(JSONArray invList) {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingInvSuccess");
            event.put("data", invList);
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void billingInvFail() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingInvFail");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Product details go under "data" in the same shape as the inventory event.
     */
    protected void billingProductsSuccess(JSONArray products) {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingProductsSuccess");
            event.put("data", products);
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    protected void billingProductsFail() {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingProductsFail");
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * A single purchase object, not an array, is sent under "data".
     */
    protected void billingPurchaseSuccess(JSONObject product) {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "billingPurchaseSuccess");
            event.put("data", product);
            this.jsBridge.toJS(event);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

}
