package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's delivery addresses (authority com.ralvarix.jilocker.provider.profilesaddr).
 */
public class JiProfilesAddrProvider extends JiTableProvider {

    public JiProfilesAddrProvider() {
        super(JiProfilesAddr.AUTHORITY, JiProfilesAddr.TABLE_NAME, JiProfilesAddr.CONTENT_TYPE,
                JiProfilesAddr.CONTENT_ITEM_TYPE, JiProfilesAddr.DEFAULT_SORT_ORDER);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return new JiProfilesAddrDatabaseHelper(context);
    }
}
