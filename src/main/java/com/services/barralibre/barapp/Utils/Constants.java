package com.services.barralibre.barapp.Utils;

/**
 * Backend addresses and the SharedPreferences key names. The base URL comes from the
 * "barapp.base_url" setting so the app can point at any backend; no trailing slash.
 */
public class Constants {

    public static final String BASE_URL = System.getProperty("barapp.base_url", "http://localhost:8765");
    // Image paths are appended to this, followed by "&size=..." when a size is wanted.
    public static final String BASE_IMAGE_URL = BASE_URL + "/images?path=";

    // Delivery tiers stored under SP_DELIVERY_TIER_SELECTED ("1" is the cart's default).
    public static final String DELIVERY_LOWEST_VALUE = "1";
    public static final String DELIVERY_AVERAGE_VALUE = "2";
    public static final String DELIVERY_HIGHEST_VALUE = "3";

    public static final String SP_COMPANY_ID = "sp_company_id";
    public static final String SP_DELIVERY_FEE = "sp_delivery_fee";
    public static final String SP_MINIMUM_AMOUNT = "sp_minimum_amount";
    public static final String SP_VALID_COMPANY = "sp_valid_company";
    public static final String SP_DELIVERY_TIER_SELECTED = "sp_delivery_tier_selected";
    public static final String SP_DELIVERY_ADDRESS = "sp_delivery_address";
    public static final String SP_DELIVERY_LAT = "sp_delivery_lat";
    public static final String SP_DELIVERY_LNG = "sp_delivery_lng";
    public static final String SP_ENC_AUTH_TOKEN = "sp_enc_auth_token";
    public static final String SP_FIRST_TIME_DIALOG_SIGN_UP = "sp_first_time_dialog_sign_up";
    public static final String SP_FIRST_TIME_SENT_TOKEN = "sp_first_time_sent_token";
}
