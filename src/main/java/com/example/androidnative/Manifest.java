/*
 * Holds the shared permission-name constant, so code here can reference it by class.
 */
package com.example.androidnative;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ee.Belderex.SpotlightRoomEscape.permission.C2D_MESSAGE";
    }
}
