/*
 * Single no-argument callback, named for a finished registration.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnRegistrationFinished {
    void onRegistrationFinished();
}
