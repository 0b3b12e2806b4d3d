/*
 * Plain holder for one download task of the task tab, filled field by field through the setters.
 */
package com.ralvarix.jilocker.data;

/**
 * One download task of the task tab, as JiTaskManager parses it. Handed over in Message.obj, so no
 * parceling.
 */
public class JiTaskInfoData {

    private int taskId;
    private int aduserid;
    private String title;
    private String logo;
    /**
     * price and bal stay as the server's text; no arithmetic happens here.
     */
    private String price;
    private String bal;
    private String pkg;
    /**
     * Seconds the app has to stay open for the task.
     */
    private int time;
    private String goUrl;
    private String sTime;
    private String eTime;
    /**
     * 0 waiting, 1 claimable, 2 over.
     */
    private int state;
    private String daily;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        // Identifies the task; nothing here checks that it is positive or unique.
        this.taskId = taskId;
    }

    public void setAduserid(int aduserid) {
        this.aduserid = aduserid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getTime() {
        return time;
    }

    /**
     * Whole seconds as an int; a fresh object reads 0.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public String getGoUrl() {
        return goUrl;
    }

    /**
     * Stored as given; no URL check is made.
     */
    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    /**
     * Start and end times are kept as strings and never parsed here.
     */
    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    public int getState() {
        return state;
    }

    /**
     * A fresh object reads 0, which is the waiting code.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getDaily() {
        return daily;
    }

    /**
     * daily is a String, not a flag, so callers decide how to read it.
     */
    public void setDaily(String daily) {
        this.daily = daily;
    }
}
