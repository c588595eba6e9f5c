/*
 * Holds one drawer row: its label, its DrawerType, and whether CustomDrawerAdapter shows that
 * row's separator view. The fields are package-private, and the adapter reads hasSeparator
 * directly.
 */
package com.services.barralibre.barapp.Adapters;

public class DrawerItem {

    DrawerType drawerType;
    String ItemName;
    /**
     * This is boxed, so it may be null; a null value fails when the adapter unboxes it.
     */
    Boolean hasSeparator;

    public DrawerItem(String ItemName, DrawerType drawerType, Boolean hasSeparator) {
        this.ItemName = ItemName;
        this.drawerType = drawerType;
        this.hasSeparator = hasSeparator;
    }



    public DrawerType getDrawerType() {
        return drawerType;
    }

    public void setDrawerType(DrawerType drawerType) {
        this.drawerType = drawerType;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public Boolean getHasSeparator() {
        return hasSeparator;
    }

    public void setHasSeparator(Boolean hasSeparator) {
        this.hasSeparator = hasSeparator;
    }
}
