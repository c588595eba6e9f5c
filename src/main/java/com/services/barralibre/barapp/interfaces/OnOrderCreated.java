/*
 * Single no-argument callback, named for a created order.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnOrderCreated {
    void onOrderCreated();
}
