/*
 * Holds an int flag and a String label for one selectable item, using getters and setters with no
 * checks.
 */
package com.ralvarix.jilocker.data;

public class JiInterestSelectData {
    /**
     * Package-private and 0 by default, so an item starts unselected unless setSelect is called.
     */
    int isSelect;

    public int getSelect() {
        return isSelect;
    }

    public void setSelect(int select) {
        isSelect = select;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    /**
     * Declared after the accessors that use it, which Java allows; it is package-private and null
     * until set.
     */
    String lable;
}
