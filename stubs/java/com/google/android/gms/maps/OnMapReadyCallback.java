// Stand-in for the Google Maps callback: MapFragment hands it the (non-drawing) GoogleMap stand-in.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
