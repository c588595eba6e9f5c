/*
 * Single no-argument callback, named for retrieved fidelity points.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnFidelityPointsRetrieved {
    void onFidelityPointsRetrieved();
}
