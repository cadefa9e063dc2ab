// Stand-in for the Google Mobile Ads SDK's banner: once loaded it shows a plain solid block, the ad's placeholder.
// A destroyed banner loads nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        if (!destroyed) {
            setBackgroundColor(Color.rgb(255, 193, 7));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        setBackground(null);
    }
}
