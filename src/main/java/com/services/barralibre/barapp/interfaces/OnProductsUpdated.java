/*
 * Callback pair with no arguments, one for retrieved products and one for added products.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnProductsUpdated {
    void onProductsRetrieved();
    void onProductsAdded();
}
