/*
 * Drives the billing service that MainActivity picks when no Play Store installer is set, with the
 * HttpsStandIn server started before the app. Products come from the server. A purchase opens a
 * payment URL for result, and its outcome is settled by the server's transactions endpoint. One
 * test swaps that endpoint's handler and must put it back.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.HttpsStandIn;

public class CatappultBillingTest extends AppTest {
    @Before
    public void startServerAndApp() throws Exception {
        HttpsStandIn.start();
        start();
    }

    @Test
    public void connects() {
        assertEquals(List.of("billingInitSuccess"), actions(send("{\"action\":\"initBilling\"}")));
    }

    @Test
    public void listsTheServedProducts() throws Exception {
        JSONArray products = loadProducts();
        // The request's idList is empty, yet three products arrive, so the list is the server's
        // and not the page's.
        assertEquals(3, products.length());
        assertEquals("hints_5", products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void buyingOpensTheOneStepPaymentUrl() throws Exception {
        loadProducts();
        // Buying sends no event. Instead it opens the payment URL for result with code 10003,
        // carrying this package as domain plus the product id, a value and a currency.
        assertEquals(List.of(), send("{\"action\":\"billingBuy\",\"productId\":\"hints_20\"}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://apichain.catappult.io/transaction/inapp?domain=ee.Belderex.SpotlightRoomEscape"
                + "&product=hints_20&value=2.99&currency=USD", started.intent.getDataString());

        // An id outside the loaded list fails at once.
        assertEquals(List.of("billingPurchaseFail"), actions(send("{\"action\":\"billingBuy\",\"productId\":\"gold\"}")));
    }

    @Test
    public void paymentIsCheckedWithTheServer() throws Exception {
        loadProducts();
        send("{\"action\":\"billingBuy\",\"productId\":\"hints_5\"}");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent payment = new Intent().putExtra("transaction_hash", "abc");

        // With the unpaid handler, both an OK result carrying a transaction hash and a cancel end
        // in billingConsumeFail.
        assertEquals(List.of("billingConsumeFail"), actions(result(started, Activity.RESULT_OK, payment)));
        assertEquals(List.of("billingConsumeFail"), actions(result(started, Activity.RESULT_CANCELED, null)));

        HttpsServer server = HttpsStandIn.start();
        // Swaps in a handler that lists a paid hints_5 item for this package at 0.99 USD, so the
        // same result now succeeds.
        server.removeContext(HttpsStandIn.TRANSACTIONS);
        server.createContext(HttpsStandIn.TRANSACTIONS, exchange -> HttpsStandIn.send(exchange,
                ("{\"items\":[{\"product\":\"hints_5\",\"domain\":\"ee.Belderex.SpotlightRoomEscape\","
                        + "\"price\":{\"usd\":0.99}}]}").getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(List.of("billingConsumeSuccess"), actions(result(started, Activity.RESULT_OK, payment)));
        } finally {
            server.removeContext(HttpsStandIn.TRANSACTIONS);
            server.createContext(HttpsStandIn.TRANSACTIONS, HttpsStandIn::unpaid);
        }
    }

    @Test
    public void inventoryIsEmpty() throws Exception {
        List<JSONObject> events = send("{\"action\":\"loadBillingInv\"}");
        assertEquals(List.of("billingInvSuccess"), actions(events));
        assertEquals(0, events.get(0).getJSONArray("data").length());
    }

    private JSONArray loadProducts() throws Exception {
        List<JSONObject> events = send("{\"action\":\"loadBillingProducts\",\"idList\":[]}");
        assertEquals(List.of("billingProductsSuccess"), actions(events));
        return events.get(0).getJSONArray("data");
    }
}
