/*
 * Single no-argument callback, named for a submitted rating.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnRatingSubmitted {
    void onRatingSubmitted();
}
