package com.ralvarix.jilocker.provider;

/**
 * One delivery address, field for field as JiProfilesAddr.ProfilesAddrColumns. The address
 * screens fill it from the server's reply and never store it, so id (the local row _id) stays 0.
 */
public class JiProfilesAddrData {

    private int id;
    /**
     * The server's address id.
     */
    private int sid;
    /**
     * 1 marks the default address.
     */
    private int priority;
    private long timestamp;
    private String name;
    private String phoneNum;
    private String postcode;
    private String region;
    private String detailAddr;

    public int getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }
}
