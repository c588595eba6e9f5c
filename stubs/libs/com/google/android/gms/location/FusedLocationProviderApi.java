// Stand-in for Play services' fused location provider (Play services are not on the host): the last location and
// updates come from Android's LocationManager providers (GPS, network, fused), which Robolectric serves.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {"gps", "network", "fused"};
    // Each fused listener's forwarders, one per provider.
    private final Map<LocationListener, List<android.location.LocationListener>> forwarders = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // The newest last-known fix of the providers, or null when none has one.
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location newest = null;
        for (String p : PROVIDERS) {
            if (!lm.getAllProviders().contains(p)) continue;
            Location l = lm.getLastKnownLocation(p);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        List<android.location.LocationListener> list = new ArrayList<>();
        for (String p : PROVIDERS) {
            if (!lm.getAllProviders().contains(p)) continue;
            // Stays silent once removed, even for a fix already queued on the looper.
            android.location.LocationListener forwarder = loc -> {
                if (forwarders.get(listener) == list) listener.onLocationChanged(loc);
            };
            lm.requestLocationUpdates(p, request.interval, 0f, forwarder, Looper.getMainLooper());
            list.add(forwarder);
        }
        forwarders.put(listener, list);
        client.whenDisconnected(() -> {
            if (forwarders.get(listener) == list) removeLocationUpdates(client, listener);
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> list = forwarders.remove(listener);
        if (list != null) for (android.location.LocationListener f : list) manager(client).removeUpdates(f);
    }
}
