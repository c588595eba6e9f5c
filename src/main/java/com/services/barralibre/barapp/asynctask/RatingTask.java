/*
 * Submits a score and comment for an order by posting {"nps": {"numeric_score", "order_id",
 * "comment"}} to /net_promoting_scores. The body is built and sent in the background, and
 * onPostExecute inspects the reply on the UI thread. The context passed in must implement
 * OnRatingSubmitted, because it is cast to that interface to report back. The listener is called
 * on success and on every failure path, with a failure toast added on the latter.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.interfaces.OnRatingSubmitted;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingTask extends AsyncTask<Void,Void,String> {

    private Context ctx;
    private String comments;
    private Integer numeric_rating;
    private Integer order_id;
    private Fragment parentEntity;

    public RatingTask(Integer order_id, String comments,
                      Integer numeric_rating, Context ctx,
                      Fragment parentEntity) {
        this.order_id = order_id;
        this.comments = comments;
        this.numeric_rating = numeric_rating;
        this.parentEntity = parentEntity;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {


        String requestUrl = Constants.BASE_URL+"/net_promoting_scores";
        JSONObject jsonRatingObj = new JSONObject();
        JSONObject jsonRating = new JSONObject();
        // Stays null when JSON building or encoding fails, and that null is then passed to the
        // POST helper.
        StringEntity sEntity = null;

        try {

            jsonRating.put("numeric_score", this.numeric_rating);
            jsonRating.put("order_id", this.order_id);
            jsonRating.put("comment", this.comments);

            jsonRatingObj.put("nps", jsonRating);

            try {
                sEntity = new StringEntity(jsonRatingObj.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serverResponse = RequestHelper.obtainResponsePostJson(requestUrl,sEntity,this.ctx);

        return serverResponse;
    }

    @Override
    protected void onPostExecute(String serverResponse) {
        super.onPostExecute(serverResponse);
        // A reply equal to "error", ignoring case, is treated as a failed request.
        if(!serverResponse.equalsIgnoreCase("error")){

            try {

                JSONObject response = new JSONObject(serverResponse);

                if (response.getBoolean("success")) {

                    showSuccessMessage();

                }else{
                    // The listener is told first and the toast follows, so the caller moves on
                    // while the user still sees that the comment was not processed.
                    showSuccessMessage();
                    Toast.makeText(this.ctx,"No se ha podido procesar su comentario. Intente de nuevo más tarde.",Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showSuccessMessage();
                Toast.makeText(this.ctx,"No se ha podido procesar su comentario. Intente de nuevo más tarde.",Toast.LENGTH_LONG).show();

            }
        }else{
            showSuccessMessage();
            Toast.makeText(this.ctx,"No se ha podido procesar su comentario. Intente de nuevo más tarde.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports through ctx, not through the stored fragment.
     */
    private void showSuccessMessage(){
        ((OnRatingSubmitted)this.ctx).onRatingSubmitted();
    }
}
