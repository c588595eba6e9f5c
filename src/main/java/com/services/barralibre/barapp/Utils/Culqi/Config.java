/*
 * Two base addresses of a payment API, kept as public, non-final instance fields.
 */
package com.services.barralibre.barapp.Utils.Culqi;

public class Config {

    public String url_base = "https://api.culqi.com/v2";
    public String url_base_secure = "https://secure.culqi.com/v2";

}
