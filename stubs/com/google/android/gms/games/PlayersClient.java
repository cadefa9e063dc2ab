// Stand-in for Play Games services: the current player is the signed-in account's.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Returns an already completed task; Play Games completes it later.
     */
    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return new Task<>(null, new ApiException("Not signed in"));
        }
        return new Task<>(new Player(account.getId(), account.getDisplayName()), null);
    }
}
