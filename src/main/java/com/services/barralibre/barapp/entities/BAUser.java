package com.services.barralibre.barapp.entities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.services.barralibre.barapp.Utils.Constants;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user: a single stored row, filled from the server's "user" object. The accessors
 * use snake_case names over camelCase fields.
 */
public class BAUser extends SugarRecord {
    private String fullName;
    private String email;
    private String phoneNumber;
    private String fbBirthday;
    private Integer fidelityPoints;
    private String avatarUrl;
    /**
     * Copy of the token kept in SharedPreferences, so isUserLoggedin needs no Context.
     */
    private String authToken;

    public BAUser() {

    }

    /**
     * Replaces any stored user with the one in the server's JSON.
     */
    public static void storeUserObject(JSONObject user) {
        deleteAll(BAUser.class);
        BAUser baUser = new BAUser();
        baUser.fullName = user.optString("full_name");
        baUser.email = user.optString("email");
        baUser.phoneNumber = user.optString("phone_number");
        baUser.fbBirthday = user.optString("fb_birthday");
        baUser.fidelityPoints = user.optInt("fidelity_points");
        baUser.avatarUrl = user.optString("avatar_url");
        baUser.save();
    }

    /**
     * Stores the token where RequestHelper reads it, and on the current user.
     */
    public static void storeAuthToken(String token, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.SP_ENC_AUTH_TOKEN, token).apply();
        BAUser user = currentUser();
        if (user != null) {
            user.authToken = token;
            user.save();
        }
    }

    public static BAUser currentUser() {
        List<BAUser> users = listAll(BAUser.class);
        return users.isEmpty() ? null : users.get(0);
    }

    public static boolean isUserLoggedin() {
        BAUser user = currentUser();
        return user != null && user.authToken != null && !user.authToken.isEmpty();
    }

    public String getFull_name() {
        return fullName;
    }

    public String getPhone_number() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar_url(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getFidelity_points() {
        return fidelityPoints;
    }

    public void setFidelity_points(Integer fidelityPoints) {
        this.fidelityPoints = fidelityPoints;
    }
}
