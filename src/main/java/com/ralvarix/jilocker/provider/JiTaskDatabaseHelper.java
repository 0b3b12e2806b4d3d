/*
 * Creates and opens task.db3, the SQLite file holding the task table. Column names come from
 * JiTask.TaskColumns, the same names JiTask uses to fill ContentValues on insert and to read each
 * cursor row back into a JiAppInfoData. Building the helper opens the database straight away, so
 * onCreate runs at that moment if the file is new.
 */
package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class JiTaskDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = JiTaskDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = JiTask.TABLE_NAME + ".db3";
    private static final int DATABASE_VERSION = 1;

    public JiTaskDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Write-ahead logging, on API 11 and above, lets queries run while a write is in
            // progress.
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppInfoDatabase(db);
    }

    /**
     * Makes no schema change when an older stored version is opened, so a column added to
     * TaskColumns reaches only files created later through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createAppInfoDatabase(SQLiteDatabase db) {
        // icon_path, pic_s_path and pic_l_path hold bare file names: JiTask's cursor reader
        // prefixes JiCommonUtils.getTaskImgPath() and File.separator, so "a.png" becomes that
        // directory plus "/a.png", and an empty name is left unset. size and the time columns are
        // LONG, which SQLite gives NUMERIC affinity, and total_rewards FLOAT gets REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + JiTask.TABLE_NAME + " ("
                + JiTask.TaskColumns._ID + " INTEGER PRIMARY KEY, "
                + JiTask.TaskColumns.AD_ID + " INTEGER, "
                + JiTask.TaskColumns.UID + " INTEGER, "
                + JiTask.TaskColumns.TYPE + " INTEGER, "
                + JiTask.TaskColumns.PRIORITY + " INTEGER, "
                + JiTask.TaskColumns.GO_URL + " TEXT, "
                + JiTask.TaskColumns.PACKAGE_NAME + " TEXT, "
                + JiTask.TaskColumns.SIZE + " LONG, "
                + JiTask.TaskColumns.SUPPORT_VERSION + " TEXT, "
                + JiTask.TaskColumns.TITLE + " TEXT, "
                + JiTask.TaskColumns.SUB_TITLE + " TEXT, "
                + JiTask.TaskColumns.TOTAL_REWARDS + " FLOAT, "
                + JiTask.TaskColumns.ICON_URL + " TEXT, "
                + JiTask.TaskColumns.ICON_PATH + " TEXT, "
                + JiTask.TaskColumns.PIC_S_URL + " TEXT, "
                + JiTask.TaskColumns.PIC_S_PATH + " TEXT, "
                + JiTask.TaskColumns.PIC_L_URL + " TEXT, "
                + JiTask.TaskColumns.PIC_L_PATH + " TEXT, "
                + JiTask.TaskColumns.REWARD_DETAIL + " TEXT, "
                + JiTask.TaskColumns.INTRODUCTION + " TEXT, "
                + JiTask.TaskColumns.EXPLANATION + " TEXT, "
                + JiTask.TaskColumns.RECEIVE_TIME + " LONG, "
                + JiTask.TaskColumns.DOWNLOAD_STATE + " INTEGER, "
                + JiTask.TaskColumns.DOWNLOADED_TIME + " LONG, "
                + JiTask.TaskColumns.INSTALLED_TIME + " LONG, "
                + JiTask.TaskColumns.FIRST_RUNTIME + " LONG, "
                + JiTask.TaskColumns.RESERVE_INT + " INTEGER, "
                + JiTask.TaskColumns.RESERVE_STR + " TEXT);");
    }

}
