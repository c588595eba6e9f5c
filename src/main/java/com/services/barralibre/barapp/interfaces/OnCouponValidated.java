/*
 * Single callback receiving a Boolean validity flag and a coupon JSONObject.
 */
package com.services.barralibre.barapp.interfaces;

import org.json.JSONObject;

public interface OnCouponValidated {
    void onCouponValidated(Boolean valid, JSONObject coupon);
}
