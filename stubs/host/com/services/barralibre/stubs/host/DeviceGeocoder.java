package com.services.barralibre.stubs.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder service under Robolectric: every Geocoder the app creates answers the
 * address that the host placed the device at (Device.placeAt), or nothing before that, both for a
 * position and for a place name (the Places stand-in's lookup, answered through its listener).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static List<Address> answer = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(answer);
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(new ArrayList<>(answer));
    }
}
