package ee.Belderex.SpotlightRoomEscape;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity and plays the game page: actions go in through "Android", events come back by fromAndroid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PageWebView.class)
public abstract class AppTest {
    /** Keeps every event that the app sends to the page. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<JSONObject> events = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            try {
                events.add(new JSONObject(script.substring("fromAndroid(".length(), script.length() - 1)));
            } catch (JSONException e) {
                throw new AssertionError(script, e);
            }
        }
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void runAsyncTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected WebView webView() {
        return activity.findViewById(R.id.webView);
    }

    /** Runs the step, lets the app finish its work and returns the events that it sent to the page meanwhile. */
    protected List<JSONObject> eventsOf(Runnable step) {
        List<JSONObject> events = ((PageWebView) Shadow.extract(webView())).events;
        int before = events.size();
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(events.subList(before, events.size()));
    }

    /** Sends one JSON action as the page does, by the "Android" interface's fromJS. */
    protected List<JSONObject> send(String json) {
        MainActivity android = (MainActivity) shadowOf(webView()).getJavascriptInterface("Android");
        return eventsOf(() -> android.fromJS(json));
    }

    /** Delivers the result of a started activity as Android does. */
    protected List<JSONObject> result(Intent started, int resultCode, Intent data) {
        return eventsOf(() -> shadowOf(activity).receiveResult(started, resultCode, data));
    }

    protected static List<String> actions(List<JSONObject> events) {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : events) {
            actions.add(event.optString("action"));
        }
        return actions;
    }
}
