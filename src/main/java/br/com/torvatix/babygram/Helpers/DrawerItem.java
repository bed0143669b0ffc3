/*
 * Holds one fixed navigation entry as a DrawerRow: a name, two drawable resource ids and a
 * selected flag, all set once in the constructor and read back through getters.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;

/**
 * A drawer entry: its name, and the icon shown when it is or is not the selected entry.
 */
public class DrawerItem implements DrawerRow {

    private String itemName;
    private int imgResID;
    private int imgSelectedResID;
    /**
     * Set only in the constructor and never changed, so moving the selection to another entry
     * needs new DrawerItem objects.
     */
    private boolean selected;

    public DrawerItem(String itemName, int imgResID, int imgSelectedResID, boolean selected) {
        this.itemName = itemName;
        this.imgResID = imgResID;
        this.imgSelectedResID = imgSelectedResID;
        this.selected = selected;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public int getImgSelectedResID() {
        return imgSelectedResID;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public NavDrawerRowTypeEnum getRowType() {
        // This row type is what tells an entry apart from a DrawerKid row, which reports Kid.
        return NavDrawerRowTypeEnum.Item;
    }
}
