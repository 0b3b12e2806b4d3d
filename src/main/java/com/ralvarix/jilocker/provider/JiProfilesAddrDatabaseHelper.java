/*
 * Creates and opens profiles_addr.db3, holding the single profiles_addr table of saved delivery
 * addresses, with column names from JiProfilesAddr.ProfilesAddrColumns. Building the helper opens
 * the database straight away, so onCreate runs then if the file is new, and write-ahead logging is
 * switched on from API 11.
 */
package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class JiProfilesAddrDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = JiProfilesAddrDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = JiProfilesAddr.TABLE_NAME + ".db3";
    private static final int DATABASE_VERSION = 1;

    public JiProfilesAddrDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createProfilesAddrDatabase(db);
    }

    /**
     * Makes no schema change when a file with a lower stored version is opened, so a column added
     * to ProfilesAddrColumns reaches only files created later through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createProfilesAddrDatabase(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched; priority is INTEGER so the descending
        // DEFAULT_SORT_ORDER in JiProfilesAddr orders it numerically, and all address parts are
        // TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + JiProfilesAddr.TABLE_NAME + " ("
                + JiProfilesAddr.ProfilesAddrColumns._ID + " INTEGER PRIMARY KEY, "
                + JiProfilesAddr.ProfilesAddrColumns.SID + " INTEGER, "
                + JiProfilesAddr.ProfilesAddrColumns.UID + " INTEGER, "
                + JiProfilesAddr.ProfilesAddrColumns.PRIORITY + " INTEGER, "
                + JiProfilesAddr.ProfilesAddrColumns.TIMESTAMP + " LONG, "
                + JiProfilesAddr.ProfilesAddrColumns.NAME + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.PHONE_NUM + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.POSTCODE + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.REGION + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.DETAIL_ADDR + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.REMARK + " TEXT, "
                + JiProfilesAddr.ProfilesAddrColumns.RESERVE_INT + " INTEGER, "
                + JiProfilesAddr.ProfilesAddrColumns.RESERVE_STR + " TEXT);");
    }
}
