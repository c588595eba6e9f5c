// Stand-in for Play services' fused-location listener (Play services are not on the host); fed from LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
