/*
 * Holds a set of earnings-related values: five Doubles, nine Strings and two lists of Doubles.
 * Each field is set and read only through its setter and getter, with no validation, conversion or
 * copying. Unlike the other data classes in this package, it does not implement Parcelable, so it
 * cannot be put into an Intent or Bundle as a Parcelable.
 */
package com.ralvarix.jilocker.data;

import java.util.List;

public class JiEarnDetailData {

    /**
     * The numeric fields are boxed Double rather than double, so they stay null until their setter
     * is called, and callers must null-check before unboxing.
     */
    private Double tincome;
    private Double pincome;
    private Double cincome;
    private String percent;
    private Double pool;
    private String untask;
    private String hotnews;
    private String exp;
    private String level;
    private String levelimg;
    private String msgid;
    private String icode;
    private String errMsg;
    /**
     * Both lists hold whatever reference was passed to the setter and are null until set.
     */
    private List<Double> hincome;
    private List<Double> incomes;

    public void setTincome(Double tincome) {
        this.tincome = tincome;
    }

    public void setPincome(Double pincome) {
        this.pincome = pincome;
    }

    public void setCincome(Double cincome) {
        this.cincome = cincome;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPool(Double pool) {
        this.pool = pool;
    }

    public void setUntask(String untask) {
        this.untask = untask;
    }

    public void setHotnews(String hotnews) {
        this.hotnews = hotnews;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelimg(String levelimg) {
        this.levelimg = levelimg;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show up through getHincome.
     */
    public void setHincome(List<Double> hincome) {
        this.hincome = hincome;
    }

    public void setIncomes(List<Double> incomes) {
        this.incomes = incomes;
    }

    /**
     * Returns null if setTincome was never called; auto-unboxing that result into a double would
     * throw a NullPointerException.
     */
    public Double getTincome() {
        return tincome;
    }

    public Double getPincome() {
        return pincome;
    }

    public Double getCincome() {
        return cincome;
    }

    public String getPercent() {
        return percent;
    }

    public Double getPool() {
        return pool;
    }

    public String getUntask() {
        return untask;
    }

    public String getHotnews() {
        return hotnews;
    }

    public String getExp() {
        return exp;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelimg() {
        return levelimg;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getIcode() {
        return icode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<Double> getHincome() {
        return hincome;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's state too.
     */
    public List<Double> getIncomes() {
        return incomes;
    }

}
