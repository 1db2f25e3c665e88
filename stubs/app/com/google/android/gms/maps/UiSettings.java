// Stand-in for Google Maps' UiSettings (Google Play services is not on these machines).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
