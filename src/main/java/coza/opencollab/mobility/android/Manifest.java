/*
 * Holds the app-specific permission name for cloud-to-device messages.
 */
package coza.opencollab.mobility.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="coza.opencollab.mobility.android.permission.C2D_MESSAGE";
    }
}
