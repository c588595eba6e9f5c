/*
 * Fetches the stored cards from the credit cards endpoint in the background and saves each one as
 * a local BACard. doInBackground records in internetStatus whether a connection was available, and
 * onPostExecute uses that flag to show a connectivity message or to call
 * onCardListRetrievedSuccessfully. The activity passed in must implement OnCardListRetrieved.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.interfaces.OnCardListRetrieved;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListTask extends AsyncTask<Void, Void, String> {

    private final Activity parentActivity;
    private static final String TAG_ID = "id";
    private static final String TAG_IMG_URL = "brand_banner_img_url";
    private static final String TAG_LAST_FOUR = "last_four";
    private static final String TAG_CARD_BRAND = "card_brand";
    /**
     * Cleared only when no connection is found; a parse failure leaves it true, so the success
     * callback still fires.
     */
    private Boolean internetStatus = true;

    public CardListTask(Activity activity)
    {
        this.parentActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        String current_url = Constants.BASE_URL + "/credit_cards";
        String response_string = "";

        if (AvailableConnection.internetConnection(parentActivity)) {
            response_string = RequestHelper.obtainResponseGet(current_url, true, parentActivity);
        } else {
            internetStatus = false;
        }

        if (internetStatus) {

            try {
                JSONObject object = new JSONObject(response_string);

                // A missing cards array or a bad entry aborts the loop; cards saved before that
                // point remain.
                JSONArray cards = object.getJSONArray("cards");

                for (int i = 0; i < cards.length(); i++) {
                    JSONObject jsonObject = cards.getJSONObject(i);

                    int id = jsonObject.getInt(TAG_ID);
                    String last_four = jsonObject.getString(TAG_LAST_FOUR);
                    String card_brand = jsonObject.getString(TAG_CARD_BRAND);
                    // Each card is inserted as a new record; no lookup against existing rows is
                    // made here.
                    new BACard(id, last_four, card_brand).save();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String results) {
        if (!internetStatus) {
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", parentActivity);
        } else {
            ((OnCardListRetrieved)parentActivity).onCardListRetrievedSuccessfully();
        }
    }
}
