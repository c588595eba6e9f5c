// Stand-in for the Maps SDK's UiSettings (the maps program lives on the device): keeps the gesture flag.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
