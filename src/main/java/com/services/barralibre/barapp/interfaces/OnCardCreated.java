/*
 * Callback pair: one method for success, one receiving a failure message.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnCardCreated {
    void onCardCreatedSucceed();
    void onCardCreatedFailed(String message);
}
