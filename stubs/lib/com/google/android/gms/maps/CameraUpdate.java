// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which renders through
// Google Play services, a host program these machines lack: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, worked out against the map's current camera and view when it is made.
 */
public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
