// Stand-in for the Places SDK's autocomplete screen (the Places service is not served): a text field and a button.
// The answer is a Place for the typed address, placed with Android's Geocoder when it finds the address; an empty
// field answers RESULT_ERROR with a Status.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AutocompleteActivity extends Activity {
    // The result code of a failed search: one of the activity's own, above RESULT_FIRST_USER.
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Buscar dirección");
        Button done = new Button(this);
        done.setText("Aceptar");
        done.setOnClickListener(v -> search());
        layout.addView(query);
        layout.addView(done);
        setContentView(layout);
    }

    private void search() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status("Ingresa una dirección")));
            finish();
            return;
        }
        String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        Geocoder geocoder = new Geocoder(this, country == null ? Locale.getDefault() : new Locale("es", country));
        if (Build.VERSION.SDK_INT >= 33) {
            // Answered on a service thread; the blocking call below is deprecated from API 33.
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    runOnUiThread(() -> answer(text, found));
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(() -> answer(text, null));
                }
            });
        } else {
            try {
                answer(text, geocoder.getFromLocationName(text, 1));
            } catch (IOException e) {
                answer(text, null); // no geocoder service: no position
            }
        }
    }

    // Answers with a Place holding the requested fields, positioned at the geocoder's first find if any.
    private void answer(String text, List<Address> found) {
        List<?> fields = (List<?>) getIntent().getSerializableExtra(Autocomplete.EXTRA_FIELDS);
        LatLng latLng = found == null || found.isEmpty() ? null
                : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
        Place place = new Place(
                fields.contains(Place.Field.ID) ? UUID.nameUUIDFromBytes(text.toLowerCase(Locale.ROOT).getBytes()).toString() : null,
                fields.contains(Place.Field.NAME) ? text : null,
                fields.contains(Place.Field.ADDRESS) ? text : null,
                fields.contains(Place.Field.LAT_LNG) ? latLng : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }
}
