// Stand-in for the Maps SDK's BitmapDescriptor (the maps program lives on the device): names a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
