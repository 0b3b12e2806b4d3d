package com.ralvarix.jilocker.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralvarix.jilocker.provider.JiEarningsRecord.EarningsRecordColumns;

import java.util.ArrayList;

/**
 * One earnings record (an unlock, an opened ad, a share, a task). Records that could not be
 * uploaded are kept in the earnings_record table until a later upload succeeds; the row id is
 * sent as msgid, and the server's reply names the row to delete.
 */
public class JiEarningsRecordData {

    /**
     * Row _id; 0 for a record not stored yet.
     */
    private int id;
    private int adId;
    private int uid;
    private int mid;
    private float money;
    private int type;
    private int subType;
    private long timestamp;
    /**
     * Only in memory: set by the upload, read by the screens that get the record as an event.
     */
    private boolean uploadSuccess;

    public int getId() {
        return id;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    @Override
    public String toString() {
        return "JiEarningsRecordData{id=" + id + ", adId=" + adId + ", uid=" + uid + ", mid=" + mid
                + ", money=" + money + ", type=" + type + ", subType=" + subType
                + ", timestamp=" + timestamp + ", uploadSuccess=" + uploadSuccess + "}";
    }

    /**
     * Stores a record for a later upload.
     *
     * @return Uri of the new row, NULL if failed.
     */
    public static Uri insert(Context context, JiEarningsRecordData data) {
        if (context == null || data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(EarningsRecordColumns.AD_ID, data.adId);
        values.put(EarningsRecordColumns.UID, data.uid);
        values.put(EarningsRecordColumns.MID, data.mid);
        values.put(EarningsRecordColumns.MONEY, data.money);
        values.put(EarningsRecordColumns.TYPE, data.type);
        values.put(EarningsRecordColumns.SUB_TYPE, data.subType);
        values.put(EarningsRecordColumns.TIMESTAMP, data.timestamp);
        return JiContentResolver.insert(context.getContentResolver(), JiEarningsRecord.CONTENT_URI,
                values);
    }

    /**
     * @return The number of rows deleted; -1 for a bad argument.
     */
    public static int deleteById(Context context, int id) {
        if (context == null || id <= 0) {
            return -1;
        }
        return JiContentResolver.delete(context.getContentResolver(), JiEarningsRecord.CONTENT_URI,
                EarningsRecordColumns._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * All stored records, oldest first.
     *
     * @return NULL if failed or none.
     */
    public static ArrayList<JiEarningsRecordData> getAllData(Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = JiContentResolver.query(context.getContentResolver(),
                JiEarningsRecord.CONTENT_URI, null, null, null, JiEarningsRecord.DEFAULT_SORT_ORDER);
        ArrayList<JiEarningsRecordData> list = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    JiEarningsRecordData data = new JiEarningsRecordData();
                    data.id = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns._ID));
                    data.adId = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns.AD_ID));
                    data.uid = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns.UID));
                    data.mid = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns.MID));
                    data.money = cursor.getFloat(cursor.getColumnIndex(EarningsRecordColumns.MONEY));
                    data.type = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns.TYPE));
                    data.subType = cursor.getInt(cursor.getColumnIndex(EarningsRecordColumns.SUB_TYPE));
                    data.timestamp = cursor.getLong(cursor.getColumnIndex(EarningsRecordColumns.TIMESTAMP));
                    list.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }
}
