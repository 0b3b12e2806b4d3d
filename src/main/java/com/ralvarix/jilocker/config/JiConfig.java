/*
 * Maps each app setting to one fixed key in JiPreferences through static getter and setter pairs.
 * The class holds no state of its own, so every read and write goes straight to the preferences,
 * and any caller sees the last value written. Int settings use getInt and setInt, text settings
 * use getString and setString, and each key is only ever used with one of the two types. The
 * getter and setter of a pair must spell the key the same way. cleanProfilesInfo is the one bulk
 * operation and clears the user's profile group in one call.
 */
package com.ralvarix.jilocker.config;

import com.ralvarix.jilocker.utils.JiPreferences;

/**
 * The app's settings. An unset int reads -1, an unset String null.
 */
public class JiConfig {
    /**
     * Width and height are two separate keys written by two calls, so nothing here keeps them in
     * step; a caller that sets one should also set the other.
     */
    public static void setAdImgLHeight(int value) {
        JiPreferences.setInt("adImgLHeight", value);
    }

    public static void setAdImgLWidth(int value) {
        JiPreferences.setInt("adImgLWidth", value);
    }

    /**
     * Read without any range check: the value comes back exactly as the last setAdRandomNum stored
     * it, or the unset value if none has been stored.
     */
    public static int getAdRandomNum() {
        return JiPreferences.getInt("adRandomNum");
    }

    public static void setAdRandomNum(int value) {
        JiPreferences.setInt("adRandomNum", value);
    }

    /**
     * Plain counter slot with no increment helper, so a caller counts by reading, adding and
     * writing back, which is two separate calls.
     */
    public static int getAdReqCountNum() {
        return JiPreferences.getInt("adReqCountNum");
    }

    public static void setAdReqCountNum(int value) {
        JiPreferences.setInt("adReqCountNum", value);
    }

    public static int getDailyTaskRightSlide() {
        return JiPreferences.getInt("dailyTaskRightSlide");
    }

    public static void setDailyTaskRightSlide(int value) {
        JiPreferences.setInt("dailyTaskRightSlide", value);
    }

    public static int getDevStatus() {
        return JiPreferences.getInt("devStatus");
    }

    public static void setDevStatus(int value) {
        JiPreferences.setInt("devStatus", value);
    }

    /**
     * Stored as an int, so an identifier that needs more than 32 bits cannot be kept under this
     * key.
     */
    public static int getDeviceMid() {
        return JiPreferences.getInt("deviceMid");
    }

    public static void setDeviceMid(int value) {
        JiPreferences.setInt("deviceMid", value);
    }

    /**
     * Version numbers (docVersion, localVerCode, logoVersion and srvLatestVerCode) are stored as
     * plain ints; any comparison between them happens in the callers.
     */
    public static int getDocVersion() {
        return JiPreferences.getInt("docVersion");
    }

    public static void setDocVersion(int value) {
        JiPreferences.setInt("docVersion", value);
    }

    /**
     * Flag settings such as this one and onlyWifiUpdateADFlag are ints rather than booleans, so
     * the unset value stays distinct from any 0 or 1 a caller writes.
     */
    public static int getEarningsNotifyFlag() {
        return JiPreferences.getInt("earningsNotifyFlag");
    }

    public static void setEarningsNotifyFlag(int value) {
        JiPreferences.setInt("earningsNotifyFlag", value);
    }

    public static int getLocalVerCode() {
        return JiPreferences.getInt("localVerCode");
    }

    public static void setLocalVerCode(int value) {
        JiPreferences.setInt("localVerCode", value);
    }

    /**
     * Each guide has its own key (lockerGuideState, mainGuideState, newGuideState), so marking one
     * guide does not touch the others.
     */
    public static int getLockerGuideState() {
        return JiPreferences.getInt("lockerGuideState");
    }

    public static void setLockerGuideState(int value) {
        JiPreferences.setInt("lockerGuideState", value);
    }

    public static int getLockerStatus() {
        return JiPreferences.getInt("lockerStatus");
    }

    public static void setLockerStatus(int value) {
        JiPreferences.setInt("lockerStatus", value);
    }

