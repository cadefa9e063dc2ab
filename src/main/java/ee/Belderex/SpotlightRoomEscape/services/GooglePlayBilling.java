/*
 * Wraps the Play Billing Library client for one-off in-app products and reports every outcome
 * through the AbstractBilling callbacks. init builds the client with this object as purchase
 * listener, and connect must succeed before the client is used. loadBillingProducts queries
 * product details and caches them in _skuDetailsList, which billingBuy needs in order to start a
 * purchase flow. Finished purchases arrive in onPurchasesUpdated and are forwarded as JSON, and
 * billingConsume consumes them by token.
 */
package ee.Belderex.SpotlightRoomEscape.services;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.services.billing.AbstractBilling;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling extends AbstractBilling implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private ConsumeResponseListener consumeListener;
    /**
     * Details from the latest product query; billingBuy looks products up here, so purchases need
     * loadBillingProducts to have answered first.
     */
    private List<SkuDetails> _skuDetailsList;


    public GooglePlayBilling(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();

        // The library requires enablePendingPurchases before build, and setListener routes
        // purchase results to onPurchasesUpdated.
        billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // One listener shared by every consume call; only an OK response counts as success.
        consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumeSuccess();
                } else {
                    consumeFail();
                }
            }
        };
    }

    @Override
    protected void billingConsume(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // Consuming lets the product be bought again; the result goes to consumeListener.
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    @Override
    protected void billingBuy(String productId) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetails(productId))
                .build();
        // Starts the purchase screen; the outcome arrives later in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Matches by product id and returns null when the id is not in the latest query result.
     */
    private SkuDetails getSkuDetails(String sku) {
        for (SkuDetails skuDetails : _skuDetailsList) {
            if (skuDetails.getSku().equals(sku)) {
                return skuDetails;
            }
        }
        return null;
    }

    @Override
    protected void loadBillingInv() {
        // Synchronous query of owned in-app purchases, each sent on as its original JSON. Any
        // failure, including a null purchase list throwing in the loop, reports billingInvFail.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        try {
            JSONArray result = new JSONArray();
            for (Purchase purchase : purchases) {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                result.put(json);
            }
            billingInvSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            billingInvFail();
        }

    }

    @Override
    protected void loadBillingProducts(JSONArray skuList) {
        List<String> skuListJava = new ArrayList<>();

        // Entries that cannot be read as strings are logged and left out, so the query may cover
        // fewer ids than were passed.
        for (int i = 0; i < skuList.length(); i++) {
            try {
                skuListJava.add(skuList.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuListJava).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        try {
                            // The cache is replaced before conversion, so it keeps the new list
                            // even if conversion fails; a null list throws in the loop and reports
                            // billingProductsFail.
                            _skuDetailsList = skuDetailsList;
                            JSONArray result = new JSONArray();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                JSONObject json = new JSONObject(skuDetails.getOriginalJson());
                                result.put(json);
                            }
                            billingProductsSuccess(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            billingProductsFail();
                        }
                    }
                });
    }


    @Override
    protected void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // OK reports success and the listed error codes report failure; any other code
                // reports neither.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    connectionSuccess();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR
                ) {
                    connectionFail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is reported as a connection failure; nothing here reconnects.
                connectionFail();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a purchase list forwards each purchase. A cancel, every other code, or OK with a
        // null list reports purchaseFail.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseFail();
        } else {
            // Handle any other error codes.
            purchaseFail();
        }
    }

    /**
     * A purchase whose JSON cannot be parsed is only logged, so no callback fires for it.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            billingPurchaseSuccess(new JSONObject(purchase.getOriginalJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
