/*
 * Registers a payment card with the backend. The constructor takes a billing address, a city and a
 * card token, doInBackground posts them as a UTF-8 JSON body, and onPostExecute parses the reply
 * on the UI thread. A successful reply is stored as a local BACard and the owning
 * CardRegistrationActivity is told of success; every other outcome reaches onCardCreatedFailed
 * with a message. The activity passed in must be a CardRegistrationActivity.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.services.barralibre.barapp.CardRegistrationActivity;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BACard;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CardCreationTask extends AsyncTask<Void, Void, String> {

    private final Activity parentActivity;
    private String culqi_token, address, address_city;

    public CardCreationTask(Activity activity, String address, String address_city, String token)
    {
        this.address = address;
        this.culqi_token = token;
        this.address_city = address_city;
        this.parentActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        String current_url = Constants.BASE_URL + "/payments/register_card";
        JSONObject json_card_info = new JSONObject();

        StringEntity entity = null;
        try {
            json_card_info.put("address", address);
            json_card_info.put("address_city", address_city);
            json_card_info.put("culqi_token", culqi_token);

            try {
                entity = new StringEntity(json_card_info.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response_string = RequestHelper.obtainResponsePostJson(current_url, entity, parentActivity);

        return response_string;
    }

    @Override
    protected void onPostExecute(String results) {
        // A reply equal to error in any letter case is treated as a failed request without being
        // parsed.
        if (!results.equalsIgnoreCase("error")){
            try {
                JSONObject object = new JSONObject(results);

                // When success is false, the card field holds the error text shown to the user
                // rather than a card object.
                Boolean success = object.getBoolean("success");
                if (success) {
                    JSONObject jsonObject = object.getJSONObject("card");
                    BACard card = saveCardCreated(jsonObject);
                    ((CardRegistrationActivity)parentActivity).onCardCreatedSucceed();
                } else {
                    String error_string = object.getString("card");
                    ((CardRegistrationActivity)parentActivity).onCardCreatedFailed(error_string);
                }

            } catch (JSONException e) {
                // A reply that is not JSON, or lacks success or card, falls back to the generic
                // failure message.
                e.printStackTrace();
                ((CardRegistrationActivity)parentActivity).onCardCreatedFailed("No se ha podido crear la tarjeta, intente de nuevo más tarde");
            }
        } else {
            ((CardRegistrationActivity)parentActivity).onCardCreatedFailed("No se ha podido crear la tarjeta, intente de nuevo más tarde");
        }
    }

    /**
     * Copies the id, last four digits and brand from the reply into a new BACard and saves it
     * before returning it.
     */
    private BACard saveCardCreated(JSONObject jsonObject) throws JSONException {
        BACard currentCard = new BACard();
        currentCard.setItem_id(jsonObject.getInt("id"));
        currentCard.setLast_four(jsonObject.getString("last_four"));
        currentCard.setCard_brand(jsonObject.getString("card_brand"));
        currentCard.save();

        return currentCard;
    }
}