    public static int getLoginMode() {
        return JiPreferences.getInt("loginMode");
    }

    public static void setLoginMode(int value) {
        JiPreferences.setInt("loginMode", value);
    }

    public static int getLogoOpen() {
        return JiPreferences.getInt("logoOpen");
    }

    public static void setLogoOpen(int value) {
        JiPreferences.setInt("logoOpen", value);
    }

    /**
     * Plain int; its unit and meaning are set by the callers, since nothing here converts it.
     */
    public static int getLogoTime() {
        return JiPreferences.getInt("logoTime");
    }

    public static void setLogoTime(int value) {
        JiPreferences.setInt("logoTime", value);
    }

    public static int getLogoVersion() {
        return JiPreferences.getInt("logoVersion");
    }

    public static void setLogoVersion(int value) {
        JiPreferences.setInt("logoVersion", value);
    }

    public static int getMainGuideState() {
        return JiPreferences.getInt("mainGuideState");
    }

    public static void setMainGuideState(int value) {
        JiPreferences.setInt("mainGuideState", value);
    }

    public static int getNewGuideState() {
        return JiPreferences.getInt("newGuideState");
    }

    public static void setNewGuideState(int value) {
        JiPreferences.setInt("newGuideState", value);
    }

    public static int getOnlyWifiUpdateADFlag() {
        return JiPreferences.getInt("onlyWifiUpdateADFlag");
    }

    public static void setOnlyWifiUpdateADFlag(int value) {
        JiPreferences.setInt("onlyWifiUpdateADFlag", value);
    }

    /**
     * profilesId begins the group of profiles keys that cleanProfilesInfo removes. A new profile
     * setting needs a key with that prefix and an entry in that list, or it outlives the clear.
     */
    public static int getProfilesId() {
        return JiPreferences.getInt("profilesId");
    }

    public static void setProfilesId(int value) {
        JiPreferences.setInt("profilesId", value);
    }

    public static int getProfilesSex() {
        return JiPreferences.getInt("profilesSex");
    }

    public static void setProfilesSex(int value) {
        JiPreferences.setInt("profilesSex", value);
    }

    public static int getProfilesState() {
        return JiPreferences.getInt("profilesState");
    }

    public static void setProfilesState(int value) {
        JiPreferences.setInt("profilesState", value);
    }

    public static int getProfilesUpId() {
        return JiPreferences.getInt("profilesUpId");
    }

    public static void setProfilesUpId(int value) {
        JiPreferences.setInt("profilesUpId", value);
    }

    public static int getRegStatus() {
        return JiPreferences.getInt("regStatus");
    }

    public static void setRegStatus(int value) {
        JiPreferences.setInt("regStatus", value);
    }

    public static int getSelfShotCut() {
        return JiPreferences.getInt("selfShotCut");
    }

    public static void setSelfShotCut(int value) {
        JiPreferences.setInt("selfShotCut", value);
    }

    public static void setShareArticle(int value) {
        JiPreferences.setInt("shareArticle", value);
    }

    public static int getSrvLatestVerCode() {
        return JiPreferences.getInt("srvLatestVerCode");
    }

    public static void setSrvLatestVerCode(int value) {
        JiPreferences.setInt("srvLatestVerCode", value);
    }

    public static void setInviteRule(String value) {
        JiPreferences.setString("inviteRule", value);
    }

    public static void setLocation(String value) {
        JiPreferences.setString("location", value);
    }

    /**
     * Kept with the profile keys, so it is also wiped by cleanProfilesInfo.
     */
    public static String getProfilesApkSelfUrl() {
        return JiPreferences.getString("profilesApkSelfUrl");
    }

    public static void setProfilesApkSelfUrl(String value) {
        JiPreferences.setString("profilesApkSelfUrl", value);
    }

    /**
     * A local file path, kept under its own key apart from profilesAvatarUrl; cleanProfilesInfo
     * clears both together.
     */
    public static String getProfilesAvatarPath() {
        return JiPreferences.getString("profilesAvatarPath");
    }

    public static void setProfilesAvatarPath(String value) {
        JiPreferences.setString("profilesAvatarPath", value);
    }

