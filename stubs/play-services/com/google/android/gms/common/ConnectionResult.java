/*
 * Stand-in for Google Play services (the Maps renderer and the Play services app cannot run here).
 * Only the members that the app calls; see README.md.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
