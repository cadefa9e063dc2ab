// Stand-in for Play Games saved games: kept in memory by slot name; a slot that is opened and not found is
// created empty; opening one with no signed-in account fails.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /**
     * One store shared by all accounts, unlike the per-player saves of Play Games.
     */
    private static final Map<String, byte[]> savedGames = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * Ignores both flags: a missing slot opens empty even when createIfNotFound is false, where
     * Play Games fails.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (account == null) {
            return new Task<>(null, new ApiException("Not signed in"));
        }
        byte[] saved = savedGames.getOrDefault(name, new byte[0]);
        return new Task<>(new DataOrConflict<>(new Snapshot(name, new SnapshotContents(saved))), null);
    }

    public void commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        savedGames.put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return new Task<>(null, null);
    }
}
