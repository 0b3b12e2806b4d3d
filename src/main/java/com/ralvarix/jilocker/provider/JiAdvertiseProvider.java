/*
 * Exposes the SQLite table locker_ad_info, holding advertisement records, through Android's
 * content provider interface under one authority. A static UriMatcher sorts each URI into either
 * the whole-table form or the single-row form ending in a numeric id, and each operation branches
 * on that result, rejecting unmatched URIs with IllegalArgumentException. onCreate builds the
 * database helper that insert, delete, update and query all open, so it has to run before them.
 * Inserts fill absent columns with defaults, queries sort newest rcv_time first unless told
 * otherwise, and each write notifies the content resolver so cursors registered by query can
 * refresh.
 */
package com.ralvarix.jilocker.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * AD表呈现
 * 
 */
public class JiAdvertiseProvider extends ContentProvider {

    /**
     * Simple class name, kept as a tag string for this provider.
     */
    public static final String TAG = JiAdvertiseProvider.class.getSimpleName();

    //AD表UriMatcher
    private static final int NAME = 1;
    private static final int NAME_ID = 2;

    /**
     * Shared by getType, insert, delete, update and query; it is filled once in the static block
     * and only read afterwards.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Identity mapping from each allowed column name to itself; SQLiteQueryBuilder uses it to
     * check the projection a caller requests.
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * 创建和初始化URI匹配器。
     */
    static {

        //创建和初始化URI匹配器。
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.ralvarix.jilocker.provider.appinfo", "locker_ad_info", NAME);
        // The "#" wildcard matches only a numeric segment, so locker_ad_info/5 maps to NAME_ID
        // while locker_ad_info/abc matches nothing.
        sUriMatcher.addURI("com.ralvarix.jilocker.provider.appinfo", "locker_ad_info/#", NAME_ID);

        //创建并初始化投影图。
        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("ad_id", "ad_id");
        sProjectionMap.put("uid", "uid");
        sProjectionMap.put("ad_type", "ad_type");
        sProjectionMap.put("reward_type", "reward_type");
        sProjectionMap.put("share_type", "share_type");
        sProjectionMap.put("priority", "priority");
        sProjectionMap.put("go_url", "go_url");
        sProjectionMap.put("pkg_name", "pkg_name");
        sProjectionMap.put("size", "size");
        sProjectionMap.put("sp_ver", "sp_ver");
        sProjectionMap.put("title", "title");
        sProjectionMap.put("sub_title", "sub_title");
        sProjectionMap.put("total_rewards", "total_rewards");
        sProjectionMap.put("icon_url", "icon_url");
        sProjectionMap.put("icon_path", "icon_path");
        sProjectionMap.put("pic_s_url", "pic_s_url");
        sProjectionMap.put("pic_s_path", "pic_s_path");
        sProjectionMap.put("pic_l_url", "pic_l_url");
        sProjectionMap.put("pic_l_path", "pic_l_path");
        sProjectionMap.put("reward_detail", "reward_detail");
        sProjectionMap.put("introduction", "introduction");
        sProjectionMap.put("explanation", "explanation");
        sProjectionMap.put("rcv_time", "rcv_time");
        sProjectionMap.put("is_ready", "is_ready");
        sProjectionMap.put("reserve_int", "reserve_int");
        sProjectionMap.put("reserve_str", "reserve_str");
        sProjectionMap.put("is_show", "is_show");
        sProjectionMap.put("order_no", "order_no");
        sProjectionMap.put("pic_ver", "pic_ver");
    }

