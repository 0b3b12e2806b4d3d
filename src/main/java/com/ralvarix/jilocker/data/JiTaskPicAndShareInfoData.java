/*
 * Carries one picture or share task between screens by flattening itself into a Parcel and back.
 * Parsers build it with the no-arg constructor and the setters. The Parcel constructor must read
 * the fourteen fields in exactly the order and types that writeToParcel writes them, since a
 * Parcel holds values by position, not by name.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture task or share task (also the share task list's event entry). Travels in Bundles as
 * a Parcelable ("picinfo", "share_data", "eventData", "taskpiclist").
 */
public class JiTaskPicAndShareInfoData implements Parcelable {

    private int id;
    private String title;
    private String ftitle;
    private String logo;
    private String price;
    private String gourl;
    /**
     * time is text here, unlike the int seconds in JiTaskInfoData.
     */
    private String time;
    private String explain;
    /**
     * One character per share platform, as the server sends it.
     */
    private String optional;
    private int number;
    private int state;
    private int istop;
    private String date;
    private String bigPic;

    /**
     * Used by parsers; all ints start at 0 and all strings at null until set.
     */
    public JiTaskPicAndShareInfoData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected JiTaskPicAndShareInfoData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.ftitle = in.readString();
        this.logo = in.readString();
        this.price = in.readString();
        this.gourl = in.readString();
        this.time = in.readString();
        this.explain = in.readString();
        this.optional = in.readString();
        // number, state and istop are the three ints that follow eight strings; reading one of
        // them as a string here would misalign every later field.
        this.number = in.readInt();
        this.state = in.readInt();
        this.istop = in.readInt();
        this.date = in.readString();
        this.bigPic = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0: nothing here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout, so change it only together with the Parcel
        // constructor.
        dest.writeInt(this.id);
        // writeString takes null and readString returns null for it, so unset strings survive the
        // trip.
        dest.writeString(this.title);
        dest.writeString(this.ftitle);
        dest.writeString(this.logo);
        dest.writeString(this.price);
        dest.writeString(this.gourl);
        dest.writeString(this.time);
        dest.writeString(this.explain);
        dest.writeString(this.optional);
        dest.writeInt(this.number);
        dest.writeInt(this.state);
        dest.writeInt(this.istop);
        dest.writeString(this.date);
        dest.writeString(this.bigPic);
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR so that Bundles and
     * Intents can rebuild the object.
     */
    public static final Creator<JiTaskPicAndShareInfoData> CREATOR = new Creator<JiTaskPicAndShareInfoData>() {
        @Override
        public JiTaskPicAndShareInfoData createFromParcel(Parcel in) {
            return new JiTaskPicAndShareInfoData(in);
        }

        @Override
        public JiTaskPicAndShareInfoData[] newArray(int size) {
            // An empty array of the requested size, which the framework fills.
            return new JiTaskPicAndShareInfoData[size];
        }
    };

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

    public String getFtitle() {
        return ftitle;
    }

    public void setFtitle(String ftitle) {
        this.ftitle = ftitle;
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

    public String getGourl() {
        return gourl;
    }

    public void setGourl(String gourl) {
        this.gourl = gourl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getOptional() {
        return optional;
    }

    /**
     * Stored as one String; nothing here splits it into platforms.
     */
    public void setOptional(String optional) {
        this.optional = optional;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted; no codes are checked here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getIstop() {
        return istop;
    }

    /**
     * istop is an int, not a boolean; a fresh object reads 0.
     */
    public void setIstop(int istop) {
        this.istop = istop;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }
}
