// Stand-in for the Places SDK's Autocomplete (the Places service is not served): the intent opens the stand-in
// AutocompleteActivity; its result intent is read back here.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentBuilder ignores its mode argument here, whereas the Places SDK uses it to choose between a
 * full-screen and an overlay autocomplete screen.
 */
public final class Autocomplete {
    static final String EXTRA_FIELDS = "places_fields", EXTRA_COUNTRY = "places_country",
            EXTRA_PLACE = "places_place", EXTRA_STATUS = "places_status";

    public static Place getPlaceFromIntent(Intent data) {
        return (Place) data.getSerializableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent data) {
        return (Status) data.getSerializableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final ArrayList<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = new ArrayList<>(fields);
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_FIELDS, fields).putExtra(EXTRA_COUNTRY, country);
        }
    }
}
