/*
 * Carries one int and two Strings and makes them Parcelable so they can be passed between Android
 * components. The Parcel constructor reads the fields back in the same order that writeToParcel
 * writes them: int first, then the two Strings.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JiEarnDetailListData implements Parcelable {

    private int subType;
    private String money;
    private String adname;

    public JiEarnDetailListData() {
    }

    /**
     * Reads in the exact order writeToParcel writes; if a field is added, removed or reordered on
     * one side only, later fields are read from the wrong position.
     */
    public JiEarnDetailListData(Parcel in) {

        this.subType = in.readInt();
        this.money = in.readString();
        this.adname = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subType);
        dest.writeString(this.money);
        dest.writeString(this.adname);
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }


    /**
     * Android uses this static field to rebuild instances and arrays from a Parcel; it must stay
     * public static final and be named CREATOR.
     */
    public static final Creator<JiEarnDetailListData> CREATOR = new Creator<JiEarnDetailListData>() {
        @Override
        public JiEarnDetailListData createFromParcel(Parcel source) {
            return new JiEarnDetailListData(source);
        }

        @Override
        public JiEarnDetailListData[] newArray(int size) {
            return new JiEarnDetailListData[size];
        }
    };
}
