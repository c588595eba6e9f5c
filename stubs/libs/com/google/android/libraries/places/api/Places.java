// Stand-in for the Places SDK's entry point: Places autocomplete is a service not served here. It keeps the key it
// is initialised with; the autocomplete screen is the stand-in widget.AutocompleteActivity.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(apiKey);
    }
}
