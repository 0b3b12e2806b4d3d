/*
 * Holds three Strings and an int state for one entry and makes them Parcelable. writeToParcel
 * writes the three Strings and then the int, and the Parcel constructor reads them back in that
 * same order. Otherwise it is getters and setters with no checks.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JiInviteSuccessData implements Parcelable {
    private String detailTime;
    private String detailPhonenum;
    private String detailMoney;
    private int detailState;

    public JiInviteSuccessData() {
    }

    /**
     * Reads the three Strings and then the int, matching the write order exactly; reordering one
     * side only would mix up the values.
     */
    public JiInviteSuccessData(Parcel in) {
        this.detailTime = in.readString();
        this.detailPhonenum = in.readString();
        this.detailMoney = in.readString();
        this.detailState = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened data.
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detailTime);
        dest.writeString(this.detailPhonenum);
        dest.writeString(this.detailMoney);
        dest.writeInt(this.detailState);
    }


    public String getDetailTime() {
        return detailTime;
    }

    public void setDetailTime(String detailTime) {
        this.detailTime = detailTime;
    }

    public String getDetailPhonenum() {
        return detailPhonenum;
    }

    public void setDetailPhonenum(String detailPhonenum) {
        this.detailPhonenum = detailPhonenum;
    }

    public String getDetailMoney() {
        return detailMoney;
    }

    public void setDetailMoney(String detailMoney) {
        this.detailMoney = detailMoney;
    }

    public int getDetailState() {
        return detailState;
    }

    public void setDetailState(int detailState) {
        this.detailState = detailState;
    }

    /**
     * The platform finds this field by name when rebuilding instances and arrays from a Parcel.
     */
    public static final Creator<JiInviteSuccessData> CREATOR = new Creator<JiInviteSuccessData>() {
        @Override
        public JiInviteSuccessData createFromParcel(Parcel source) {
            return new JiInviteSuccessData(source);
        }

        @Override
        public JiInviteSuccessData[] newArray(int size) {
            // The returned array is filled with nulls.
            return new JiInviteSuccessData[size];
        }
    };

}
