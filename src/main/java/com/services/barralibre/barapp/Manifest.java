/*
 * Holds the name of the app's own MAPS_RECEIVE permission as a string constant.
 */
package com.services.barralibre.barapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.services.barralibre.barapp.permission.MAPS_RECEIVE";
    }
}
