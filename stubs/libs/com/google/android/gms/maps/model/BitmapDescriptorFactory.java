// Stand-in for the Maps SDK's BitmapDescriptorFactory (the maps program lives on the device): a marker image from a drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
