/*
 * Callback pair: success receives an int index, failure receives a message.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnCardDeleted {
    void onCardDeletedSuccessfully(int index);
    void onCardDeletedFailed(String message);
}
