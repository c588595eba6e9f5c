// Stand-in for the Maps SDK's Marker (the maps program lives on the device): a marker the stand-in map keeps, undrawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }
}
