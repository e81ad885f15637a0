// Stand-in for Google Play services, a host app and map renderer that is not here: only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
