/*
 * Reads a three-level address hierarchy (provinces, the cities of a province and the zones of a
 * city) from a SQLite database file given by the caller. Each method opens the file, runs one raw
 * query, copies each row into a new list, and closes the cursor and database in finally, so no
 * connection is held between calls. On an exception the error is logged and the rows read so far
 * are returned, which is an empty list when the query itself fails.
 */
package com.ralvarix.jilocker.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvarix.jilocker.data.JiCityData;
import com.ralvarix.jilocker.data.JiProvinceData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作全国地址信息数据表
 *
 */
public class JiChinaAddrDBUtil {
    /**
     * 查询全国省市   ProSort=>省分类码,ProName=>省名
     *
     * @return
     */
    public static List<JiProvinceData> getProvince(File file) {
        // Every T_Province row is read with no filter or ORDER BY, so the list keeps whatever
        // order SQLite returns.
        String sql = "select ProSort " +
                ",ProName from T_Province ";
        SQLiteDatabase db = null;
        Cursor c = null;
        List<JiProvinceData> provinceDatas = new ArrayList<>();

        try {
            // openOrCreateDatabase creates an empty database if the file is missing; the query
            // then fails because the table is absent, and an empty list is returned.
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                JiProvinceData provice = new JiProvinceData();
                // Column indexes are looked up by name on each row, and both values are read as
                // strings.
                String proSort = c.getString(c.getColumnIndex("ProSort"));
                String proName = c.getString(c.getColumnIndex("ProName"));
                provice.setProName(proName);
                provice.setProSort(proSort);
                provinceDatas.add(provice);
            }
        } catch (Exception e) {
            Log.d("WineStock", "getProvince:" + e.getMessage());
            return provinceDatas;
        } finally {
            // The cursor is closed before the database that owns it.
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return provinceDatas;
    }

    /**
     * 查询某省全部城市   CitySort=>城市分类码,CityName=>城市名
     *
     * @param id
     * @return
     */
    public static List<JiCityData> getCityByPid(int id, File file) {
        // The int id is appended directly to the SQL; an id with no matching ProID rows yields an
        // empty list.
        String sql = "select CitySort," +
                "CityName  from T_City where ProID= " + id;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<JiCityData> cityDatas = new ArrayList<>();

        try {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            c = db.rawQuery(sql, null);

            while (c.moveToNext()) {
                JiCityData city = new JiCityData();
                String citySort = c.getString(c.getColumnIndex("CitySort"));
                String cityName = c.getString(c.getColumnIndex("CityName"));
                city.setCitySort(citySort);
                city.setCityName(cityName);
                cityDatas.add(city);
            }

        } catch (Exception e) {
            Log.d("WineStock", "getCityByPid:" + e.getMessage());
            return cityDatas;
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return cityDatas;
    }

    /**
     * 查询某地区全部地区名
     *
     * @param id
     * @return
     */
    public static List<String> getAreaByPid(int id, File file) {
        // Only zone names are returned, as plain strings without ids.
        String sql = "select ZoneName  from T_Zone where CityID= " + id;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<String> areaDatas = new ArrayList<>();
        Map<String, String> area = new HashMap<>();

        try {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                // A NULL ZoneName is added to the list as a null entry.
                String zoomName = c.getString(c.getColumnIndex("ZoneName"));
                areaDatas.add(zoomName);
            }

        } catch (Exception e) {
            Log.d("WineStock", "getAreaByPid:" + e.getMessage());
            return areaDatas;
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return areaDatas;

    }
}
