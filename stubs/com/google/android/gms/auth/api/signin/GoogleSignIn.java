// Stand-in for Play services sign-in (not served here). The sign-in activity's result Intent carries the player
// who signed in, in the String extras "playerId" and "displayName"; a result with no data or no "playerId" is a
// failed sign-in (ApiException). The last signed-in account is kept for the life of the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String playerId = data == null ? null : data.getStringExtra(EXTRA_PLAYER_ID);
        if (playerId == null) {
            return new Task<>(null, new ApiException("Sign-in failed or was cancelled"));
        }
        lastSignedInAccount = new GoogleSignInAccount(playerId, data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new Task<>(lastSignedInAccount, null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
