/*
 * Bundles 17 fields (thirteen Strings and four ints) into one Parcelable so they can cross
 * Activity or process boundaries. writeToParcel flattens the fields in a fixed sequence, and the
 * Parcel constructor reads them back in that same sequence. That sequence differs from the order
 * the fields are declared, so the write and read methods are the only reference for it. Other than
 * the parcel methods, the class is plain getters and setters with no checks.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JiExDetailData implements Parcelable{
    private String rname;
    private String addr;
    private String mobile;
    private String excode;
    private String account;
    private String express;
    private String expnumber;

    /**
     * The int fields default to 0 when an instance is built with the no-argument constructor and
     * never set.
     */
    private int state;
    private int errCode;
    private String errMsg;
    private String dt;

    /**
     * Even though bal is declared here, it travels in the parcel after goUrl and prompt, not after
     * price and num.
     */
    private String price;
    private int num;
    private String bal;

    private String goUrl;
    private String prompt;
    private int isprize;


    public JiExDetailData() {
    }
    /**
     * Each read here must match the position of the corresponding write in writeToParcel. For
     * example, the fourteenth value read is goUrl and the sixteenth is bal; swapping them on one
     * side only would silently exchange their values.
     */
    public JiExDetailData(Parcel in) {
        this.rname = in.readString();
        this.addr = in.readString();
        this.mobile = in.readString();
        this.excode = in.readString();
        this.account = in.readString();
        this.express = in.readString();
        this.expnumber = in.readString();
        // The int reads start at the eighth position. A String read from an int slot, or the
        // reverse, would misalign every read that follows.
        this.state = in.readInt();
        this.errCode = in.readInt();
        this.errMsg = in.readString();
        this.dt = in.readString();
        this.price = in.readString();
        this.num = in.readInt();
        this.goUrl = in.readString();
        this.prompt = in.readString();
        // bal is read after prompt, matching writeToParcel, which writes it in the same place.
        this.bal = in.readString();
        this.isprize = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are included in the flattened data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rname);
        dest.writeString(this.addr);
        dest.writeString(this.mobile);
        dest.writeString(this.excode);
        dest.writeString(this.account);
        dest.writeString(this.express);
        dest.writeString(this.expnumber);
        dest.writeInt(this.state);
        dest.writeInt(this.errCode);
        dest.writeString(this.errMsg);
        dest.writeString(this.dt);
        dest.writeString(this.price);
        dest.writeInt(this.num);
        dest.writeString(this.goUrl);
        dest.writeString(this.prompt);
        // bal is written here, after prompt, which is the position the constructor expects.
        dest.writeString(this.bal);
        dest.writeInt(this.isprize);
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getExcode() {
        return excode;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getExpnumber() {
        return expnumber;
    }

    public void setExpnumber(String expnumber) {
        this.expnumber = expnumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getIsprize() {
        return isprize;
    }

    public void setIsprize(int isprize) {
        this.isprize = isprize;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Static factory the platform looks up by name to unparcel instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<JiExDetailData> CREATOR = new Creator<JiExDetailData>() {
        @Override
        public JiExDetailData createFromParcel(Parcel source) {
            return new JiExDetailData(source);
        }

        @Override
        public JiExDetailData[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new JiExDetailData[size];
        }
    };
}
