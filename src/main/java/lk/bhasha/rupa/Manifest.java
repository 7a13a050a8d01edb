/*
 * Holds the app's custom permission name as a string constant.
 */
package lk.bhasha.rupa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lk.bhasha.rupa.permission.C2D_MESSAGE";
    }
}
