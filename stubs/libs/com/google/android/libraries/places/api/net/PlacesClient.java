// Stand-in for the Places SDK's client (the Places service is not served): holds the key it was created with.
package com.google.android.libraries.places.api.net;

public class PlacesClient {
    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }
}
