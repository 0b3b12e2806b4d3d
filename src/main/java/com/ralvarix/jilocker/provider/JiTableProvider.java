package com.ralvarix.jilocker.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider over one table in its own database file, answering "table" and "table/#" under its
 * authority, as JiAdvertiseProvider does for the ads. JiEarningsRecordProvider, JiTaskProvider and
 * JiProfilesAddrProvider differ only in their table.
 */
public abstract class JiTableProvider extends ContentProvider {

    private static final int NAME = 1;
    private static final int NAME_ID = 2;

    private final String mTable;
    private final String mDirType;
    private final String mItemType;
    private final String mDefaultSortOrder;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper;

    protected JiTableProvider(String authority, String table, String dirType, String itemType,
                              String defaultSortOrder) {
        mTable = table;
        mDirType = dirType;
        mItemType = itemType;
        mDefaultSortOrder = defaultSortOrder;
        mUriMatcher.addURI(authority, table, NAME);
        mUriMatcher.addURI(authority, table + "/#", NAME_ID);
    }

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    @Override
    public boolean onCreate() {
        mOpenHelper = createOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case NAME:
                return mDirType;
            case NAME_ID:
                return mItemType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) != NAME) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // "_id" lets an empty insert through: SQLite then picks the row id.
        long rowId = db.insert(mTable, "_id", values);
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case NAME:
                count = db.delete(mTable, where, whereArgs);
                break;
            case NAME_ID:
                count = db.delete(mTable, idWhere(where), idArgs(uri, whereArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case NAME:
                count = db.update(mTable, values, where, whereArgs);
                break;
            case NAME_ID:
                count = db.update(mTable, values, idWhere(where), idArgs(uri, whereArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(mTable);
        switch (mUriMatcher.match(uri)) {
            case NAME:
                break;
            case NAME_ID:
                where = idWhere(where);
                whereArgs = idArgs(uri, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy = TextUtils.isEmpty(sortOrder) ? mDefaultSortOrder : sortOrder;
        Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, where, whereArgs,
                null, null, orderBy);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * The row id goes first as a parameter, so it binds to the first "?".
     */
    private static String idWhere(String where) {
        return TextUtils.isEmpty(where) ? "_id=?" : "_id=? AND (" + where + ")";
    }

    private static String[] idArgs(Uri uri, String[] whereArgs) {
        int n = whereArgs == null ? 0 : whereArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(whereArgs, 0, args, 1, n);
        }
        return args;
    }
}
