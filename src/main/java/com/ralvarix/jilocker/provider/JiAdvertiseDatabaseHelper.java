package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class JiAdvertiseDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = JiAdvertiseDatabaseHelper.class.getSimpleName();
    /**
     * Each table lives in its own file, here "locker_ad_info.db3".
     */
    private static final String DATABASE_NAME = JiAdvertise.TABLE_NAME + ".db3";
    private static final int DATABASE_VERSION = 1;

    public JiAdvertiseDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAdInfoDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createAdInfoDatabase(SQLiteDatabase db) {
        // The columns JiAdvertiseProvider maps and defaults. The *_path columns hold file names
        // only; JiAdvertise prefixes the ad image folder when it reads them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + JiAdvertise.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "ad_id INTEGER, "
                + "uid INTEGER, "
                + "ad_type INTEGER, "
                + "reward_type INTEGER, "
                + "share_type INTEGER, "
                + "priority INTEGER, "
                + "go_url TEXT, "
                + "pkg_name TEXT, "
                + "size LONG, "
                + "sp_ver TEXT, "
                + "title TEXT, "
                + "sub_title TEXT, "
                + "total_rewards FLOAT, "
                + "icon_url TEXT, "
                + "icon_path TEXT, "
                + "pic_s_url TEXT, "
                + "pic_s_path TEXT, "
                + "pic_l_url TEXT, "
                + "pic_l_path TEXT, "
                + "reward_detail TEXT, "
                + "introduction TEXT, "
                + "explanation TEXT, "
                + "rcv_time LONG, "
                + "is_ready INTEGER, "
                + "is_show INTEGER, "
                + "order_no INTEGER, "
                + "pic_ver INTEGER, "
                + "reserve_int INTEGER, "
                + "reserve_str TEXT);");
    }
}
