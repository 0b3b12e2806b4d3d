/*
 * Immutable event holder, built once with the target tab and posted through EventBus.
 */
package com.ralvarix.jilocker.data;

/**
 * EventBus event asking JiMainActivity to switch tabs: tab is the one to show (1 task, 3 shop). two is
 * carried along but JiMainActivity does not read it.
 */
public class JiIndexData {

    private int tab;
    private int two;

    /**
     * The values cannot change after construction, since there are no setters.
     */
    public JiIndexData(int tab, int two) {
        this.tab = tab;
        this.two = two;
    }

    public int getTab() {
        return tab;
    }
}