    public static String getProfilesAvatarUrl() {
        return JiPreferences.getString("profilesAvatarUrl");
    }

    public static void setProfilesAvatarUrl(String value) {
        JiPreferences.setString("profilesAvatarUrl", value);
    }

    public static void setProfilesBank(String value) {
        JiPreferences.setString("profilesBank", value);
    }

    public static void setProfilesBankAcc(String value) {
        JiPreferences.setString("profilesBankAcc", value);
    }

    public static String getProfilesBirthday() {
        return JiPreferences.getString("profilesBirthday");
    }

    /**
     * The birthday is held as the String it was given; no date parsing or format check happens on
     * the way in or out.
     */
    public static void setProfilesBirthday(String value) {
        JiPreferences.setString("profilesBirthday", value);
    }

    public static String getProfilesInterest() {
        return JiPreferences.getString("profilesInterest");
    }

    public static void setProfilesInterest(String value) {
        JiPreferences.setString("profilesInterest", value);
    }

    public static String getProfilesJob() {
        return JiPreferences.getString("profilesJob");
    }

    public static void setProfilesJob(String value) {
        JiPreferences.setString("profilesJob", value);
    }

    public static String getProfilesLoginName() {
        return JiPreferences.getString("profilesLoginName");
    }

    public static void setProfilesLoginName(String value) {
        JiPreferences.setString("profilesLoginName", value);
    }

    public static String getProfilesNickname() {
        return JiPreferences.getString("profilesNickname");
    }

    public static void setProfilesNickname(String value) {
        JiPreferences.setString("profilesNickname", value);
    }

    /**
     * Returned exactly as setProfilesPassword stored it; no transformation happens in this class.
     */
    public static String getProfilesPassword() {
        return JiPreferences.getString("profilesPassword");
    }

    public static void setProfilesPassword(String value) {
        JiPreferences.setString("profilesPassword", value);
    }

    public static String getProfilesPhoneNum() {
        return JiPreferences.getString("profilesPhoneNum");
    }

    /**
     * Stored as text, so leading zeros and a "+" prefix are kept as entered.
     */
    public static void setProfilesPhoneNum(String value) {
        JiPreferences.setString("profilesPhoneNum", value);
    }

    public static void setProfilesRealName(String value) {
        JiPreferences.setString("profilesRealName", value);
    }

    public static String getProfilesWeixin() {
        return JiPreferences.getString("profilesWeixin");
    }

    public static void setProfilesWeixin(String value) {
        JiPreferences.setString("profilesWeixin", value);
    }

    /**
     * serviceDomain sits outside the profiles group, so it survives cleanProfilesInfo.
     */
    public static String getServiceDomain() {
        return JiPreferences.getString("serviceDomain");
    }

    public static void setServiceDomain(String value) {
        JiPreferences.setString("serviceDomain", value);
    }

    public static void setSetProblemUrl(String value) {
        JiPreferences.setString("setProblemUrl", value);
    }

    /**
     * Writes the same "taskTip" key that getTaskTips reads, so renaming the literal means changing
     * both methods.
     */
    public static void setTaskTip(String value) {
        JiPreferences.setString("taskTip", value);
    }

    // Stored under setTaskTip by the splash's document request.
    public static String getTaskTips() {
        return JiPreferences.getString("taskTip");
    }

    /**
     * Removes all eighteen profiles keys in one JiPreferences.remove call, including profilesBank,
     * profilesBankAcc and profilesRealName. Session and device keys such as loginMode, regStatus,
     * devStatus and serviceDomain stay, so a caller resetting a login must clear those separately.
     */
    public static void cleanProfilesInfo() {
        JiPreferences.remove("profilesId", "profilesState", "profilesUpId", "profilesLoginName", "profilesPhoneNum",
                "profilesPassword", "profilesSex", "profilesWeixin", "profilesBirthday", "profilesRealName",
                "profilesBank", "profilesBankAcc", "profilesNickname", "profilesAvatarUrl", "profilesAvatarPath",
                "profilesInterest", "profilesJob", "profilesApkSelfUrl");
    }
}
