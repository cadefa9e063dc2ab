/*
 * Holds the permission-name constant whose text begins with this package's own name.
 */
package ee.Belderex.SpotlightRoomEscape;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ee.Belderex.SpotlightRoomEscape.permission.C2D_MESSAGE";
    }
}
