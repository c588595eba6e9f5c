/*
 * Asks the backend for the company matched to a latitude and longitude and stores its settings in
 * the default SharedPreferences. doInBackground fetches the closest company and writes its id,
 * delivery fee, minimum amount and validity flag. define_delivery_tiers then classifies the fee as
 * lowest, average or highest from the company's tier list. onPostExecute reports the offline state
 * or calls onCompanyRetrieved, so the activity given must implement OnCompanySelected.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.services.barralibre.barapp.SelectLocationActivity;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.interfaces.OnCompanySelected;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesTask extends AsyncTask<Void, Void, Void> {

    private final Activity parentActivity;
    /**
     * Set true in the constructor and cleared only when offline; a parse failure keeps it true, so
     * onCompanyRetrieved runs with whatever preferences were already stored.
     */
    private boolean internetStatus;
    private double lat, lng;
    private static final String TAG_VALID_COMPANY = "is_valid_company";
    private static final String TAG_DELIVERY_FEE = "delivery_fee";
    private static final String TAG_MIN_AMOUNT = "minimum_amount";
    private static final String TAG_DELIVERY_TIERS = "delivery_tiers";
    private static final String TAG_ID = "id";
    private static final String TAG_HIGHEST_DELIVERY_FEE = "highest_delivery_fee";

    public CompaniesTask(Activity parentActivity, double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
        this.internetStatus = true;
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String current_url = Constants.BASE_URL + "/closest_company?lat="+ lat + "&lng=" + lng;
        String response_string = "";

        if (AvailableConnection.internetConnection(parentActivity)) {
            response_string = RequestHelper.obtainResponseGet(current_url, false, parentActivity);
        } else {
            internetStatus = false;
        }

        if (internetStatus) {

            try {

                Log.d("RESSS", response_string);

                JSONObject company = new JSONObject(response_string);

                Integer id = company.getInt(TAG_ID);
                double delivery_fee = company.getDouble(TAG_DELIVERY_FEE);
                boolean is_valid_company = company.getBoolean(TAG_VALID_COMPANY);
                double highest_delivery_fee = company.getDouble(TAG_HIGHEST_DELIVERY_FEE);
                double min_amount = company.getDouble(TAG_MIN_AMOUNT);

                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(parentActivity);
                // Each value is written with its own edit and apply, so a JSON error after this
                // point leaves these four values stored but no tier chosen.
                SP.edit().putInt(Constants.SP_COMPANY_ID, id).apply();
                SP.edit().putFloat(Constants.SP_DELIVERY_FEE, (float)delivery_fee).apply();
                SP.edit().putFloat(Constants.SP_MINIMUM_AMOUNT, (float)min_amount).apply();
                SP.edit().putBoolean(Constants.SP_VALID_COMPANY, is_valid_company).apply();
                JSONArray delivery_tiers = company.getJSONArray(TAG_DELIVERY_TIERS);

                define_delivery_tiers(delivery_tiers, delivery_fee, highest_delivery_fee);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Appends the highest fee as one more tier, then picks thresholds by position: index length/3
     * - 1 and index 2*length/3 of the extended array. For example, five tiers of 5, 7, 9, 11 and
     * 13 plus a highest fee of 15 give six entries, indices 1 and 4, and thresholds 7 and 13; a
     * fee of 8 is then stored as the average tier.
     */
    private void define_delivery_tiers(JSONArray delivery_tiers, double delivery_fee, double highest_delivery_fee) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("delivery_value", highest_delivery_fee);
        delivery_tiers.put(jsonObject);

        // Tier objects are read by their delivery_value key, the same key used for the appended
        // entry.
        Double lower_threshold = ((JSONObject)delivery_tiers.get(delivery_tiers.length()/3 - 1)).getDouble("delivery_value");
        Double upper_threshold = ((JSONObject)delivery_tiers.get(2 * delivery_tiers.length() / 3)).getDouble("delivery_value");

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        // The lower test runs first, so a fee that meets both thresholds counts as lowest.
        if (delivery_fee <= lower_threshold){
            SP.edit().putString(Constants.SP_DELIVERY_TIER_SELECTED, Constants.DELIVERY_LOWEST_VALUE).apply();
        } else if (delivery_fee >= upper_threshold){
            SP.edit().putString(Constants.SP_DELIVERY_TIER_SELECTED, Constants.DELIVERY_HIGHEST_VALUE).apply();
        } else {
            SP.edit().putString(Constants.SP_DELIVERY_TIER_SELECTED, Constants.DELIVERY_AVERAGE_VALUE).apply();
        }
    }

    @Override
    protected void onPostExecute(Void results) {

        if (!internetStatus) {
            // The map screen shows its loading overlay while it waits; the loader has none.
            if (parentActivity instanceof SelectLocationActivity) {
                ((SelectLocationActivity) parentActivity).showLoadingAnimation(false);
            }
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", parentActivity);
        } else {
            ((OnCompanySelected)parentActivity).onCompanyRetrieved();
        }
    }
}
