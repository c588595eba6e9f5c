/*
 * Callback pair that receives either a JSON token on success or the exception on failure.
 */
package com.services.barralibre.barapp.Utils.Culqi;

import org.json.JSONObject;

public interface TokenCallback {

    abstract void onSuccess(JSONObject token);
    abstract void onError(Exception error);

}
