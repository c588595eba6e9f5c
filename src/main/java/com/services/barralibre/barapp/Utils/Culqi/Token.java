/*
 * Sends the card as JSON in a POST to the tokens endpoint, with the public key as a bearer token,
 * and hands the outcome to a TokenCallback. The network work runs in an AsyncTask whose single
 * Object result is either the parsed token JSON or an Exception, and onPostExecute routes it to
 * onSuccess or onError accordingly.
 */
package com.services.barralibre.barapp.Utils.Culqi;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Exchanges a card for a Culqi token with the public key. The "barapp.culqi_url" setting, when
 * given, replaces Config's secure address (e.g. to use a local stand-in).
 */
public class Token {

    private final String publicKey;

    public Token(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Posts the card off the main thread; the callback runs on the main thread with the token
     * JSON, or with an exception carrying Culqi's user_message when the card is refused.
     */
    public void createToken(Context context, final CulqiCard card, final TokenCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("card_number", card.cardNumber);
                    body.put("cvv", card.cvv);
                    body.put("expiration_month", card.expMonth);
                    body.put("expiration_year", card.expYear);
                    body.put("email", card.email);

                    // The setting is read on every call, so changing it takes effect without
                    // creating a new Token.
                    String url = System.getProperty("barapp.culqi_url", new Config().url_base_secure) + "/tokens";
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "Bearer " + publicKey);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();

                    // Any 2xx code counts as success: 201 / 100 is 2, while 402 / 100 is 4.
                    boolean success = connection.getResponseCode() / 100 == 2;
                    // On failure the body comes from the error stream, which can be null, leaving
                    // the response empty.
                    InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                    String response = "";
                    if (in != null) {
                        // The \A delimiter makes the whole stream a single token, so next reads it
                        // all at once.
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        response = scanner.hasNext() ? scanner.next() : "";
                        scanner.close();
                    }
                    String message = connection.getResponseMessage();
                    connection.disconnect();
                    if (success) {
                        // A success with an empty or non-JSON body throws JSONException here,
                        // which the outer catch turns into an error result.
                        return new JSONObject(response);
                    }
                    try {
                        // optString keeps the HTTP reason phrase when the JSON has no
                        // user_message.
                        message = new JSONObject(response).optString("user_message", message);
                    } catch (JSONException e) {
                        // Not Culqi's error shape: the HTTP message stays.
                    }
                    return new Exception(message);
                } catch (IOException | JSONException e) {
                    // Exceptions are returned rather than thrown, so they reach the main thread
                    // through onPostExecute.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof JSONObject) {
                    callback.onSuccess((JSONObject) result);
                } else {
                    callback.onError((Exception) result);
                }
            }
        }.execute();
    }
}
