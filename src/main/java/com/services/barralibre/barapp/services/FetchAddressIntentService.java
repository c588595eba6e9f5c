/*
 * The lookup runs on the IntentService worker thread, so the blocking Geocoder call stays off the
 * main thread. Lookup failures are not thrown: they are reported through the same receiver as a
 * success, with one send per handled intent.
 */
package com.services.barralibre.barapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the Location extra into one address line with Android's Geocoder and sends it to the
 * ResultReceiver extra: code 0 with the address, or 1 with an error text.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * These keys are private, so senders must use the same literal strings for the receiver and
     * location extras and read the text back under RESULT_DATA_KEY.
     */
    private static final String RECEIVER = "com.google.android.gms.location.sample.locationaddress.RECEIVER";
    private static final String LOCATION_DATA_EXTRA = "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA";
    private static final String RESULT_DATA_KEY = "com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY";

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // The code starts as failure, and only the branch that finds an address switches it to 0.
        int resultCode = 1;
        String text;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                text = "No se encontró una dirección para esta ubicación";
            } else {
                Address address = addresses.get(0);
                text = address.getAddressLine(0);
                // A result can carry no formatted line; the street name is used instead, followed
                // by a space and the number only when a number exists, e.g. street plus "123".
                if (text == null) {
                    text = address.getThoroughfare() + (address.getSubThoroughfare() == null ? "" : " " + address.getSubThoroughfare());
                }
                resultCode = 0;
            }
        } catch (IOException | IllegalArgumentException e) {
            text = "No se pudo obtener la dirección: " + e.getMessage();
        }
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, text);
        receiver.send(resultCode, bundle);
    }
}
