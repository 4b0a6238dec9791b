/*
 * Plain mutable holder for one selectable item: a selected flag, a display name, an integer id and
 * an extra itemline string. The constructor sets all four, and each has a getter and a setter with
 * no other logic.
 */
package com.zenreno.grenergy.entity;

public class BottomSelectBeanGrenergy {

    /**
     * Nothing here links this flag to other beans, so keeping a single selection is left to
     * whoever holds the list.
     */
    private boolean itemSelect;
    private String itemName;
    private int itemid;
    private String itemline;


    public BottomSelectBeanGrenergy(boolean itemSelect, String itemName, int itemid, String itemline) {
        this.itemSelect = itemSelect;
        this.itemName = itemName;
        this.itemid = itemid;
        this.itemline = itemline;
    }

    public String getItemline() {
        return itemline;
    }

    public void setItemline(String itemline) {
        this.itemline = itemline;
    }


    public boolean isItemSelect() {
        return itemSelect;
    }

    public void setItemSelect(boolean itemSelect) {
        this.itemSelect = itemSelect;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }
}
