/*
 * Single no-argument callback, named for a retrieved company.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnCompanySelected {
    void onCompanyRetrieved();
}
