/*
 * Stand-in for Google Play services (the Maps renderer and the Play services app cannot run here).
 * Only the members that the app calls; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Turns the map's camera into a new one. */
public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}
