/*
 * Single no-argument callback, named for a retrieved card list.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnCardListRetrieved {
    void onCardListRetrievedSuccessfully();
}
