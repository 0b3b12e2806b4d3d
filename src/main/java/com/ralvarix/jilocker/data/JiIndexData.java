package com.ralvarix.jilocker.data;

/**
 * EventBus event asking JiMainActivity to switch tabs: one is the tab (1 task, 3 shop). two is
 * carried along but JiMainActivity does not read it.
 */
public class JiIndexData {

    private int one;
    private int two;

    public JiIndexData(int one, int two) {
        this.one = one;
        this.two = two;
    }

    public int getOne() {
        return one;
    }
}
