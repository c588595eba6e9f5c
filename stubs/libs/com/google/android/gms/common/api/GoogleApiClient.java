// Stand-in for Play services' GoogleApiClient: Play services are not on the host. This client works over
// Android's own LocationManager (which Robolectric serves): connecting succeeds when that service exists.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    // What ends on disconnect: the location updates asked through this client.
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private boolean disconnected;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        disconnected = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (disconnected) return;
            if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
                for (OnConnectionFailedListener l : failedListeners)
                    l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            } else {
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            }
        });
    }

    // A pending connection no longer reports, and the updates asked through this client stop.
    public void disconnect() {
        disconnected = true;
        for (Runnable r : new ArrayList<>(onDisconnect)) r.run();
        onDisconnect.clear();
    }

    // For the fused location stand-in: runs r when this client disconnects.
    public void whenDisconnected(Runnable r) {
        onDisconnect.add(r);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
