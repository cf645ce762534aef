package com.obdafen.banglaflix.others;

/**
 * A labelled entry with an icon, as listed by OthersFragment and ProfileFragment.
 */
public class DrawerItem {
    private final String itemName;
    private final int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() { return itemName; }
    public int getImgResID() { return imgResID; }
}
