/*
 * Sells in-app products through the Catappult payment flow and checks each payment against its
 * transaction API. connect and loadBillingInv report success at once, and the inventory is always
 * empty; loadBillingProducts downloads a JSON product catalog into products. billingBuy builds a
 * payment link from that catalog and starts it for a result. handleActivityResult then takes the
 * returned transaction hash and verifies it on a background task before calling consumeSuccess or
 * consumeFail, so the catalog must be loaded before any purchase or verification.
 */
package ee.Belderex.SpotlightRoomEscape.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.services.billing.AbstractBilling;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatappultBilling extends AbstractBilling {

    private static final String URL_PART = "https://apichain.catappult.io/transaction/inapp";
    /**
     * Request code for the payment activity, so handleActivityResult can tell its result apart
     * from others.
     */
    private static final int RC_ONE_STEP = 10003;
    /**
     * Catalog entries, each with productId, value and currency; null until
     * CatappultProductsRequest first finishes.
     */
    private JSONArray products;

    public CatappultBilling(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void billingConsume(String purchaseToken) {

    }

    /**
     * Opens the payment link with a VIEW intent. Any failure while building it ends in
     * purchaseFail, including an unknown product id, whose null catalog entry makes createUrl
     * throw.
     */
    @Override
    protected void billingBuy(String productId) {
        try {
            Intent activityIntent = new Intent(Intent.ACTION_VIEW);
            activityIntent.setData(Uri.parse(createUrl(productId)));
            // Pinning the wallet package sends the link straight to the wallet; without it,
            // Android picks whichever app handles the link.
            if (isWalletInstalled()) {
                activityIntent.setPackage("com.appcoins.wallet");
            }

            activity.startActivityForResult(activityIntent, RC_ONE_STEP);
            
            String[] params = {"100", "200", "XXX_testData_" + System.currentTimeMillis()};
            new CatappultTestLogger().execute(params);
            
        } catch (Exception e) {
            purchaseFail();
        }
    }

    /**
     * True only when some activity resolves a bare VIEW intent and the wallet package is found; a
     * missing package raises NameNotFoundException, which leaves the result false.
     */
    private Boolean isWalletInstalled() {
        boolean walletInstalled = false;
        final PackageManager packageManager = this.activity.getApplicationContext().getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        final ComponentName componentName = i.resolveActivity(packageManager);

        if (componentName != null) {
            try {
                packageManager.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                walletInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return walletInstalled;
    }

    /**
     * Builds the query from the catalog entry; for example, sku gems with value 1.99 and currency
     * USD gives product=gems&value=1.99&currency=USD after the domain parameter.
     */
    private String createUrl(String sku) throws JSONException {
        JSONObject product = findProduct(sku);
        return URL_PART
                + "?domain=ee.Belderex.SpotlightRoomEscape"
                + "&product=" + sku
                + "&value=" + product.getDouble("value")
                + "&currency=" + product.getString("currency");
    }

    /**
     * Linear search by productId that returns null when nothing matches; it needs products to be
     * loaded first.
     */
    private JSONObject findProduct(String productId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (productId.equals(products.getJSONObject(i).get("productId"))) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        
        String dataString = "NULL";
        
        if (data != null) {
            data.putExtra("testBlah", "testBlahValue");
            
            dataString += "===dataString=" + data.getDataString();
            if (data.getExtras() != null) {
                dataString += "===transaction_hash=" + data.getStringExtra("transaction_hash");
                dataString += "===hash=" + data.getStringExtra("hash");
                dataString += "===testBlah=" + data.getStringExtra("testBlah");
            }
            dataString += "===testDate=" + new Date().toString().replaceAll(" ", "_");
            dataString += "===testTime=" + System.currentTimeMillis();
        }
        
        String[] params = {String.valueOf(requestCode), String.valueOf(resultCode), dataString};
        new CatappultTestLogger().execute(params);
        
        // Only the payment result is handled here. A missing intent, missing extras or missing
        // transaction_hash each report consumeFail without any network call.
        if (requestCode == RC_ONE_STEP) {
            if (data != null && data.getExtras() != null) {
                String hash = data.getStringExtra("transaction_hash");
                if (hash == null) {
                    consumeFail();
                } else {
                    new CatappultUrlConnection().execute(hash);
                }
            } else {
                consumeFail();
            }
        }
    }

    class CatappultTestLogger extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... s) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(
                "https://logger.example/"
                + "?requestCode=" + s[0]
                + "&resultCode=" + s[1]
                + "&data=" + s[2]
                ).openConnection();
                con.setConnectTimeout(1500);
                con.connect();
                con.getResponseCode();
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Verifies a transaction hash off the main thread; consumeSuccess and consumeFail are called
     * from doInBackground, so they run on the worker thread.
     */
    class CatappultUrlConnection extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String hash = strings[0];
            try {
                if (isValid(hash)) {
                    consumeSuccess();
                } else {
                    consumeFail();
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                consumeFail();
            }
            return null;
        }

        /**
         * Checks only the first entry of items, which must carry product, domain and price. It
         * must name a catalog product, have this app's package as domain, and have a usd price
         * exactly equal to the catalog value: 1.99 against 1.99 passes, while 1.99 against
         * 1.990001 fails.
         */
        private boolean isValid(String hash) throws IOException, JSONException {
            JSONArray items = getTransactionData(hash).getJSONArray("items");
            JSONObject serverInfo = items.getJSONObject(0);
            if (checkTransactionData(serverInfo)) {

                JSONObject product = findProduct(serverInfo.getString("product"));

                return product.getString("productId").equals(serverInfo.getString("product"))
                        && "ee.Belderex.SpotlightRoomEscape".equals(serverInfo.getString("domain"))
                        && product.getDouble("value") == serverInfo.getJSONObject("price").getDouble("usd");
            }
            return false;
        }

        private Boolean checkTransactionData(JSONObject serverInfo) {
            return serverInfo.has("product")
                    && serverInfo.has("domain")
                    && serverInfo.has("price");
        }

        /**
         * Fetches the transaction record for the hash; an HTTP error status makes getInputStream
         * throw IOException, which the caller treats as failure.
         */
        public JSONObject getTransactionData(String hash) throws IOException, JSONException {
            HttpURLConnection con = (HttpURLConnection) new URL("https://api.catappult.io/broker/8.20200101/transactions?hash=" + hash).openConnection();
            con.setRequestProperty("accept", "application/json");
            String jsonString = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);
            JSONObject server_info = new JSONObject(jsonString);
            con.disconnect();
            return server_info;
        }
    }

    /**
     * No owned-purchase lookup is done; the inventory is reported empty every time.
     */
    @Override
    protected void loadBillingInv() {
        billingInvSuccess(new JSONArray());
    }

    /**
     * skuList is not used; the whole catalog comes from the downloaded JSON file.
     */
    @Override
    protected void loadBillingProducts(JSONArray skuList) {
        new CatappultProductsRequest().execute();
    }

    class CatappultProductsRequest extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Any download or parse error yields null, which onPostExecute turns into an empty
         * catalog.
         */
        protected JSONObject doInBackground(Void... voids) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL("https://store.example/static/catappult/catappultProducts.json").openConnection();
                con.setRequestProperty("accept", "application/json");
                String jsonString = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(jsonString);
                con.disconnect();
                return jsonObject;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Runs on the main thread, so products is set before billingProductsSuccess receives
            // it. If products is present but is not an array, the exception is only logged and the
            // previous value is passed on.
            if (result != null && result.has("products")) {
                try {
                    products = result.getJSONArray("products");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                products = new JSONArray();
            }
            billingProductsSuccess(products);
        }
    }


    /**
     * There is no client to connect, so success is reported at once.
     */
    @Override
    protected void connect() {
        connectionSuccess();
    }
}
