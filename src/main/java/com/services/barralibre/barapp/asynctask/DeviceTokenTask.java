/*
 * Registers a device's push token with the server by posting {"device_token": {"token_string",
 * "device_platform"}} to /device_tokens. The JSON body is built and sent in the background, and
 * the reply is checked in onPostExecute on the UI thread. No value goes back to the caller and no
 * callback is made, so an unsuccessful request only prints a stack trace or passes silently.
 */
package com.services.barralibre.barapp.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenTask extends AsyncTask<Void,Void,String> {

    private Context ctx;
    private String token_string;
    private String device_platform;

    public DeviceTokenTask(String token_string, String device_platform, Context ctx) {
        this.token_string = token_string;
        this.device_platform = device_platform;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {


        String requestUrl = Constants.BASE_URL+"/device_tokens";
        JSONObject jsonTokenObj = new JSONObject();
        JSONObject jsonToken = new JSONObject();
        // Stays null when either JSON building or UTF-8 encoding fails, and in that case null is
        // what is handed to the POST helper.
        StringEntity sEntity = null;

        try {

            jsonToken.put("token_string", this.token_string);
            jsonToken.put("device_platform", this.device_platform);

            jsonTokenObj.put("device_token", jsonToken);

            try {
                sEntity = new StringEntity(jsonTokenObj.toString(), "UTF-8");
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

        // A reply equal to "error", ignoring case, is treated as a failed request and skipped; any
        // other text is parsed as JSON, and a parse failure only prints a stack trace.
        if(!serverResponse.equalsIgnoreCase("error")){

            try {

                JSONObject response = new JSONObject(serverResponse);

                if (response.getBoolean("success")) {

                    // On success the stored encoded auth token is read from the default shared
                    // preferences, with "" when none is stored.
                    SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(this.ctx);
                    String user_token = shared_pref.getString(Constants.SP_ENC_AUTH_TOKEN, "");

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }
}
