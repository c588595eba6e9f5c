// Stand-in for Play services' Api token (Play services are not on the host): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
