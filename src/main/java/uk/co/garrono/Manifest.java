package uk.co.garrono;

/**
 * Holds the app's own permission name string.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name under the uk.co.garrono package prefix.
         */
        public static final java.lang.String C2D_MESSAGE = "uk.co.garrono.permission.C2D_MESSAGE";
    }
}
