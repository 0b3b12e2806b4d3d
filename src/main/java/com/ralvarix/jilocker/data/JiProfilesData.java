/*
 * Plain holder for the parsed user profile. Each field matches a profiles key in JiConfig, and all
 * of those keys are among the ones JiConfig.cleanProfilesInfo removes. JiConfig also keeps
 * password, avatar path and apk url keys that have no field here.
 */
package com.ralvarix.jilocker.data;

/**
 * The user's profile as JiUserInfoManager parses it; the login screens copy it into JiConfig.
 */
public class JiProfilesData {

    /**
     * A fresh object reads id 0, which a caller cannot tell apart from a real id of 0.
     */
    private int id;
    /**
     * 1 normal, 2 abnormal, 3 frozen.
     */
    private int state;
    private int upId;
    private String loginName;
    private String phoneNum;
    /**
     * 0 boy, 1 girl.
     */
    private int sex;
    private String weixin;
    /**
     * "y-m-d".
     */
    private String birthday;
    private String realName;
    private String bank;
    private String bankAcc;
    private String nickname;
    private String avatarUrl;
    private String interest;
    private String job;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes any int; a fresh object reads 0, which is outside the three codes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getUpId() {
        return upId;
    }

    public void setUpId(int upId) {
        this.upId = upId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Kept as text, so leading zeros and a "+" prefix survive.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSex() {
        return sex;
    }

    /**
     * An unset sex reads 0, the same code as boy, so a missing value looks like a choice.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Stored as given; nothing here checks that it follows the y-m-d form.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAcc() {
        return bankAcc;
    }

    /**
     * Kept as text, so long account numbers keep every digit and any leading zero.
     */
    public void setBankAcc(String bankAcc) {
        this.bankAcc = bankAcc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
