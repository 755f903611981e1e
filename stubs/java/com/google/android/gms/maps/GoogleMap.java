// Stand-in for the Google Maps map object: draws nothing, keeps the markers, map type and camera it
// is given (getMarkers/getCamera are the stand-in's own accessors for them).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
