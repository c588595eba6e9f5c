// Stand-in for Play services' Status (Play services are not on the host): carried in the Places stand-in's error result.
package com.google.android.gms.common.api;

import java.io.Serializable;

public class Status implements Serializable {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
