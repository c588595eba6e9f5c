/*
 * Deletes a saved payment card on the server and, when the reply reports success, removes the
 * matching local BACard row before telling the hosting fragment. The background step sends a
 * DELETE request only when a connection is available, and onPostExecute parses the reply on the UI
 * thread. The fragment must implement OnCardDeleted, because it is cast to that interface for both
 * outcomes. The list position passed in is handed back unchanged so the fragment can drop the
 * right row.
 */
package com.services.barralibre.barapp.asynctask;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.interfaces.OnCardDeleted;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCardTask extends AsyncTask<Void,Void,String> {

    private final Fragment parentActivity;
    private Integer card_id;
    private int position;

    public DeleteCardTask(Fragment parentActivity, Integer card_id, int position) {
        this.card_id = card_id;
        this.parentActivity = parentActivity;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result;
        // For card_id 42 the request goes to BASE_URL + "/credit_cards?card_id=42".
        String requestUrl = Constants.BASE_URL+"/credit_cards?card_id="+card_id;
        if(AvailableConnection.internetConnection(parentActivity.getActivity())) {
            result = RequestHelper.obtainResponseDelete(requestUrl, true, parentActivity.getActivity());
        }else{
            // An empty result cannot be parsed as JSON, so onPostExecute falls into the
            // JSONException branch and reports the failure message.
            result = "";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            JSONObject response = new JSONObject(s);
            if (response.getBoolean("success")) {
                // Local removal runs before the callback, so the fragment already sees the local
                // store without the card.
                this.removeCard(card_id);
                ((OnCardDeleted)parentActivity).onCardDeletedSuccessfully(position);
            } else {
                ((OnCardDeleted)parentActivity).onCardDeletedFailed("No se ha podido eliminar la tarjeta, intente de nuevo más tarde");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ((OnCardDeleted)parentActivity).onCardDeletedFailed("No se ha podido eliminar la tarjeta, intente de nuevo más tarde");
        }
    }

    /**
     * Looks the card up by item_id compared as text; if no row matches, nothing is deleted and the
     * success callback still runs.
     */
    private void removeCard(int id){

        BACard target_card = Select.from(BACard.class)
                .where(Condition.prop("item_id")
                        .eq(""+id)).first();

        if(null!=target_card){
            target_card.delete();
        }
    }
}
