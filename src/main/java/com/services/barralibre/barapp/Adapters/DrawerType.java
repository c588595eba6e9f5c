/*
 * Lists the row kinds that CustomDrawerAdapter switches on to style labels.
 */
package com.services.barralibre.barapp.Adapters;

public enum DrawerType {
    SEPARATOR,BOTTOM_ROw,TOP_ROW
}
