/*
 * Plain holder for a daily task's id, title, state code and gold reward.
 */
package com.ralvarix.jilocker.data;

/**
 * One daily task as JiGetDailyTaskManager parses it.
 */
public class JiDailyTaskData {

    private int id;
    private String title;
    /**
     * 1 waiting, 2 reward can be claimed, 3 done.
     */
    private int state;
    private int gold;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int; nothing here holds it to the three codes, and a fresh object reads 0, which
     * is none of them.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
