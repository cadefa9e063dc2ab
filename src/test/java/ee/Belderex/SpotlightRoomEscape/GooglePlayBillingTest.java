/*
 * Forces the Google Play billing path by naming the Play Store as installer, then drives it
 * through page actions against the BillingClient stub. Nothing in the app gives that stub a
 * purchase. So one test calls the service's purchase listener directly, and another writes a
 * purchase into the stub's store by reflection.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import ee.Belderex.SpotlightRoomEscape.services.GooglePlayBilling;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GooglePlayBillingTest extends AppTest {
    private static final String PURCHASE = "{\"productId\":\"hints_5\",\"purchaseToken\":\"token-1\"}";

    @Before
    public void installedByGooglePlay() {
        // Must come before start(), as onCreate reads the installer once to pick the billing
        // service.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("ee.Belderex.SpotlightRoomEscape", "com.android.vending");
        start();
        assertTrue(activity.services.get(1) instanceof GooglePlayBilling);
    }

    @Test
    public void connects() {
        assertEquals(List.of("billingInitSuccess"), actions(send("{\"action\":\"initBilling\"}")));
    }

    @Test
    public void listsTheAskedForProducts() throws Exception {
        List<JSONObject> events = send("{\"action\":\"loadBillingProducts\",\"idList\":[\"hints_5\",\"remove_ads\"]}");
        assertEquals(List.of("billingProductsSuccess"), actions(events));
        assertEquals(2, events.get(0).getJSONArray("data").length());
        // Products come back in the asked order.
        assertEquals("remove_ads", events.get(0).getJSONArray("data").getJSONObject(1).getString("productId"));

        // Without idList no event is sent at all, neither success nor failure.
        assertEquals(List.of(), send("{\"action\":\"loadBillingProducts\"}"));
    }

    @Test
    public void inventoryOfAnUnpaidStoreIsEmpty() throws Exception {
        List<JSONObject> events = send("{\"action\":\"loadBillingInv\"}");
        assertEquals(List.of("billingInvSuccess"), actions(events));
        assertEquals(0, events.get(0).getJSONArray("data").length());
    }

    @Test
    public void buyingEndsUnpaidAndAPaidPurchaseIsReported() throws Exception {
        send("{\"action\":\"loadBillingProducts\",\"idList\":[\"hints_5\"]}");
        // The BillingClient stub cancels every purchase flow, so buying reports a failure.
        assertEquals(List.of("billingPurchaseFail"), actions(send("{\"action\":\"billingBuy\",\"productId\":\"hints_5\"}")));

        // The service is itself the purchase listener. Calling it directly plays Google Play
        // delivering a paid purchase.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) activity.services.get(1);
        List<JSONObject> events = eventsOf(() -> billing.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase())));
        assertEquals(List.of("billingPurchaseSuccess"), actions(events));
        assertEquals("token-1", events.get(0).getJSONObject("data").getString("purchaseToken"));
    }

    @Test
    public void consumesOnlyAHeldPurchase() throws Exception {
        assertEquals(List.of("billingConsumeFail"), actions(send("{\"action\":\"billingConsume\",\"token\":\"token-1\"}")));

        // The stub's store is private and static, so it is filled by reflection. The consume below
        // empties it again, which keeps later tests starting with no purchases.
        Field held = BillingClient.class.getDeclaredField("heldPurchases");
        held.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Purchase> store = (Map<String, Purchase>) held.get(null);
        store.put("token-1", purchase());
        assertEquals(List.of("billingConsumeSuccess"), actions(send("{\"action\":\"billingConsume\",\"token\":\"token-1\"}")));
        // A consumed purchase leaves the store, so consuming the same token a second time fails.
        assertEquals(List.of("billingConsumeFail"), actions(send("{\"action\":\"billingConsume\",\"token\":\"token-1\"}")));
    }

    private static Purchase purchase() {
        try {
            // The constructor may throw a checked exception. It is rethrown as an error so the
            // Runnable lambda above can call this helper.
            return new Purchase(PURCHASE, "signature");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
