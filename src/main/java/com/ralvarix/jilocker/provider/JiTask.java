package com.ralvarix.jilocker.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralvarix.jilocker.utils.JiCommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This class contains all the information of ji tool tasks.
 *
 */
public class JiTask {

    /**
     * TYPE column value. The DOWNLOAD_STATE_* values go in the DOWNLOAD_STATE column and run from
     * 0 to 2 as the download progresses.
     */
    public static final int TYPE_DOWNLOAD = 1;
    public static final int DOWNLOAD_STATE_INIT = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
    public static final int DEPEND_101 = 101;
    public static final int DEPEND_102 = 102;
    /**
     * A separate authority and file ("task.db3") from the other tables.
     */
    public static final String AUTHORITY = "com.ralvarix.jilocker.provider.task";
    public static final String TABLE_NAME = "task";

    private JiTask() {
    }

    /**
     * Column names used by the CREATE statement in JiTaskDatabaseHelper. The *_PATH columns hold a
     * file name only, never a full path.
     */
    public static final class TaskColumns implements BaseColumns {
        /**
         * Ad ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String AD_ID = "ad_id";

        /**
         * User ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String UID = "uid";

        /**
         * Type of the task.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String TYPE = "type";

        /**
         * The priority of this task.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String PRIORITY = "priority";

        /**
         * The URL of the task.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String GO_URL = "go_url";

        /**
         * The package name of the app.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PACKAGE_NAME = "pkg_name";

        /**
         * The APK's file size.
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String SIZE = "size";

        /**
         * The supported system versions.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String SUPPORT_VERSION = "sp_ver";

        /**
         * The name of the app.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String TITLE = "title";

        /**
         * The sub title of the app.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String SUB_TITLE = "sub_title";

        /**
         * Total reward amount.
         * <P>
         * Type: FLOAT
         * </P>
         */
        public static final String TOTAL_REWARDS = "total_rewards";

