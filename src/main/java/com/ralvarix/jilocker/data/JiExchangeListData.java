/*
 * Carries one exchange record from the history list to its detail screen by turning itself into a
 * Parcel and back. The parser fills it through the no-arg constructor and the setters. The Parcel
 * constructor and writeToParcel must handle the twelve fields in the same order and with the same
 * types for the copy to come out right.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One exchange record of the exchange history. Handed to the detail screen as the Parcelable
 * extra "detail_data".
 */
public class JiExchangeListData implements Parcelable {

    private int oid;
    private int pid;
    private String logo;
    /**
     * 1 exchange, 2 raffle.
     */
    private int ftype;
    private int type;
    private long dt;
    private String title;
    private String subtitle;
    private String price;
    private int num;
    /**
     * 1 waiting, 2 processing, 3 done, 4 failed and refunded.
     */
    private int state;
    private int isprize;

    /**
     * Used by the parser, which then sets the fields one at a time; until then every field is 0 or
     * null.
     */
    public JiExchangeListData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected JiExchangeListData(Parcel in) {
        this.oid = in.readInt();
        this.pid = in.readInt();
        this.logo = in.readString();
        this.ftype = in.readInt();
        this.type = in.readInt();
        // dt is the one long field; readLong here must pair with writeLong, or every field after
        // it is misread.
        this.dt = in.readLong();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.price = in.readString();
        this.num = in.readInt();
        this.state = in.readInt();
        this.isprize = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor; a mismatch shifts every later value.
        dest.writeInt(this.oid);
        dest.writeInt(this.pid);
        // writeString accepts null, and the reading side gets null back.
        dest.writeString(this.logo);
        dest.writeInt(this.ftype);
        dest.writeInt(this.type);
        dest.writeLong(this.dt);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.price);
        dest.writeInt(this.num);
        dest.writeInt(this.state);
        dest.writeInt(this.isprize);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild the object from a
     * Bundle extra.
     */
    public static final Creator<JiExchangeListData> CREATOR = new Creator<JiExchangeListData>() {
        @Override
        public JiExchangeListData createFromParcel(Parcel in) {
            return new JiExchangeListData(in);
        }

        @Override
        public JiExchangeListData[] newArray(int size) {
            // Returns an array of nulls of the given size, as the framework expects.
            return new JiExchangeListData[size];
        }
    };

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int; a fresh object reads 0, which is outside the four documented codes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getIsprize() {
        return isprize;
    }

    public void setIsprize(int isprize) {
        this.isprize = isprize;
    }
}
