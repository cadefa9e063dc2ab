/*
 * Holds a permission-name constant identical to the one in the billing package.
 */
package com.example.an_googleplay;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ee.Belderex.SpotlightRoomEscape.permission.C2D_MESSAGE";
    }
}
