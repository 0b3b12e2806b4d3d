/*
 * Describes one recommended ad entry: seven ints that include type, id, state and share fields,
 * plus six Strings that include title, icon, logo, link, price, optional data and description. It
 * is Parcelable so entries can be passed between components. writeToParcel writes int and String
 * values interleaved in a fixed order, and the protected Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Apart from the parcel code, the members are plain
 * getters and setters.
 */
package com.ralvarix.jilocker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JiRecommendAdData implements Parcelable {

    private int type;
    private int adid;
    private String title;
    private String showIcon;
    private String logo;
    private String gourl;
    private String price;
    private int state;
    private int shareNum;
    private String optional;
    private int shareType;
    private String desc;

    public JiRecommendAdData() {
    }

    /**
     * Protected rather than public, so code outside the package and its subclasses rebuilds
     * instances through CREATOR. Reads follow writeToParcel exactly: int, int, four Strings,
     * price, int, int, String, int, String.
     */
    protected JiRecommendAdData(Parcel in) {
        this.type = in.readInt();
        this.adid = in.readInt();
        this.title = in.readString();
        this.showIcon = in.readString();
        this.logo = in.readString();
        this.gourl = in.readString();
        this.price = in.readString();
        this.state = in.readInt();
        this.shareNum = in.readInt();
        this.optional = in.readString();
        this.shareType = in.readInt();
        this.desc = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened data.
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor, or
     * every value after it is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.adid);
        dest.writeString(this.title);
        dest.writeString(this.showIcon);
        dest.writeString(this.logo);
        dest.writeString(this.gourl);
        dest.writeString(this.price);
        dest.writeInt(this.state);
        dest.writeInt(this.shareNum);
        dest.writeString(this.optional);
        dest.writeInt(this.shareType);
        dest.writeString(this.desc);
    }

    /**
     * Because CREATOR is nested inside this class, it can call the protected Parcel constructor.
     */
    public static final Creator<JiRecommendAdData> CREATOR = new Creator<JiRecommendAdData>() {
        @Override
        public JiRecommendAdData createFromParcel(Parcel in) {
            return new JiRecommendAdData(in);
        }

        @Override
        public JiRecommendAdData[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new JiRecommendAdData[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public String getShowIcon() {
        return showIcon;
    }

    public void setShowIcon(String showIcon) {
        this.showIcon = showIcon;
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

    public String getGourl() {
        return gourl;
    }

    public void setGourl(String gourl) {
        this.gourl = gourl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
