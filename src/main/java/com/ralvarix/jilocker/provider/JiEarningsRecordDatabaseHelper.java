/*
 * Creates and opens the SQLite file holding the earnings_record table, with table and column names
 * taken from JiEarningsRecord so schema and contract use the same strings. Building the helper
 * opens the database at once, so onCreate runs at that moment if the file does not exist yet.
 */
package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class JiEarningsRecordDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = JiEarningsRecordDatabaseHelper.class.getSimpleName();
    /**
     * With TABLE_NAME "earnings_record" the file is earnings_record.db3, one table per file.
     */
    private static final String DATABASE_NAME = JiEarningsRecord.TABLE_NAME + ".db3";
    private static final int DATABASE_VERSION = 1;

    public JiEarningsRecordDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Opening here does disk work on the constructing thread; write-ahead logging then
            // lets reads run while a write is in progress.
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEarningsRecordDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createEarningsRecordDatabase(SQLiteDatabase db) {
        // Under SQLite's type rules LONG gives timestamp NUMERIC affinity and FLOAT gives money
        // REAL affinity; _id INTEGER PRIMARY KEY aliases the rowid, so a row inserted without _id
        // gets the next free one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + JiEarningsRecord.TABLE_NAME + " ("
                + JiEarningsRecord.EarningsRecordColumns._ID + " INTEGER PRIMARY KEY, "
                + JiEarningsRecord.EarningsRecordColumns.AD_ID + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.UID + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.MID + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.MONEY + " FLOAT, "
                + JiEarningsRecord.EarningsRecordColumns.TYPE + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.SUB_TYPE + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.TIMESTAMP + " LONG, "
                + JiEarningsRecord.EarningsRecordColumns.PRIORITY + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.RESERVE_INT + " INTEGER, "
                + JiEarningsRecord.EarningsRecordColumns.RESERVE_STR + " TEXT);");
    }
}
