/*
 * Holds a package-scoped permission name as a constant for other code to reference.
 */
package dranoro.com.arenysdemunt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dranoro.com.arenysdemunt.permission.C2D_MESSAGE";
    }
}
