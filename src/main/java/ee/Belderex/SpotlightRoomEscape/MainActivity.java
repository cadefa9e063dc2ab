/*
 * Hosts the game page in a WebView and relays between it and the native services. The page calls
 * fromJS through the "Android" interface. Each action is parsed and offered to every service in
 * list order. Services answer through toJS, which calls the page's fromAndroid. Activity results,
 * permission answers, pause, resume and back presses go to the same list, which is filled before
 * the page loads.
 */
package ee.Belderex.SpotlightRoomEscape;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ee.Belderex.SpotlightRoomEscape.services.CatappultBilling;
import ee.Belderex.SpotlightRoomEscape.services.GooglePlayBilling;
import ee.Belderex.SpotlightRoomEscape.services.GooglePlaySave;
import ee.Belderex.SpotlightRoomEscape.services.ads.AdmobAds;
import ee.Belderex.SpotlightRoomEscape.services.download.LevelDownload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IJSBridge {
    /**
     * Package-visible so tests can read it. Everything is dispatched in this order, and tests take
     * index 1 as the billing service.
     */
    final List<IActionHandler> services = new ArrayList<>();
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches fromJS as Android.fromJS.
        webView.addJavascriptInterface(this, "Android");

        services.add(new AdmobAds(this, this));
        // Comparing on the literal means a null installer gives false, and so Catappult billing,
        // instead of throwing.
        boolean fromGooglePlay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        services.add(fromGooglePlay ? new GooglePlayBilling(this, this) : new CatappultBilling(this, this));
        services.add(new GooglePlaySave(this, this));
        services.add(new LevelDownload(this, this));

        webView.loadUrl("file:///android_asset/index.html");
    }

    @JavascriptInterface
    public void fromJS(String json) {
        // WebView calls interface methods on its own background thread, so dispatch hops to the UI
        // thread. JSON that fails to parse or lacks "action" is logged and dropped.
        runOnUiThread(() -> {
            try {
                JSONObject data = new JSONObject(json);
                handleAction(data.getString("action"), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void handleAction(String action, JSONObject data) {
        for (IActionHandler service : services) {
            service.handleAction(action, data);
        }
    }

    @Override
    public void toJS(JSONObject event) {
        // The event's JSON text becomes a JavaScript object literal, e.g.
        // fromAndroid({"action":"interLoaded"}). evaluateJavascript must run on the UI thread.
        runOnUiThread(() -> webView.evaluateJavascript("fromAndroid(" + event + ")", null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActionHandler service : services) {
            service.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as revoked. The request code and any results past the first
        // are not read.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        String action = granted ? "write_granted" : "write_revoked";
        try {
            handleAction(action, new JSONObject().put("action", action));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActionHandler service : services) {
            service.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActionHandler service : services) {
            service.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        for (IActionHandler service : services) {
            // The first service returning false swallows the press, and later ones are not asked.
            if (!service.backPressAllowed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
