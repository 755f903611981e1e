// Stand-in for the Google Maps UI settings: keeps the flags it is given, shows nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled;
    private boolean compassEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