    /**
     * Assigned in onCreate; each data operation asks it for a readable or writable database on
     * every call instead of holding one open.
     */
    private JiAdvertiseDatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new JiAdvertiseDatabaseHelper(getContext());
        // Returning true reports that the provider loaded; the helper is only constructed here and
        // does not open the database yet.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Dir type for the whole table and item type for a single id, matching the two patterns
        // registered in the static block.
        switch (sUriMatcher.match(uri)) {
            case NAME:
                return "vnd.android.cursor.dir/vnd.ralvarix.jilocker.appinfo";
            case NAME_ID:
                return "vnd.android.cursor.item/vnd.ralvarix.jilocker.appinfo";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        //插入数据表
        ContentValues values;
        // Only the whole-table URI is accepted; an insert aimed at an id URI such as
        // locker_ad_info/5 is rejected.
        if (sUriMatcher.match(uri) != NAME) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (initialValues != null) {
            // Works on a copy so the defaults added below never change the caller's ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Each column the caller did not supply gets a default: 0 for numeric columns, "" for text
        // and 0.0f for total_rewards; supplied keys are kept as given, including explicit nulls.
        if (!values.containsKey("ad_id")) {
            values.put("ad_id", 0);
        }
        if (!values.containsKey("uid")) {
            values.put("uid", 0);
        }
        if (!values.containsKey("ad_type")) {
            values.put("ad_type", 0);
        }
        if (!values.containsKey("reward_type")) {
            values.put("reward_type", 0);
        }
        if (!values.containsKey("share_type")) {
            values.put("share_type", 0);
        }
        if (!values.containsKey("priority")) {
            values.put("priority", 0);
        }
        if (!values.containsKey("go_url")) {
            values.put("go_url", "");

        }
        if (!values.containsKey("pkg_name")) {
            values.put("pkg_name", "");
        }
        if (!values.containsKey("size")) {
            values.put("size", 0);
        }
        if (!values.containsKey("sp_ver")) {
            values.put("sp_ver", "");
        }
        if (!values.containsKey("title")) {
            values.put("title", "");
        }
        if (!values.containsKey("sub_title")) {
            values.put("sub_title", "");
        }
        if (!values.containsKey("total_rewards")) {
            values.put("total_rewards", 0.0f);
        }
        if (!values.containsKey("icon_url")) {
            values.put("icon_url", "");
        }
        if (!values.containsKey("icon_path")) {
            values.put("icon_path", "");
        }
        if (!values.containsKey("pic_s_url")) {
            values.put("pic_s_url", "");
        }
        if (!values.containsKey("pic_s_path")) {
            values.put("pic_s_path", "");
        }
        if (!values.containsKey("pic_l_url")) {
            values.put("pic_l_url", "");
        }
        if (!values.containsKey("pic_l_path")) {
            values.put("pic_l_path", "");
        }
        if (!values.containsKey("reward_detail")) {
            values.put("reward_detail", "");
        }
        if (!values.containsKey("introduction")) {
            values.put("introduction", "");
        }
        if (!values.containsKey("explanation")) {
            values.put("explanation", "");
        }
        if (!values.containsKey("rcv_time")) {
            values.put("rcv_time", 0);
        }
        if (!values.containsKey("is_ready")) {
            values.put("is_ready", 0);
        }
        if (!values.containsKey("is_show")) {
            values.put("is_show", 0);
        }
        if (!values.containsKey("reserve_int")) {
            values.put("reserve_int", 0);
        }
        if (!values.containsKey("reserve_str")) {
            values.put("reserve_str", "");
        }

        if (!values.containsKey("order_no")) {
            values.put("order_no", 0);
        }

        if (!values.containsKey("pic_ver")) {
            values.put("pic_ver", 0);
        }

        //把一个新的记录插入数据库
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long rowId = db.insert("locker_ad_info", "go_url", values);

        //如果新记录插入成功，返回一个记录的URL
        if (rowId > 0) {
            // Builds the new row's URI by appending the id, e.g. row 12 becomes the id base with
            // /12; observers of that item URI are notified, not the caller's table URI.
            Uri locationUri = ContentUris.withAppendedId(JiAdvertise.CONTENT_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(locationUri, null);
            return locationUri;
        }

        //如果新记录插入失败，抛出一个异常
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        //删除数据表中的记录
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (sUriMatcher.match(uri)) {

            //删除所有记录
            case NAME:
                // With where left null every row in the table is removed and the count of removed
                // rows is returned.
                count = db.delete("locker_ad_info", where, whereArgs);
                break;

            //删除指定ID的记录
            case NAME_ID:
                // Path segment 1 is the id; for locker_ad_info/5 the segments are locker_ad_info
                // and 5, giving "_id = 5".
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    // A caller's extra condition is joined with AND, so for the id URI only that
                    // row can match; whereArgs are bound to the placeholders in that extra part.
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete("locker_ad_info", finalWhere, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers of the URI as given, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        //更新数据表中的记录
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (sUriMatcher.match(uri)) {

            //更新所有记录
            case NAME:
                // A null where applies values to every row in the table.
                count = db.update("locker_ad_info", values, where, whereArgs);
                break;
            //指定IDのみの更新
            case NAME_ID:
                // Same id extraction as delete: locker_ad_info/7 yields "_id = 7" before any
                // caller condition is ANDed on.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.update("locker_ad_info", values, finalWhere, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the passed URI are told of the change whether or not any row was updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {

        //获取数据表中的一行记录（或整行符合条件的记录）
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("locker_ad_info");

        switch (sUriMatcher.match(uri)) {

            //获取所有记录
            case NAME:
                // With the map set, a projection naming a column outside it makes the builder
                // throw IllegalArgumentException, and a null projection selects the mapped
                // columns.
                qb.setProjectionMap(sProjectionMap);
                break;

            //获取指定IDのみ
            case NAME_ID:
                qb.setProjectionMap(sProjectionMap);
                // appendWhere adds the id filter to the builder, which combines it with the
                // caller's where using AND when it builds the query.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        //如果没有给定排序方式，那么使用默认排序。
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Empty or null sortOrder falls back to rcv_time descending, so the most recently
            // received records come first.
            orderBy = "rcv_time DESC";
        } else {
            orderBy = sortOrder;
        }

        //使用查询生成器获取游标
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,            //要查询的数据库
                projection,    //要投影的列
                where,         //WHERE子句中的语句
                whereArgs,     //WHERE子句参数
                null,          //不要按行分组
                null,          //不要用HAVING子句过滤一行
                orderBy);      //排序顺序

        //告诉游标在什么地方注册，当需要时能更新。
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor is registered on the queried URI, so notifyChange calls from delete and
        // update on the same URI can trigger its refresh.
        return c;
    }
}
