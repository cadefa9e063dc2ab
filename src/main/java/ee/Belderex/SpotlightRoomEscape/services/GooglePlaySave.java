/*
 * Signs the player in to Play Games and stores game state as text in named cloud save slots,
 * answering the JavaScript side through jsBridge. handleAction routes signIn, load and save
 * requests. Sign-in starts a system activity whose result comes back through handleActivityResult,
 * which then fetches the player's id and display name and sends signInSuccess or signInError. load
 * and save open slots for the last signed-in account, so they rely on a completed sign-in.
 */
package ee.Belderex.SpotlightRoomEscape.services;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaySave extends AbstractService {
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Account from the latest successful sign-in, used to look up the current player.
     */
    private GoogleSignInAccount account;

    public GooglePlaySave(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Unknown actions are ignored. load needs slotName, and save needs slotName and snapshot; a
     * missing key is only logged, with no reply to JavaScript.
     */
    @Override
    public void handleAction(String action, JSONObject json) {
        super.handleAction(action, json);

        if (action.equals("signIn"))
        {
            signInManual();
        }
        else if (action.equals("load")){
            try {
                load((String)json.get("slotName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (action.equals("save")){
            try {
                save((String)json.get("slotName"), (String)json.get("snapshot"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the slot, creating it if absent and resolving conflicts in favour of the most recently
     * modified copy. It then overwrites the contents with the string's bytes in the platform
     * default charset and commits; errors are only logged and no reply is sent.
     */
    private void save(String slotName, String snapshotString) {
        try{
            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            snapshotsClient.open(slotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        Snapshot snapshot = task.getResult().getData();
                        snapshot.getSnapshotContents().writeBytes(snapshotString.getBytes());
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
                        snapshotsClient.commitAndClose(snapshot, metadataChange);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load(String slotName) {
        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        snapshotsClient.open(slotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                try {
                    Snapshot snapshot = task.getResult().getData();
                    // Decoded with the platform default charset, matching how save encoded the
                    // bytes.
                    String snapshotString = new String(snapshot.getSnapshotContents().readFully());
                    // Discarding closes the snapshot without committing, since it was only read.
                    snapshotsClient.discardAndClose(snapshot);
                    System.out.println("Snapshot loaded: " + snapshotString);
                    loadSuccess(snapshotString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure still answers loadSuccess, with an empty snapshot.
                    loadSuccess("");
                }
            }
        });
    }

    private void loadSuccess(String snapshotString) {
        try {
            JSONObject result = new JSONObject();
            result.put("action", "loadSuccess");
            result.put("snapshot", snapshotString);
            jsBridge.toJS(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests games sign-in plus the app-data Drive scope that snapshots need, then starts the
     * sign-in screen; the answer arrives in handleActivityResult under RC_SIGN_IN.
     */
    private void signInManual() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        // Add the APPFOLDER scope for Snapshot support.
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, and that is
                // reported as signInError.
                account = task.getResult(ApiException.class);
                signInSuccess();
            } catch (ApiException apiException) {
                signInError();
            }
        }
    }

    private void signInSuccess() {
        // Looks up the signed-in player asynchronously and sends signInSuccess with the player id
        // and display name; a failed lookup sends signInError instead.
        Games.getPlayersClient(activity, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    String nickname = task.getResult().getDisplayName();
                    String userId = task.getResult().getPlayerId();

                    JSONObject result = new JSONObject();
                    try {
                        result.put("action", "signInSuccess");
                        result.put("userId", userId);
                        result.put("nickname", nickname);
                        jsBridge.toJS(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    signInError();
                }
            }
        });
    }

    /**
     * Sends only the action name, with no reason attached.
     */
    private void signInError() {
        try {
            JSONObject result = new JSONObject();
            result.put("action", "signInError");
            jsBridge.toJS(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
