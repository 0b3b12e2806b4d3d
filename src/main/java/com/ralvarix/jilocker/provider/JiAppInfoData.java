/*
 * Holds one app entry as a Parcelable bean so it can be passed between Android components: ids,
 * display text, image URLs and local paths, download and install timestamps, five task slots and
 * two reserve fields. The Parcel constructor and writeToParcel are a matched pair that visit the
 * fields in the same order with the same types. CREATOR rebuilds an instance through that
 * constructor. getEarningsType and getEarningsSubType turn the raw rewardType, adType and
 * shareType codes into JiEarningsRecord constants. All other methods are plain accessors over the
 * fields.
 */
package com.ralvarix.jilocker.provider;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarix.jilocker.config.JiConfig;

/**
 * Every field except picLBitmap goes through the Parcel, so adding a field means adding one read
 * and one write at matching positions.
 */
public class JiAppInfoData implements Parcelable {
    private int id;
    private int adId;
    /**
     * Written to and read from the Parcel, but it has no setter and getUid does not return it, so
     * its value only survives parcel round trips.
     */
    private int uid;

    /**
     * Only the values 2 and 3 affect getEarningsSubType; any other value gives subtype 0.
     */
    private int adType; //应用类型    2：网页 3: 分享
    /**
     * getEarningsType maps 1, 2 and 3 to JiEarningsRecord constants; 0 or any other value gives 0.
     */
    private int rewardType; //0:无 1：右滑 2：左滑 3：任务
    /**
     * Read only when adType is 3; a value outside 1 to 5 leaves the subtype at 0.
     */
    private int shareType; //1:微信朋友圈,  2:微信, 3:微博, 4:腾讯QQ空间, 5:腾讯QQ

    private int priority; //输出优先级
    private String goUrl; //跳转链接
    private String packageName; //包名
    private long size; //安装包大小

    private String supportVersion; //支持的安卓版本
    private String title; //应用名称
    private String subTitle; //应用副标题
    private float totalRewards; //总奖励

    private String iconUrl;
    /**
     * Each image has a remote URL field and a local path field; this class keeps them as
     * independent strings and does not keep them in step.
     */
    private String iconPath;

    private String picSUrl;
    private String picSPath;

    private String picLUrl;
    private String picLPath;
    /**
     * Held in memory only: writeToParcel skips it, so an instance rebuilt by CREATOR has this
     * field null until setPicLBitmap is called.
     */
    private Bitmap picLBitmap;

    private String rewardDetail; //奖励及描述
    private String introduction; //简介
    private String explanation; //推广说明

    private int order; //默认排序
    private int ver; //版本

    private long receiveTime; //收到数据的时间

    /**
     * Stored as a raw int; no state values are defined or checked in this class.
     */
    private int downloadState; //当前下载状态

    private long downloadedTime;
    private long installedTime;
    private long firstRuntime;

    /**
     * These three flags are parceled as single bytes, 1 for true and 0 for false.
     */
    private boolean isReady;
    private boolean isShow;
    private boolean isTaskFinish;

    /**
     * Five task slots, numbered 0 to 4, share this seven-field layout, and each slot is parceled
     * as one block in this field order.
     */
    private String taskTitle0;         //任务标题
    /**
     * Kept as text, so any numeric handling of the amount is left to callers.
     */
    private String taskMoney0;         //奖励金额
    private int taskDepend0;           //任务依赖
    private String taskOther0;
    private int taskMonitorTime0;
    private String taskDoState0;
    private boolean isTaskFinish0;     //任务是否完成

    private String taskTitle1;
    private String taskMoney1;
    private int taskDepend1;
    private String taskOther1;
    private int taskMonitorTime1;
    private String taskDoState1;
    private boolean isTaskFinish1;

    private String taskTitle2;
    private String taskMoney2;
    private int taskDepend2;
    private String taskOther2;
    private int taskMonitorTime2;
    private String taskDoState2;
    private boolean isTaskFinish2;

    private String taskTitle3;
    private String taskMoney3;
    private int taskDepend3;
    private String taskOther3;
    private int taskMonitorTime3;
    private String taskDoState3;
    private boolean isTaskFinish3;

    private String taskTitle4;
    private String taskMoney4;
    private int taskDepend4;
    private String taskOther4;
    private int taskMonitorTime4;
    private String taskDoState4;
    private boolean isTaskFinish4;

    /**
     * Parceled last, after task slot 4.
     */
    private int reserveInt;
    private String reserveStr;

