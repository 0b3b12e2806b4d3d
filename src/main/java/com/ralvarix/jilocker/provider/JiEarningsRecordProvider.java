package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Earnings records waiting for upload (authority com.ralvarix.jilocker.provider.earningsrecord).
 */
public class JiEarningsRecordProvider extends JiTableProvider {

    public JiEarningsRecordProvider() {
        super(JiEarningsRecord.AUTHORITY, JiEarningsRecord.TABLE_NAME, JiEarningsRecord.CONTENT_TYPE,
                JiEarningsRecord.CONTENT_ITEM_TYPE, JiEarningsRecord.DEFAULT_SORT_ORDER);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return new JiEarningsRecordDatabaseHelper(context);
    }
}
