/*
 * Exposes the download task table through the shared table provider: the constructor passes the
 * task authority, table, MIME types and default sort order, and createOpenHelper supplies the
 * database.
 */
package com.ralvarix.jilocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Download tasks (authority com.ralvarix.jilocker.provider.task).
 */
public class JiTaskProvider extends JiTableProvider {

    public JiTaskProvider() {
        super(JiTask.AUTHORITY, JiTask.TABLE_NAME, JiTask.CONTENT_TYPE, JiTask.CONTENT_ITEM_TYPE,
                JiTask.DEFAULT_SORT_ORDER);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return new JiTaskDatabaseHelper(context);
    }
}