    /**
     * Android finds this static field by name when unparceling; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<JiAppInfoData> CREATOR = new Creator<JiAppInfoData>() {
        @Override
        public JiAppInfoData createFromParcel(Parcel source) {
            return new JiAppInfoData(source);
        }

        @Override
        public JiAppInfoData[] newArray(int size) {
            return new JiAppInfoData[size];
        }
    };

    /**
     * Leaves numbers at 0, strings and the bitmap null, and flags false, so an unset rewardType
     * and adType map to earnings type 0 and subtype 0.
     */
    public JiAppInfoData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a Parcel stores no field
     * names, so one read out of place shifts every later value, e.g. swapping two readInt calls
     * silently swaps their values, while a misplaced readString misreads the rest of the stream.
     */
    public JiAppInfoData(Parcel source) {
        id = source.readInt();
        adId = source.readInt();
        uid = source.readInt();
        adType = source.readInt();
        rewardType = source.readInt();
        shareType = source.readInt();
        priority = source.readInt();
        // readString gives back null where null was written, so null string fields stay null
        // across a round trip.
        goUrl = source.readString();
        packageName = source.readString();
        // size, receiveTime and the three later timestamps must use readLong; reading one with
        // readInt would take four bytes instead of eight and misalign everything after it.
        size = source.readLong();
        supportVersion = source.readString();
        title = source.readString();
        subTitle = source.readString();
        // Paired with writeFloat; changing the type on one side only would corrupt every later
        // field.
        totalRewards = source.readFloat();
        iconUrl = source.readString();
        iconPath = source.readString();
        picSUrl = source.readString();
        picSPath = source.readString();
        picLUrl = source.readString();
        picLPath = source.readString();
        rewardDetail = source.readString();
        introduction = source.readString();
        explanation = source.readString();
        order = source.readInt();
        ver = source.readInt();
        receiveTime = source.readLong();
        downloadState = source.readInt();
        downloadedTime = source.readLong();
        installedTime = source.readLong();
        firstRuntime = source.readLong();
        // Only the byte 1 means true; any other byte, including 0, becomes false.
        isReady = source.readByte() == 1;
        isShow = source.readByte() == 1;
        isTaskFinish = source.readByte() == 1;

        // Task slots follow the three flags and are read from 0 to 4 in the same seven-step
        // pattern that writeToParcel uses.
        taskTitle0 = source.readString();
        taskMoney0 = source.readString();
        taskDepend0 = source.readInt();
        taskOther0 = source.readString();
        taskMonitorTime0 = source.readInt();
        taskDoState0 = source.readString();
        isTaskFinish0 = source.readByte() == 1;

        taskTitle1 = source.readString();
        taskMoney1 = source.readString();
        taskDepend1 = source.readInt();
        taskOther1 = source.readString();
        taskMonitorTime1 = source.readInt();
        taskDoState1 = source.readString();
        isTaskFinish1 = source.readByte() == 1;

        taskTitle2 = source.readString();
        taskMoney2 = source.readString();
        taskDepend2 = source.readInt();
        taskOther2 = source.readString();
        taskMonitorTime2 = source.readInt();
        taskDoState2 = source.readString();
        isTaskFinish2 = source.readByte() == 1;

        taskTitle3 = source.readString();
        taskMoney3 = source.readString();
        taskDepend3 = source.readInt();
        taskOther3 = source.readString();
        taskMonitorTime3 = source.readInt();
        taskDoState3 = source.readString();
        isTaskFinish3 = source.readByte() == 1;

        taskTitle4 = source.readString();
        taskMoney4 = source.readString();
        taskDepend4 = source.readInt();
        taskOther4 = source.readString();
        taskMonitorTime4 = source.readInt();
        taskDoState4 = source.readString();
        isTaskFinish4 = source.readByte() == 1;

        // These are the last values in the stream; anything appended must go here and at the end
        // of writeToParcel.
        reserveInt = source.readInt();
        reserveStr = source.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except picLBitmap; flags is not used because no field is itself a
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first seven values are ints, matching the opening readInt calls of the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeInt(adId);
        dest.writeInt(uid);
        dest.writeInt(adType);
        dest.writeInt(rewardType);
        dest.writeInt(shareType);
        dest.writeInt(priority);
        dest.writeString(goUrl);
        dest.writeString(packageName);
        dest.writeLong(size);
        dest.writeString(supportVersion);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeFloat(totalRewards);
        dest.writeString(iconUrl);
        dest.writeString(iconPath);
        dest.writeString(picSUrl);
        dest.writeString(picSPath);
        dest.writeString(picLUrl);
        dest.writeString(picLPath);
        dest.writeString(rewardDetail);
        dest.writeString(introduction);
        dest.writeString(explanation);
        dest.writeInt(order);
        dest.writeInt(ver);
        dest.writeLong(receiveTime);
        dest.writeInt(downloadState);
        dest.writeLong(downloadedTime);
        dest.writeLong(installedTime);
        dest.writeLong(firstRuntime);
        // Each boolean becomes one byte, 1 or 0, matching the == 1 test in the Parcel constructor.
        dest.writeByte((byte) (isReady ? 1 : 0));
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeByte((byte) (isTaskFinish ? 1 : 0));

        // Each task slot writes title, money, depend, other, monitor time, do-state and finish
        // flag, in that order.
        dest.writeString(taskTitle0);
        dest.writeString(taskMoney0);
        dest.writeInt(taskDepend0);
        dest.writeString(taskOther0);
        dest.writeInt(taskMonitorTime0);
        dest.writeString(taskDoState0);
        dest.writeByte((byte) (isTaskFinish0 ? 1 : 0));

        dest.writeString(taskTitle1);
        dest.writeString(taskMoney1);
        dest.writeInt(taskDepend1);
        dest.writeString(taskOther1);
        dest.writeInt(taskMonitorTime1);
        dest.writeString(taskDoState1);
        dest.writeByte((byte) (isTaskFinish1 ? 1 : 0));

        dest.writeString(taskTitle2);
        dest.writeString(taskMoney2);
        dest.writeInt(taskDepend2);
        dest.writeString(taskOther2);
        dest.writeInt(taskMonitorTime2);
        dest.writeString(taskDoState2);
        dest.writeByte((byte) (isTaskFinish2 ? 1 : 0));

        dest.writeString(taskTitle3);
        dest.writeString(taskMoney3);
        dest.writeInt(taskDepend3);
        dest.writeString(taskOther3);
        dest.writeInt(taskMonitorTime3);
        dest.writeString(taskDoState3);
        dest.writeByte((byte) (isTaskFinish3 ? 1 : 0));

        dest.writeString(taskTitle4);
        dest.writeString(taskMoney4);
        dest.writeInt(taskDepend4);
        dest.writeString(taskOther4);
        dest.writeInt(taskMonitorTime4);
        dest.writeString(taskDoState4);
        dest.writeByte((byte) (isTaskFinish4 ? 1 : 0));

        // The reserve fields close the stream, mirroring the last two reads of the Parcel
        // constructor.
        dest.writeInt(reserveInt);
        dest.writeString(reserveStr);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    /**
     * Returns JiConfig.getProfilesId() on every call instead of the uid field, so the uid read
     * from a Parcel is not what this method reports.
     */
    public int getUid() {
        return JiConfig.getProfilesId();
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSupportVersion() {
        return supportVersion;
    }

    public void setSupportVersion(String supportVersion) {
        this.supportVersion = supportVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public float getTotalRewards() {
        return totalRewards;
    }

    public void setTotalRewards(float totalRewards) {
        this.totalRewards = totalRewards;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPicSUrl() {
        return picSUrl;
    }

    public void setPicSUrl(String picSUrl) {
        this.picSUrl = picSUrl;
    }

    public String getPicSPath() {
        return picSPath;
    }

    public void setPicSPath(String picSPath) {
        this.picSPath = picSPath;
    }

    public String getPicLUrl() {
        return picLUrl;
    }

    public void setPicLUrl(String picLUrl) {
        this.picLUrl = picLUrl;
    }

    public String getPicLPath() {
        return picLPath;
    }

    public void setPicLPath(String picLPath) {
        this.picLPath = picLPath;
    }

    public Bitmap getPicLBitmap() {
        return picLBitmap;
    }

    /**
     * Stores the given reference without copying it; the bitmap still stays out of the Parcel.
     */
    public void setPicLBitmap(Bitmap picLBitmap) {
        this.picLBitmap = picLBitmap;
    }

    public String getRewardDetail() {
        return rewardDetail;
    }

    public void setRewardDetail(String rewardDetail) {
        this.rewardDetail = rewardDetail;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public long getFirstRuntime() {
        return firstRuntime;
    }

    public void setFirstRuntime(long firstRuntime) {
        this.firstRuntime = firstRuntime;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Overall flag; nothing in this class derives it from the five per-slot flags or the reverse.
     */
    public boolean isTaskFinish() {
        return isTaskFinish;
    }

    public void setTaskFinish(boolean taskFinish) {
        isTaskFinish = taskFinish;
    }

    /**
     * Accessors for task slot 0; slots 1 to 4 repeat the same fourteen methods.
     */
    public String getTaskTitle0() {
        return taskTitle0;
    }

    public void setTaskTitle0(String taskTitle0) {
        this.taskTitle0 = taskTitle0;
    }

    public String getTaskMoney0() {
        return taskMoney0;
    }

    public void setTaskMoney0(String taskMoney0) {
        this.taskMoney0 = taskMoney0;
    }

    public int getTaskDepend0() {
        return taskDepend0;
    }

    public void setTaskDepend0(int taskDepend0) {
        this.taskDepend0 = taskDepend0;
    }

    public String getTaskOther0() {
        return taskOther0;
    }

    public void setTaskOther0(String taskOther0) {
        this.taskOther0 = taskOther0;
    }

    public int getTaskMonitorTime0() {
        return taskMonitorTime0;
    }

    public void setTaskMonitorTime0(int taskMonitorTime0) {
        this.taskMonitorTime0 = taskMonitorTime0;
    }

    public String getTaskDoState0() {
        return taskDoState0;
    }

    public void setTaskDoState0(String taskDoState0) {
        this.taskDoState0 = taskDoState0;
    }

    /**
     * Per-slot flag, kept and parceled separately from the overall isTaskFinish.
     */
    public boolean isTaskFinish0() {
        return isTaskFinish0;
    }

    public void setTaskFinish0(boolean taskFinish0) {
        isTaskFinish0 = taskFinish0;
    }

    public String getTaskTitle1() {
        return taskTitle1;
    }

    public void setTaskTitle1(String taskTitle1) {
        this.taskTitle1 = taskTitle1;
    }

    public String getTaskMoney1() {
        return taskMoney1;
    }

    public void setTaskMoney1(String taskMoney1) {
        this.taskMoney1 = taskMoney1;
    }

    public int getTaskDepend1() {
        return taskDepend1;
    }

    public void setTaskDepend1(int taskDepend1) {
        this.taskDepend1 = taskDepend1;
    }

    public String getTaskOther1() {
        return taskOther1;
    }

    public void setTaskOther1(String taskOther1) {
        this.taskOther1 = taskOther1;
    }

    public int getTaskMonitorTime1() {
        return taskMonitorTime1;
    }

    public void setTaskMonitorTime1(int taskMonitorTime1) {
        this.taskMonitorTime1 = taskMonitorTime1;
    }

    public String getTaskDoState1() {
        return taskDoState1;
    }

    public void setTaskDoState1(String taskDoState1) {
        this.taskDoState1 = taskDoState1;
    }

    public boolean isTaskFinish1() {
        return isTaskFinish1;
    }

    public void setTaskFinish1(boolean taskFinish1) {
        isTaskFinish1 = taskFinish1;
    }

    public String getTaskTitle2() {
        return taskTitle2;
    }

    public void setTaskTitle2(String taskTitle2) {
        this.taskTitle2 = taskTitle2;
    }

    public String getTaskMoney2() {
        return taskMoney2;
    }

    public void setTaskMoney2(String taskMoney2) {
        this.taskMoney2 = taskMoney2;
    }

    public int getTaskDepend2() {
        return taskDepend2;
    }

    public void setTaskDepend2(int taskDepend2) {
        this.taskDepend2 = taskDepend2;
    }

    public String getTaskOther2() {
        return taskOther2;
    }

    public void setTaskOther2(String taskOther2) {
        this.taskOther2 = taskOther2;
    }

    public int getTaskMonitorTime2() {
        return taskMonitorTime2;
    }

    public void setTaskMonitorTime2(int taskMonitorTime2) {
        this.taskMonitorTime2 = taskMonitorTime2;
    }

    public String getTaskDoState2() {
        return taskDoState2;
    }

    public void setTaskDoState2(String taskDoState2) {
        this.taskDoState2 = taskDoState2;
    }

    public boolean isTaskFinish2() {
        return isTaskFinish2;
    }

    public void setTaskFinish2(boolean taskFinish2) {
        isTaskFinish2 = taskFinish2;
    }

    public String getTaskTitle3() {
        return taskTitle3;
    }

    public void setTaskTitle3(String taskTitle3) {
        this.taskTitle3 = taskTitle3;
    }

    public String getTaskMoney3() {
        return taskMoney3;
    }

    public void setTaskMoney3(String taskMoney3) {
        this.taskMoney3 = taskMoney3;
    }

    public int getTaskDepend3() {
        return taskDepend3;
    }

    public void setTaskDepend3(int taskDepend3) {
        this.taskDepend3 = taskDepend3;
    }

    public String getTaskOther3() {
        return taskOther3;
    }

    public void setTaskOther3(String taskOther3) {
        this.taskOther3 = taskOther3;
    }

    public int getTaskMonitorTime3() {
        return taskMonitorTime3;
    }

    public void setTaskMonitorTime3(int taskMonitorTime3) {
        this.taskMonitorTime3 = taskMonitorTime3;
    }

    public String getTaskDoState3() {
        return taskDoState3;
    }

    public void setTaskDoState3(String taskDoState3) {
        this.taskDoState3 = taskDoState3;
    }

    public boolean isTaskFinish3() {
        return isTaskFinish3;
    }

    public void setTaskFinish3(boolean taskFinish3) {
        isTaskFinish3 = taskFinish3;
    }

    /**
     * Slot 4 is the last task slot; there is no field, accessor or parcel entry for a sixth.
     */
    public String getTaskTitle4() {
        return taskTitle4;
    }

    public void setTaskTitle4(String taskTitle4) {
        this.taskTitle4 = taskTitle4;
    }

    public String getTaskMoney4() {
        return taskMoney4;
    }

    public void setTaskMoney4(String taskMoney4) {
        this.taskMoney4 = taskMoney4;
    }

    public int getTaskDepend4() {
        return taskDepend4;
    }

    public void setTaskDepend4(int taskDepend4) {
        this.taskDepend4 = taskDepend4;
    }

    public String getTaskOther4() {
        return taskOther4;
    }

    public void setTaskOther4(String taskOther4) {
        this.taskOther4 = taskOther4;
    }

    public int getTaskMonitorTime4() {
        return taskMonitorTime4;
    }

    public void setTaskMonitorTime4(int taskMonitorTime4) {
        this.taskMonitorTime4 = taskMonitorTime4;
    }

    public String getTaskDoState4() {
        return taskDoState4;
    }

    public void setTaskDoState4(String taskDoState4) {
        this.taskDoState4 = taskDoState4;
    }

    public boolean isTaskFinish4() {
        return isTaskFinish4;
    }

    public void setTaskFinish4(boolean taskFinish4) {
        isTaskFinish4 = taskFinish4;
    }

    public int getReserveInt() {
        return reserveInt;
    }

    public void setReserveInt(int reserveInt) {
        this.reserveInt = reserveInt;
    }

    /**
     * Like reserveInt, no method here interprets it; it is only stored and parceled.
     */
    public String getReserveStr() {
        return reserveStr;
    }

    public void setReserveStr(String reserveStr) {
        this.reserveStr = reserveStr;
    }

    /**
     * Maps rewardType to a JiEarningsRecord type: 1 gives TYPE_RIGHT_SLIDING, 2 gives
     * TYPE_LEFT_SLIDING, 3 gives TYPE_TASK, and any other value, including the default 0, keeps
     * the initial 0, e.g. rewardType 4 returns 0.
     */
    public int getEarningsType() {
        int type = 0;
        if (rewardType == 2) {
            type = JiEarningsRecord.TYPE_LEFT_SLIDING;
        } else if (rewardType == 1) {
            type = JiEarningsRecord.TYPE_RIGHT_SLIDING;
        } else if (rewardType == 3) {
            type = JiEarningsRecord.TYPE_TASK;
        }
        return type;
    }

    /**
     * Picks the subtype by adType first: 3 looks at shareType, 2 gives SUBTYPE_WEBPAGE whatever
     * shareType holds, and anything else returns 0. For example, adType 2 with shareType 4 returns
     * SUBTYPE_WEBPAGE, while adType 3 with shareType 6 returns 0.
     */
    public int getEarningsSubType() {
        int subType = 0;
        // shareType is ignored unless adType is 3.
        if (adType == 3) {
            if (shareType == 1) {
                subType = JiEarningsRecord.SUBTYPE_WX_TIMELINE;
            } else if (shareType == 2) {
                subType = JiEarningsRecord.SUBTYPE_WX;
            } else if (shareType == 3) {
                subType = JiEarningsRecord.SUBTYPE_WB;
            } else if (shareType == 4) {
                subType = JiEarningsRecord.SUBTYPE_QQ_ZONE;
            } else if (shareType == 5) {
                subType = JiEarningsRecord.SUBTYPE_QQ;
            }
        } else if (adType == 2) {
            subType = JiEarningsRecord.SUBTYPE_WEBPAGE;
        }
        return subType;
    }
}
