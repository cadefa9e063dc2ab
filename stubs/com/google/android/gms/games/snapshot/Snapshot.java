// Stand-in for Play Games saved games: one opened slot.
package com.google.android.gms.games.snapshot;

/**
 * In Play Games, Snapshot is an interface.
 */
public class Snapshot {
    private final String uniqueName;
    private final SnapshotContents contents;

    public Snapshot(String uniqueName, SnapshotContents contents) {
        this.uniqueName = uniqueName;
        this.contents = contents;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
