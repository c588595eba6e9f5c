/*
 * Callback pair: one method for an accepted permission, one for a discarded one.
 */
package com.services.barralibre.barapp.interfaces;

public interface OnPermissionDecided {
    void permissionWasAccepted();
    void permissionWasDiscarded();
}
