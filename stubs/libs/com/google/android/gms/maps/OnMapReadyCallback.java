// Stand-in for the Maps SDK's OnMapReadyCallback (the maps program lives on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
