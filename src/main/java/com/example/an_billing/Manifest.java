/*
 * Holds a single permission-name string constant for code in this package to reference.
 */
package com.example.an_billing;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ee.Belderex.SpotlightRoomEscape.permission.C2D_MESSAGE";
    }
}
