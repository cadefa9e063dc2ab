/*
 * Holds a permission-name constant, with the same value as the other packages' constants.
 */
package com.example.an_social;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ee.Belderex.SpotlightRoomEscape.permission.C2D_MESSAGE";
    }
}
