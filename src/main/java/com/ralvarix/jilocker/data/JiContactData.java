/*
 * Plain holder for one contact's name, number, index letter and selection tick in the invite list.
 */
package com.ralvarix.jilocker.data;

/**
 * One phone contact in the SMS invite list.
 */
public class JiContactData {

    private String name;
    private String number;
    /**
     * Upper-case first letter of the name (or "#"); the adapter's index reads its first char.
     */
    private String sortLetters;
    /**
     * Defaults to false, so a fresh contact starts unselected.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Set a non-empty value before the list is shown, since the index reads its first character.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
