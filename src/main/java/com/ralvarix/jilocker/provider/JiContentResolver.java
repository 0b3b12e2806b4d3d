/*
 * Wraps ContentResolver insert, delete, update and query so that neither a null resolver nor a
 * thrown exception reaches the caller. Exceptions are logged through JiLog and a fallback is
 * returned instead. Callers see null from insert and query and 0 from delete and update, whether
 * the call failed or simply matched nothing.
 */
package com.ralvarix.jilocker.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralvarix.jilocker.utils.JiLog;

public class JiContentResolver {

    public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values) {
        Uri ret = null;
        if (null != resolver) {
            try {
                ret = resolver.insert(uri, values);
            } catch (Exception e) {
                JiLog.printExceptionStackTrace(e);
            }
        }
        return ret;
    }

    public static int delete(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        if (null != resolver) {
            try {
                ret = resolver.delete(uri, selection, selectionArgs);
            } catch (Exception e) {
                JiLog.printExceptionStackTrace(e);
            }
        }
        return ret;
    }

    public static int update(ContentResolver resolver, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int ret = 0;
        if (null != resolver) {
            try {
                ret = resolver.update(uri, values, where, selectionArgs);
            } catch (Exception e) {
                JiLog.printExceptionStackTrace(e);
            }
        }
        return ret;
    }

    /**
     * A non-null cursor belongs to the caller, who must close it; null can mean no resolver, a
     * caught exception, or the provider itself returning null.
     */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (null == resolver) {
            return null;
        }
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
            cursor = null;
        }
        return cursor;
    }
}
