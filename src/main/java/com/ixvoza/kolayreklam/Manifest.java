/*
 * Declares the MAPS_RECEIVE permission name as a string constant.
 */
package com.ixvoza.kolayreklam;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ixvoza.kolayreklam.permission.MAPS_RECEIVE";
    }
}
