/*
 * Immutable card data for one token request; the package-private fields let Token, in the same
 * package, read them directly, and nothing here checks the values.
 */
package com.services.barralibre.barapp.Utils.Culqi;

/**
 * The card data that Token sends to Culqi.
 */
public class CulqiCard {

    final String cardNumber;
    final String cvv;
    final int expMonth;
    final int expYear;
    final String email;

    public CulqiCard(String cardNumber, String cvv, int expMonth, int expYear, String email) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.email = email;
    }
}
