// Stand-in for androidx.core's ActivityCompat, which is not served as a jar here: asks the activity itself.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
