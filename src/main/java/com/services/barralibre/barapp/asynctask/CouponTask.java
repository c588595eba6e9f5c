/*
 * Checks a coupon code with the backend for the shopping cart screen. doInBackground URL-encodes
 * the code and requests validation. It keeps the validity flag and, for a valid code, the coupon
 * JSON in fields. onPostExecute either hides the loading animation and shows a connectivity
 * message or passes both values to onCouponValidated. The activity given must be a
 * ShoppingCartActivity.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.services.barralibre.barapp.ShoppingCartActivity;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponTask extends AsyncTask<Void, Void, Void> {

    private final Activity parentActivity;
    private String coupon_code;
    private boolean internetStatus;
    private static final String TAG_VALID_COUPON = "coupon_valid";
    private static final String TAG_COUPON_OBJ = "coupon";
    private static final String TAG_COUPON_DISCOUNT = "discount_amount";
    /**
     * Defaults to false, so an unparsable reply reports an invalid coupon.
     */
    private boolean valid_coupon;
    /**
     * Stays null unless the reply is valid and contains a coupon object.
     */
    private JSONObject coupon_obj = null;

    public CouponTask(Activity parentActivity, String get_coupon_code)
    {
        this.coupon_code = get_coupon_code;
        this.internetStatus = true;
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The code is typed by the user, so it is encoded before going into the query string
        String encoded_code = coupon_code;
        try {
            if (coupon_code != null) {
                encoded_code = URLEncoder.encode(coupon_code, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw code is used in the query.
            e.printStackTrace();
        }

        String current_url = Constants.BASE_URL + "/valid_coupon?input_code="+ encoded_code;
        String response_string = "";

        if (AvailableConnection.internetConnection(parentActivity)) {
            response_string = RequestHelper.obtainResponseGet(current_url, false, parentActivity);
        } else {
            internetStatus = false;
        }

        if (internetStatus) {

            try {

                JSONObject json_obj = new JSONObject(response_string);
                valid_coupon = json_obj.getBoolean(TAG_VALID_COUPON);
                // A valid flag with a missing coupon object throws here after valid_coupon is
                // already true, so onCouponValidated can receive true with a null coupon.
                if (valid_coupon) {
                    JSONObject coupon_tmp_obj = json_obj.getJSONObject(TAG_COUPON_OBJ);
                    if (coupon_tmp_obj != null){
                        coupon_obj = coupon_tmp_obj;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void results) {

        if (!internetStatus) {
            ((ShoppingCartActivity)parentActivity).showLoadingAnimation(false);
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet...", parentActivity);
        } else {
            ((ShoppingCartActivity)parentActivity).onCouponValidated(valid_coupon, coupon_obj);
        }
    }
}
