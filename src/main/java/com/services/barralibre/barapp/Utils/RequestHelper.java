/*
 * Every public call goes through one private routine and differs only in the HTTP method, the body
 * and whether a token read from the default SharedPreferences is attached. POST bodies go out as
 * fixed-length JSON, and other methods send no body. The finally block disconnects any connection
 * that was opened, whether the call succeeds or fails.
 */
package com.services.barralibre.barapp.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Blocking HTTP calls to the backend, made from AsyncTask.doInBackground. They return the response
 * body as is (any status), or the literal "error" when the request fails. Authenticated calls send
 * the stored token as "Authorization: Token token=<t>", when there is one.
 */
public class RequestHelper {

    public static String obtainResponseGet(String url, boolean auth, Context context) {
        // With auth false, or with no stored token, the request goes out without an Authorization
        // header.
        return request("GET", url, null, auth ? storedToken(context) : null);
    }

    public static String obtainResponseDelete(String url, boolean auth, Context context) {
        return request("DELETE", url, null, auth ? storedToken(context) : null);
    }

    public static String obtainResponsePostJson(String url, StringEntity body, Context context) {
        // This always tries to authenticate, but a missing or empty stored token only drops the
        // header; the call does not fail.
        return request("POST", url, body, storedToken(context));
    }

    public static String obtainResponsePostNoAuthentication(String url, StringEntity body) {
        return request("POST", url, body, null);
    }

    private static String storedToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SP_ENC_AUTH_TOKEN, null);
    }

    private static String request(String method, String url, StringEntity body, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // An empty token counts as none, so a bare "Token token=" header is never sent.
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Token token=" + token);
            }
            if (method.equals("POST")) {
                // A null entity is posted as an empty body.
                byte[] bytes = body == null ? new byte[0] : EntityUtils.toByteArray(body);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setDoOutput(true);
                // Fixed-length mode sends Content-Length up front instead of chunking, so the
                // written count must equal bytes.length; both come from the same array.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead; this is how 4xx and 5xx bodies reach the caller. getErrorStream can be null
            // when there is no body.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream makes hasNext false.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return "error";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
