/*
 * Single callback receiving the orders as a raw, untyped ArrayList.
 */
package com.services.barralibre.barapp.interfaces;

import java.util.ArrayList;

public interface OnOrderListRetrieved {
    void onOrderListRetrieved(ArrayList orders);
}
