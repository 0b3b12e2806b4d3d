package com.ralvarix.jilocker.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvarix.jilocker.utils.JiCommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lock screen ads (table locker_ad_info), read and written through JiAdvertiseProvider.
 */
public class JiAdvertise {

    public static final String AUTHORITY = "com.ralvarix.jilocker.provider.appinfo";
    public static final String TABLE_NAME = "locker_ad_info";

    private static final String SCHEME = "content://";
    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);
    /**
     * The base of a single row's URL; ContentUris.withAppendedId adds the row id.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME + "/");

    /**
     * Ads with an order number come first, lowest first, then the unordered ones: the display
     * places the ordered ads in their slots and shuffles the rest around them.
     */
    private static final String SHOW_SORT_ORDER = "order_no=0 ASC, order_no ASC, rcv_time DESC";

    private JiAdvertise() {
    }

    /**
     * Stores an ad. Image paths are stored as given (file names only, or empty).
     *
     * @return Uri of the new row, NULL if failed.
     */
    public static Uri insert(Context context, JiAppInfoData info) {
        if (context == null || info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("ad_id", info.getAdId());
        values.put("uid", info.getUid());
        values.put("ad_type", info.getAdType());
        values.put("reward_type", info.getRewardType());
        values.put("share_type", info.getShareType());
        values.put("priority", info.getPriority());
        values.put("go_url", info.getGoUrl());
        values.put("pkg_name", info.getPackageName());
        values.put("size", info.getSize());
        values.put("sp_ver", info.getSupportVersion());
        values.put("title", info.getTitle());
        values.put("sub_title", info.getSubTitle());
        values.put("total_rewards", info.getTotalRewards());
        values.put("icon_url", info.getIconUrl());
        values.put("icon_path", info.getIconPath());
        values.put("pic_s_url", info.getPicSUrl());
        values.put("pic_s_path", info.getPicSPath());
        values.put("pic_l_url", info.getPicLUrl());
        values.put("pic_l_path", info.getPicLPath());
        values.put("reward_detail", info.getRewardDetail());
        values.put("introduction", info.getIntroduction());
        values.put("explanation", info.getExplanation());
        values.put("rcv_time", info.getReceiveTime());
        values.put("is_ready", info.isReady() ? 1 : 0);
        values.put("is_show", info.isShow() ? 1 : 0);
        values.put("order_no", info.getOrder());
        values.put("pic_ver", info.getVer());
        values.put("reserve_int", info.getReserveInt());
        values.put("reserve_str", info.getReserveStr());
        return JiContentResolver.insert(context.getContentResolver(), CONTENT_URI, values);
    }

    /**
     * @return The number of rows deleted; -1 for a bad argument.
     */
    public static int deleteById(Context context, int id) {
        if (context == null || id <= 0) {
            return -1;
        }
        return JiContentResolver.delete(context.getContentResolver(), CONTENT_URI, "_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every row of that ad id.
     *
     * @return The number of rows deleted; -1 for a bad argument.
     */
    public static int deleteByAdId(Context context, int adId) {
        if (context == null) {
            return -1;
        }
        return JiContentResolver.delete(context.getContentResolver(), CONTENT_URI, "ad_id=?",
                new String[]{String.valueOf(adId)});
    }

    /**
     * @return The number of rows updated; -1 for a bad argument.
     */
    public static int update(Context context, ContentValues values, String where,
                             String[] selectionArgs) {
        return context == null ? -1 : update(context, CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * @return The number of rows updated; -1 for a bad argument.
     */
    public static int update(Context context, Uri uri, ContentValues values, String where,
                             String[] selectionArgs) {
        return (context == null || uri == null) ? -1 : JiContentResolver.update(
                context.getContentResolver(), uri, values, where, selectionArgs);
    }

    /**
     * @return The row's URL for the first row with that ad id, NULL if there is none.
     */
    public static Uri getUri(Context context, int adId) {
        if (context == null) {
            return null;
        }
        Uri uri = null;
        Cursor cursor = JiContentResolver.query(context.getContentResolver(), CONTENT_URI,
                new String[]{"_id"}, "ad_id=?", new String[]{String.valueOf(adId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, cursor.getLong(0));
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * @return The ad at that URL, NULL if failed or no such row.
     */
    public static JiAppInfoData getData(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        ArrayList<JiAppInfoData> list = query(context, uri, null, null, null, 1);
        return list == null ? null : list.get(0);
    }

    /**
     * @param limit At most this many rows; 0 for all.
     * @return The matching ads, NULL if failed or none.
     */
    public static ArrayList<JiAppInfoData> getData(Context context, String selection,
                                                   String[] selectionArgs, String sortOrder,
                                                   int limit) {
        return context == null ? null : query(context, CONTENT_URI, selection, selectionArgs,
                sortOrder, limit);
    }

    /**
     * The ads to show (is_show=1), ordered ones first.
     *
     * @param limit At most this many rows; 0 for all.
     * @return NULL when there is none: the caller then shows its default ads.
     */
    public static ArrayList<JiAppInfoData> getShowData(Context context, int limit) {
        return getData(context, "is_show=?", new String[]{"1"}, SHOW_SORT_ORDER, limit);
    }

    /**
     * The ads whose images are not all stored yet (is_ready=0), newest first.
     *
     * @param limit At most this many rows; 0 for all.
     * @return NULL when there is none.
     */
    public static ArrayList<JiAppInfoData> getNotReadyData(Context context, int limit) {
        return getData(context, "is_ready=?", new String[]{"0"}, null, limit);
    }

    private static ArrayList<JiAppInfoData> query(Context context, Uri uri, String selection,
                                                  String[] selectionArgs, String sortOrder,
                                                  int limit) {
        Cursor cursor = JiContentResolver.query(context.getContentResolver(), uri, null,
                selection, selectionArgs, sortOrder);
        ArrayList<JiAppInfoData> list = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    list.add(getAppInfoData(cursor));
                } while ((limit <= 0 || list.size() < limit) && cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the row the cursor points at.
     */
    private static JiAppInfoData getAppInfoData(Cursor cursor) {
        JiAppInfoData info = new JiAppInfoData();
        info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        info.setAdId(cursor.getInt(cursor.getColumnIndex("ad_id")));
        info.setAdType(cursor.getInt(cursor.getColumnIndex("ad_type")));
        info.setRewardType(cursor.getInt(cursor.getColumnIndex("reward_type")));
        info.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
        info.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        info.setGoUrl(cursor.getString(cursor.getColumnIndex("go_url")));
        info.setPackageName(cursor.getString(cursor.getColumnIndex("pkg_name")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        info.setSupportVersion(cursor.getString(cursor.getColumnIndex("sp_ver")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
        info.setTotalRewards(cursor.getFloat(cursor.getColumnIndex("total_rewards")));
        info.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        info.setIconPath(toFullPath(cursor.getString(cursor.getColumnIndex("icon_path"))));
        info.setPicSUrl(cursor.getString(cursor.getColumnIndex("pic_s_url")));
        info.setPicSPath(toFullPath(cursor.getString(cursor.getColumnIndex("pic_s_path"))));
        info.setPicLUrl(cursor.getString(cursor.getColumnIndex("pic_l_url")));
        info.setPicLPath(toFullPath(cursor.getString(cursor.getColumnIndex("pic_l_path"))));
        info.setRewardDetail(cursor.getString(cursor.getColumnIndex("reward_detail")));
        info.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
        info.setExplanation(cursor.getString(cursor.getColumnIndex("explanation")));
        info.setReceiveTime(cursor.getLong(cursor.getColumnIndex("rcv_time")));
        info.setReady(cursor.getInt(cursor.getColumnIndex("is_ready")) == 1);
        info.setShow(cursor.getInt(cursor.getColumnIndex("is_show")) == 1);
        info.setOrder(cursor.getInt(cursor.getColumnIndex("order_no")));
        info.setVer(cursor.getInt(cursor.getColumnIndex("pic_ver")));
        info.setReserveInt(cursor.getInt(cursor.getColumnIndex("reserve_int")));
        info.setReserveStr(cursor.getString(cursor.getColumnIndex("reserve_str")));
        return info;
    }

    /**
     * The table keeps bare file names, the readers want full paths: "a_imgS" becomes
     * getAdImgPath() + "/a_imgS". An empty name stays empty.
     */
    private static String toFullPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return JiCommonUtils.getAdImgPath() + File.separator + fileName;
    }
}
