/*
 * Holds the details of one list entry: ints for id, counts, types and limits; Strings for text,
 * images and links; and one float for bal. It is Parcelable so entries can be passed between
 * components. writeToParcel writes all 18 fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, with bal as the only float. The remaining members are
 * unchecked getters and setters.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JiShopListInfoData implements Parcelable{

    /**
     * The field name starts with a capital letter, so setPid assigns it without this.; the
     * parameter is lowercase pid, which avoids shadowing.
     */
    private int Pid;
    private String title;
    private String subtitle;
    private String price;
    private int sy;
    private int yx;
    private String logo;
    private int ftype;
    private int type;
    private String banner;
    private String otherUrl;
    private String jieshao;
    private String shuoming;
    /**
     * bal is a float here, while the class that holds it in JiExDetailData uses a String. It
     * travels as a float in the parcel, so any type change must update both writeFloat and
     * readFloat.
     */
    private float bal;
    private String url;
    private int limit;
    private int pnum;
    private int canBuy;

    public JiShopListInfoData() {
    }
    /**
     * Reads fields in the exact order writeToParcel writes them, so both must change together.
     */
    public JiShopListInfoData(Parcel in) {
        this.Pid = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.price = in.readString();
        this.sy = in.readInt();
        this.yx = in.readInt();
        this.logo = in.readString();
        this.ftype = in.readInt();
        this.type = in.readInt();
        this.banner = in.readString();
        this.otherUrl = in.readString();
        this.jieshao = in.readString();
        this.shuoming = in.readString();
        // Reading bal with readFloat has to match the writeFloat call. Using readInt or readString
        // here would misread bal and every field after it.
        this.bal = in.readFloat();
        this.url = in.readString();
        this.limit = in.readInt();
        this.pnum = in.readInt();
        this.canBuy = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened data.
        return 0;
    }

    /**
     * This write sequence is the parcel layout: int, three Strings, two ints, String, two ints,
     * four Strings, float, String, three ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Pid);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.price);
        dest.writeInt(this.sy);
        dest.writeInt(this.yx);
        dest.writeString(this.logo);
        dest.writeInt(this.ftype);
        dest.writeInt(this.type);
        dest.writeString(this.banner);
        dest.writeString(this.otherUrl);
        dest.writeString(this.jieshao);
        dest.writeString(this.shuoming);
        dest.writeFloat(this.bal);
        dest.writeString(this.url);
        dest.writeInt(this.limit);
        dest.writeInt(this.pnum);
        dest.writeInt(this.canBuy);
    }

    public int getPid() {
        return Pid;
    }

    /**
     * Because the field is capitalized Pid, the lowercase parameter name pid does not shadow it.
     */
    public void setPid(int pid) {
        Pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSy() {
        return sy;
    }

    public void setSy(int sy) {
        this.sy = sy;
    }

    public int getYx() {
        return yx;
    }

    public void setYx(int yx) {
        this.yx = yx;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public String getJieshao() {
        return jieshao;
    }

    public void setJieshao(String jieshao) {
        this.jieshao = jieshao;
    }

    public String getShuoming() {
        return shuoming;
    }

    public void setShuoming(String shuoming) {
        this.shuoming = shuoming;
    }

    public float getBal() {
        return bal;
    }

    public void setBal(float bal) {
        this.bal = bal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPnum() {
        return pnum;
    }

    public void setPnum(int pnum) {
        this.pnum = pnum;
    }

    public int getCanBuy() {
        return canBuy;
    }

    public void setCanBuy(int canBuy) {
        this.canBuy = canBuy;
    }

    /**
     * The platform finds this field by name when unparceling; it rebuilds each instance through
     * the Parcel constructor.
     */
    public static final Creator<JiShopListInfoData> CREATOR = new Creator<JiShopListInfoData>() {
        @Override
        public JiShopListInfoData createFromParcel(Parcel source) {
            return new JiShopListInfoData(source);
        }

        @Override
        public JiShopListInfoData[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new JiShopListInfoData[size];
        }
    };

}