        /**
         * Remote icon URL. Use together with {@link #ICON_PATH}.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String ICON_URL = "icon_url";

        /**
         * Local icon file name.
         * {@link JiCommonUtils#getTaskImgPath()} + {@link File#separator} +
         * {@link #ICON_PATH} is the full path of the local icon.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String ICON_PATH = "icon_path";

        /**
         * Remote small image URL. Use together with {@link #PIC_S_PATH}.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PIC_S_URL = "pic_s_url";

        /**
         * Local small image file name.
         * {@link JiCommonUtils#getTaskImgPath()} + {@link File#separator} +
         * {@link #PIC_S_PATH} is the full path of the local image.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PIC_S_PATH = "pic_s_path";

        /**
         * Remote big image URL. Use together with {@link #PIC_L_PATH}.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PIC_L_URL = "pic_l_url";

        /**
         * Local big image file name.
         * {@link JiCommonUtils#getTaskImgPath()} + {@link File#separator} +
         * {@link #PIC_L_PATH} is the full path of the local image.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PIC_L_PATH = "pic_l_path";

        /**
         * The string that describe the reward detail to the user.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String REWARD_DETAIL = "reward_detail";

        /**
         * The string that introduce the task to the user.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String INTRODUCTION = "introduction";

        /**
         * The string that explain the task in detail to the user.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String EXPLANATION = "explanation";

        /**
         * Local time, time of received
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String RECEIVE_TIME = "rcv_time";

        /**
         * State of downloading the APK.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String DOWNLOAD_STATE = "download_state";

        /**
         * The time downloading completed.
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String DOWNLOADED_TIME = "downloaded_time";
        /**
         * Install time.
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String INSTALLED_TIME = "installed_time";
        /**
         * The time of the first run.
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String FIRST_RUNTIME = "first_runtime";
        /**
         * Reserve integer.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String RESERVE_INT = "reserve_int";
        /**
         * Reserve string.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String RESERVE_STR = "reserve_str";

        private TaskColumns() {
        }
    }

    /**
     * Index of the row ID in Uri.getPathSegments(). For example, .../task/4 gives [task, 4].
     */
    public static final int NAME_ID_PATH_POSITION = 1;
    /**
     * Most recently received tasks first.
     */
    public static final String DEFAULT_SORT_ORDER = TaskColumns.RECEIVE_TIME + " DESC";
    private static final String SCHEME = "content://";
    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);
    private static final String PATH_NAME = "/" + TABLE_NAME;
    private static final String PATH_NAME_ID = PATH_NAME + "/";
    /**
     * The content:// style URL for base location of a single row of data.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NAME_ID);
    /**
     * The MIME dir type for CONTENT_URI
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralvarix.jilocker.task";
    /**
     * The MIME item type for a single row
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralvarix.jilocker.task";
    /**
     * The content:// style URL pattern for single row of data.
     */
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_NAME_ID
            + "/#");

    /**
     * Insert function.
     *
     * @param context       Context.
     * @param info          AppInfo
     * @return Uri of the inserted row.<br>
     * NULL if failed.
     */
    public static Uri insert(Context context, JiAppInfoData info) {
        // Returns null without touching the provider when either argument is null.
        if (context == null || info == null) {
            return null;
        }

        // _ID, UID and TYPE are never put. The database assigns _ID, and UID and TYPE stay NULL in
        // the new row.
        ContentValues initialValues = new ContentValues();
        // Set all information needed to insert
        initialValues.put(TaskColumns.AD_ID, info.getAdId());
        initialValues.put(TaskColumns.PRIORITY, info.getPriority());

        // URL
        initialValues.put(TaskColumns.GO_URL, info.getGoUrl());

        // Install details
        initialValues.put(TaskColumns.PACKAGE_NAME, info.getPackageName());
        initialValues.put(TaskColumns.SIZE, info.getSize());
        initialValues.put(TaskColumns.SUPPORT_VERSION, info.getSupportVersion());

        // Show information
        initialValues.put(TaskColumns.TITLE, info.getTitle());
        initialValues.put(TaskColumns.SUB_TITLE, info.getSubTitle());
        initialValues.put(TaskColumns.TOTAL_REWARDS, info.getTotalRewards());
        initialValues.put(TaskColumns.ICON_URL, info.getIconUrl());
        // The path values are stored as given. getAppInfoData later prefixes
        // JiCommonUtils.getTaskImgPath(), so only a file name belongs in these columns.
        initialValues.put(TaskColumns.ICON_PATH, info.getIconPath());
        initialValues.put(TaskColumns.PIC_S_URL, info.getPicSUrl());
        initialValues.put(TaskColumns.PIC_S_PATH, info.getPicSPath());
        initialValues.put(TaskColumns.PIC_L_URL, info.getPicLUrl());
        initialValues.put(TaskColumns.PIC_L_PATH, info.getPicLPath());
        initialValues.put(TaskColumns.REWARD_DETAIL, info.getRewardDetail());
        initialValues.put(TaskColumns.INTRODUCTION, info.getIntroduction());
        initialValues.put(TaskColumns.EXPLANATION, info.getExplanation());

        // State
        initialValues.put(TaskColumns.RECEIVE_TIME, info.getReceiveTime());
        initialValues.put(TaskColumns.DOWNLOAD_STATE,
                info.getDownloadState());
        initialValues.put(TaskColumns.DOWNLOADED_TIME, info.getDownloadedTime());
        initialValues.put(TaskColumns.INSTALLED_TIME, info.getInstalledTime());

        // Runtime
        initialValues.put(TaskColumns.FIRST_RUNTIME, info.getFirstRuntime());

        // Reserve
        initialValues.put(TaskColumns.RESERVE_INT, info.getReserveInt());
        initialValues.put(TaskColumns.RESERVE_STR, info.getReserveStr());

        // Returns whatever JiContentResolver.insert gives back; per this method's contract that is
        // null on failure.
        return JiContentResolver.insert(context.getContentResolver(), CONTENT_URI, initialValues);
    }

    /**
     * Delete item by ID.
     *
     * @param context Context.
     * @param id      ID of the item to be deleted.
     * @return The number of rows deleted, if successful; -1 otherwise.
     */
    public static int deleteById(Context context, int id) {
        // Row IDs from INTEGER PRIMARY KEY start at 1, so 0 or a negative ID returns -1 without
        // querying. The selection is built as text, e.g. id 5 gives "_id=5".
        if (context == null || id <= 0) {
            return -1;
        }
        return JiContentResolver.delete(context.getContentResolver(), CONTENT_URI,
                TaskColumns._ID + "=" + id, null);
    }

    /**
     * Delete items by selection.
     *
     * @param context       Context.
     * @param where         Indicate a row in the database.
     * @param selectionArgs Arguments of selection.
     * @return The number of rows deleted, if successful; -1 otherwise.
     */
    public static int delete(Context context, String where, String[] selectionArgs) {
        // The where clause and its arguments pass straight to the provider unchanged.
        return context == null ? -1 : JiContentResolver.delete(context.getContentResolver(),
                CONTENT_URI, where, selectionArgs);
    }

    /**
     * Update items by selection.
     *
     * @param context       Context.
     * @param values        Values to be updated.
     * @param where         Indicate a row in the database.
     * @param selectionArgs Arguments of selection.
     * @return The number of rows updated, if successful; -1 otherwise.
     */
    public static int update(Context context, ContentValues values, String where,
                             String[] selectionArgs) {
        // Targets the whole table URI; only the selection limits which rows change.
        return context == null ? -1 : update(context, CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Update items by selection.
     *
     * @param context       Context.
     * @param values        Values to be updated.
     * @param uri           Uri of the item to be updated.
     * @param where         Indicate a row in the database.
     * @param selectionArgs Arguments of selection.
     * @return The number of rows updated, if successful; -1 otherwise.
     */
    public static int update(Context context, Uri uri, ContentValues values, String where,
                             String[] selectionArgs) {
        // Takes any URI, so a single-row URI built from CONTENT_ID_URI_BASE works here too.
        return (context == null || uri == null) ? -1 : JiContentResolver.update(
                context.getContentResolver(), uri, values, where, selectionArgs);
    }

    /**
     * Get an AppInfoData object from a given cursor.
     *
     * @param cursor Cursor of the queried item.
     * @return The AppInfo. NULL if the cursor is null.
     */
    private static JiAppInfoData getAppInfoData(Cursor cursor) {
        // Reads the row the cursor already points at and never moves it, so callers must position
        // the cursor first.
        if (cursor == null) {
            return null;
        } else {
            JiAppInfoData info = new JiAppInfoData();
            // UID and TYPE are not read back into the object.
            info.setId(cursor.getInt(cursor.getColumnIndex(TaskColumns._ID)));
            info.setAdId(cursor.getInt(cursor.getColumnIndex(TaskColumns.AD_ID)));
            info.setPriority(cursor.getInt(cursor.getColumnIndex(TaskColumns.PRIORITY)));

            // URL
            info.setGoUrl(cursor.getString(cursor.getColumnIndex(TaskColumns.GO_URL)));

            // Install details
            info.setPackageName(cursor.getString(cursor.getColumnIndex(TaskColumns.PACKAGE_NAME)));
            info.setSize(cursor.getLong(cursor.getColumnIndex(TaskColumns.SIZE)));
            info.setSupportVersion(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.SUPPORT_VERSION)));

            // Show information
            info.setTitle(cursor.getString(cursor.getColumnIndex(TaskColumns.TITLE)));
            info.setSubTitle(cursor.getString(cursor.getColumnIndex(TaskColumns.SUB_TITLE)));
            info.setTotalRewards(cursor.getFloat(cursor
                    .getColumnIndex(TaskColumns.TOTAL_REWARDS)));

            info.setIconUrl(cursor.getString(cursor.getColumnIndex(TaskColumns.ICON_URL)));
            String iconPath = cursor.getString(cursor.getColumnIndex(
                    TaskColumns.ICON_PATH));
            // A null or empty file name leaves the object's icon path unset rather than producing
            // a bare directory. For example, "a.png" becomes getTaskImgPath() + "/a.png".
            if (!TextUtils.isEmpty(iconPath)) {
                info.setIconPath(JiCommonUtils.getTaskImgPath() + File.separator + iconPath);
            }
            info.setPicSUrl(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.PIC_S_URL)));
            String picSPath = cursor.getString(cursor.getColumnIndex(
                    TaskColumns.PIC_S_PATH));
            if (!TextUtils.isEmpty(picSPath)) {
                info.setPicSPath(JiCommonUtils.getTaskImgPath() + File.separator + picSPath);
            }
            info.setPicLUrl(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.PIC_L_URL)));
            String picLPath = cursor.getString(cursor.getColumnIndex(
                    TaskColumns.PIC_L_PATH));
            if (!TextUtils.isEmpty(picLPath)) {
                info.setPicLPath(JiCommonUtils.getTaskImgPath() + File.separator + picLPath);
            }

            info.setRewardDetail(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.REWARD_DETAIL)));
            info.setIntroduction(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.INTRODUCTION)));
            info.setExplanation(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.EXPLANATION)));

            // Received info
            info.setReceiveTime(cursor.getLong(cursor
                    .getColumnIndex(TaskColumns.RECEIVE_TIME)));

            // Download state
            info.setDownloadState(cursor.getInt(cursor
                    .getColumnIndex(TaskColumns.DOWNLOAD_STATE)));

            // Downloaded info
            info.setDownloadedTime(cursor.getLong(cursor
                    .getColumnIndex(TaskColumns.DOWNLOADED_TIME)));

            // Installed info
            info.setInstalledTime(cursor.getLong(cursor
                    .getColumnIndex(TaskColumns.INSTALLED_TIME)));

            // Run info
            info.setFirstRuntime(cursor.getLong(cursor
                    .getColumnIndex(TaskColumns.FIRST_RUNTIME)));

            // Reserve info
            info.setReserveInt(cursor.getInt(cursor
                    .getColumnIndex(TaskColumns.RESERVE_INT)));
            info.setReserveStr(cursor.getString(cursor
                    .getColumnIndex(TaskColumns.RESERVE_STR)));

            return info;
        }
    }

    /**
     * Get an AppInfo by a URI.
     *
     * @param context Context.
     * @param uri     Uri of the queried item.
     * @return The AppInfo. NULL if failed or no such item.
     */
    public static JiAppInfoData getData(Context context, Uri uri) {
        // Only the first row of the result is used. The cursor is closed whether or not a row was
        // found.
        if (context != null && uri != null) {
            Cursor cursor = JiContentResolver.query(context.getContentResolver(), uri, null, null,
                    null, null);
            JiAppInfoData appInfo = null;
            if (cursor != null && cursor.moveToFirst()) {
                // Get an AppInfo data object
                appInfo = getAppInfoData(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            return appInfo;
        }
        return null;
    }

    /**
     * Get an AppInfo by Ad ID.
     *
     * @param context Context.
     * @param adId    Ad ID of the item to be queried.
     * @return The AppInfo. NULL if failed or no such item.
     */
    public static JiAppInfoData getData(Context context, int adId) {
        // An ad ID of 0 is accepted here. The selection reads "ad_id=12" for 12, and when several
        // rows share that ID the first in the provider's default order is returned.
        if (context != null && adId >= 0) {
            Cursor cursor = JiContentResolver.query(context.getContentResolver(), CONTENT_URI,
                    null, TaskColumns.AD_ID + "=" + adId,
                    null, null);
            JiAppInfoData appInfo = null;
            if (cursor != null && cursor.moveToFirst()) {
                // Get an AppInfoData object
                appInfo = getAppInfoData(cursor);
            }

            if (cursor != null) {
                cursor.close();
            }
            return appInfo;
        }
        return null;
    }

    /**
     * Get AppInfo by a selection.
     *
     * @param context       Context.
     * @param selection     Indicate the row in the database.
     * @param selectionArgs Arguments of the selection.
     * @param sortOrder     A filter declaring how to sort the cursor's rows.
     * @return An array list of AppInfo data objects.
     */
    public static ArrayList<JiAppInfoData> getData(Context context, String selection,
                                                                 String[] selectionArgs,
                                                                 String sortOrder) {
        // Returns null, not an empty list, when the context is null or no row matches.
        if (context != null) {
            Cursor cursor = JiContentResolver.query(context.getContentResolver(), CONTENT_URI,
                    null, selection, selectionArgs, sortOrder);
            ArrayList<JiAppInfoData> appInfoList = null;
            JiAppInfoData appInfo;
            if (cursor != null && cursor.moveToFirst()) {
                appInfoList = new ArrayList<>();
                // do-while because moveToFirst already sits on the first row; each pass reads one
                // row before advancing.
                do {
                    // Get an AppInfoData object
                    appInfo = getAppInfoData(cursor);
                    appInfoList.add(appInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return appInfoList;
        }
        return null;
    }

}
