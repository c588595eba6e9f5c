/*
 * Single callback receiving whether the user is new, plus the user JSON data.
 */
package com.services.barralibre.barapp.interfaces;

import org.json.JSONObject;

public interface OnSessionChecked {
    void onSessionChecked(boolean isNewUser, JSONObject userData);
}
