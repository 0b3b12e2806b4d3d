/*
 * Keeps an in-memory list of ad records read from the ad content provider, asks a remote server
 * for ad changes, stores the answer, and downloads each ad's images until its row can be marked
 * ready and shown. asyncAdReq posts the current cache's ad ids and priorities. A worker thread
 * then runs analyzeAdRsp on the response: it hides deleted ads, updates known ones, inserts new
 * rows and, for each inserted row, starts JiCoreService with the row's URI. In asyncAdImgReq, the
 * download callbacks pass through modifyDbOrCache, which stores file names and, once the required
 * images exist, sets is_ready and is_show and appends the record to the cache. getCacheList
 * rebuilds the cache from the database or a placeholder and hands out a clone, while checkData
 * prunes rows and files and re-requests images for rows not yet ready.
 */
package com.ralvarix.jilocker.request;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.provider.JiAdvertise;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertise API
 */
public class JiAdvertiseApi {
    public static final String TAG = JiAdvertiseApi.class.getSimpleName();
    /**
     * Gates the "TST" diagnostic logs in this class; response and request logging is gated
     * separately by JiConsts.DEBUG.
     */
    public static boolean DEBUG = false;
    /**
     * Row limit passed to getShowData when filling the cache and to getNotReadyData in checkData.
     */
    public static final int AD_CACHE_SIZE = 8;
    /** 刷新时间 */
    public static final int AD_REQ_EFFECTIVE_TIME = 30 * 60 * 1000;

    /**
     * Static, and assigned from the application context when the singleton is built; every
     * provider call and service start here uses it.
     */
    private static Context mContext;
    private static JiAdvertiseApi mInstance = null;

    /**
     * Ads currently treated as live, in the order they were added; it is cleared and refilled by
     * getCacheList, appended to by modifyCacheOrDb, and shrunk by delArr handling and
     * checkCacheSize, which removes from the front.
     */
    private ArrayList<JiAppInfoData> mCacheList = new ArrayList<JiAppInfoData>();
    /**
     * Snapshot last returned by getCacheList; deleteDbAndFileNotInCache consults it so rows a
     * caller may still be holding are not deleted.
     */
    private ArrayList<JiAppInfoData> mCacheCloneList = new ArrayList<JiAppInfoData>();

    private JiAdvertiseApi() {
        mContext = JiApplication.getAppContext();
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce a single
     * instance and a single cache list.
     */
    public static synchronized JiAdvertiseApi getInstance() {
        if (mInstance == null) mInstance = new JiAdvertiseApi();

        return mInstance;
    }

    /**
     * 获得一条默认的Advertise
     * 
     * @return
     */
    private JiAppInfoData getDefaultAppInfodata() {
        // Placeholder record whose adId -1 is how checkCacheSize and the delArr loop in
        // analyzeAdRsp recognise it. Its large-picture path is the fixed string "DEFAULT" rather
        // than a downloaded file name.
        JiAppInfoData data = new JiAppInfoData();
        data.setAdId(-1);
        data.setAdType(2);
        data.setRewardType(2);
        data.setGoUrl("http://t.cn/R25UjEz");
        data.setPicLPath("DEFAULT");
        return data;
    }

    /**
     * 获得当前广告缓存列表，使用mCacheCloneList解决一次查询，多次返回，返回的数据还是同一个的问题
     * 
     * @return
     */
    public synchronized ArrayList<JiAppInfoData> getCacheList() {
        // Each call discards whatever the list held, including entries added by modifyCacheOrDb
        // since the last call, and reloads the database's current view.
        if (mCacheList != null) {
            mCacheList.clear();

            // When this flag is set, only the placeholder is offered and the database is not read
            // at all.
            if (JiConsts.IS_HIDE_JJC) {
                mCacheList.add(getDefaultAppInfodata());
            } else {
                getAdDataFromDb();
            }
        }

        synchronized (mCacheList) {
            // ArrayList.clone is shallow: each caller gets its own list object that later clear or
            // add calls on mCacheList do not change, but the records inside are shared.
            mCacheCloneList = (ArrayList<JiAppInfoData>) mCacheList.clone();
        }

        return mCacheCloneList;
    }

    /**
     * Returns at once for null; otherwise the only effect is a debug log line with the row id and
     * ad id.
     */
    private void deleteLinkedFile(JiAppInfoData tmpData) {
        if (tmpData == null) return;

        if (DEBUG) JiLog.error(TAG, "TST del: id=" + tmpData.getId() + ", adId=" + tmpData.getAdId());
    }

    private int deleteLinkedFile(ArrayList<JiAppInfoData> dataList) {
        // Returns -1 for null or empty so callers skip their delete loop, and 0 after passing
        // every element to the single-record overload.
        if (dataList == null || dataList.size() == 0) return -1;// 没什么要删的

        for (JiAppInfoData tmpData : dataList) {
            deleteLinkedFile(tmpData);
        }
        return 0;
    }

    private void deleteDbAndFile(String selection) {
        // Loads every row matching the selection, passing 0 as the limit, and deletes each one by
        // its row id.
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getData(mContext, selection, null, null, 0);

        // A null list yields -1, so the loop below never iterates over null.
        if (deleteLinkedFile(dataList) == 0) {
            for (JiAppInfoData tmpData : dataList) {
                JiAdvertise.deleteById(mContext, tmpData.getId());
            }
        }
    }

    /**
     * 删除不在Cache中同时满足selection的DB，并删除对应本地文件；同时不删除在Cache中的DB和file。
     * 
     * @param selection
     */
    private void deleteDbAndFileNotInCache(String selection) {
        // Rows matching the selection are candidates for deletion; an empty or null result ends
        // the method with nothing deleted.
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getData(mContext, selection, null, null, 0);
        if (dataList == null || dataList.isEmpty()) return;

        /** 先获取当前广告缓存列表，如果dataList中存在，则将其移除 */
        ArrayList<JiAppInfoData> tmpList = (ArrayList<JiAppInfoData>) mCacheCloneList.clone();

        if (tmpList != null && !tmpList.isEmpty()) {
            for (JiAppInfoData tmpAd : tmpList) {
                if (tmpAd == null) continue;

                for (JiAppInfoData tmpData : dataList) {
                    if (tmpData == null) continue;

                    // Matching is by provider row id, not by ad id, so two rows sharing an ad id
                    // are treated separately.
                    if (tmpAd.getId() == tmpData.getId()) {
                        /** 广告存在广告缓存中，不诺删除 */
                        if (DEBUG) {
                            JiLog.error(TAG, "id=" + tmpData.getId() + ", adid=" + tmpData.getAdId()
                                    + " in cloneCache. delay deleting file and db.");
                        }
                        // The list is changed while being iterated, but the break right after
                        // means the iterator is never advanced again, so no
                        // ConcurrentModificationException is thrown.
                        dataList.remove(tmpData);
                        break;
                    }
                }
            }
        }

        // Only rows left after the snapshot filter are deleted; for example, 5 matching rows with
        // 2 of them in the snapshot leaves 3 to delete.
        if (deleteLinkedFile(dataList) == 0) {
            for (JiAppInfoData tmpData : dataList) {
                JiAdvertise.deleteById(mContext, tmpData.getId());
            }
        }
    }

    /**
     * 检查广告数据，删除本地广告文件，在调用该函数获取广告数据之前，应该检查是否已经初始化
     */
    public void checkData() {
        // Order matters: stale ready rows are removed first, then images are requested for rows
        // not yet ready, then the image directory is pruned.
        if (DEBUG) JiLog.error(TAG, "TST checkData");

        /** 删除已准备好但未显示的广告 */
        String notShowSelection = "is_ready=1 AND is_show=0";

        // Ready rows with is_show 0, which is the state the delArr handling in analyzeAdRsp leaves
        // hidden ads in, are deleted unless the last getCacheList snapshot still holds them.
        deleteDbAndFileNotInCache(notShowSelection);

        notShowSelection = "is_ready=0 AND rcv_time<"
                + (JiBaseInfo.getCurrentTimeMillis() - AD_REQ_EFFECTIVE_TIME);

        /** 获取未准备好(isReady==false)的广告8条。 */
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getNotReadyData(mContext, AD_CACHE_SIZE);
        // At most AD_CACHE_SIZE (8) rows not yet ready each get a new image request; null records
        // and rows whose id is not positive are skipped because the URI is built from that id.
        if (dataList != null && dataList.size() != 0) {
            for (JiAppInfoData tmpData : dataList) {
                if (tmpData == null) {
                    JiLog.error(TAG, "checkData | data is null.");
                    continue;
                }

                int rowId = tmpData.getId();
                if (rowId <= 0) {
                    JiLog.error(TAG, "checkData | rowId <= 0.");
                    continue;
                }

                // For row id 12, this is the base content URI with "/12" appended, which cmdAdImg
                // passes as the intent data.
                Uri uri = ContentUris.withAppendedId(JiAdvertise.CONTENT_ID_URI_BASE, rowId);
                cmdAdImg(uri);
            }
        }

        /** 删除本地广告文件 */
        deleteLocalAdCache();
    }

    /**
     * 删除本地不在数据库中的广告文件(当广告文件总大小超过50M时)
     */
    private void deleteLocalAdCache() {
        // Any exception while listing, measuring or deleting, including a directory listing that
        // comes back null, is caught and logged, so checkData never fails here.
        try {
            long adCacheSize = 0;
            File dir = new File(JiCommonUtils.getAdImgPath());
            /** 广告文件夹中，所有的文件 */
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.exists() && file.isFile()) adCacheSize = adCacheSize + file.length();
            }
            // Bytes are converted to megabytes by dividing by 1024 twice; for example, 62,914,560
            // bytes gives 60.0, which is over 50 and triggers cleanup.
            float adCache = adCacheSize * 1.0f / 1024 / 1024;
            if (adCache > 50f) {
                ArrayList<String> allAdPath = new ArrayList<String>();
                // The keep-list is built from every shown row's large, small and icon path fields,
                // with empty values skipped.
                ArrayList<JiAppInfoData> list = JiAdvertise.getShowData(mContext, 0);
                for (JiAppInfoData data : list) {
                    String pathL = data.getPicLPath();
                    String pathS = data.getPicSPath();
                    String pathICO = data.getIconPath();
                    if (!TextUtils.isEmpty(pathL)) {
                        allAdPath.add(pathL);
                    }
                    if (!TextUtils.isEmpty(pathS)) {
                        allAdPath.add(pathS);
                    }
                    if (!TextUtils.isEmpty(pathICO)) {
                        allAdPath.add(pathICO);
                    }
                }
                String path;
                for (File file : files) {
                    path = file.getAbsolutePath();
                    // A file survives only when its absolute path string appears exactly in the
                    // keep-list; every other file in the directory is deleted.
                    if (!TextUtils.isEmpty(path) && !allAdPath.contains(path)) {
                        JiCommonUtils.deleteFile(path);
                    }
                }
            }
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
        }
    }

    /**
     * 检查广告缓存列表大小，如果超过规定值，则删除缓存中的广告数据以及DB数据
     */
    private synchronized void checkCacheSize(int limited) {
        // Removes entries from the front, which holds the oldest additions, until the size is at
        // most the limit, and deletes each removed row from the database.
        if (mCacheList == null) return;

        while (mCacheList.size() > limited) {
            JiAppInfoData tmpData = null;

            // Locks the list object itself, which is the same monitor that getAdDataFromDb,
            // buildAdParam and analyzeAdRsp use, in addition to the instance lock this method
            // holds.
            synchronized (mCacheList) {
                if (mCacheList != null && mCacheList.size() > 0) {
                    tmpData = mCacheList.get(0);

                    mCacheList.remove(0);
                }
            }

            if (tmpData != null) {
                // Reaching the placeholder ends the trimming loop; the placeholder has no database
                // row to delete.
                if (tmpData.getAdId() == -1) break;// adId为默认广告

                /** 删除数据库记录 */
                if (JiAdvertise.deleteById(mContext, tmpData.getId()) <= 0)
                    JiLog.error(TAG, "delete db failed. id=" + tmpData.getId() + ",adId=" + tmpData.getAdId());

                if (DEBUG) JiLog.error(TAG, "TST id=" + tmpData.getId() + ", adId=" + tmpData.getAdId() + ", delete");
            }
        }
    }

    /**
     * 将广告数据加入缓存
     * 
     * @param data
     */
    private synchronized void modifyCacheOrDb(JiAppInfoData data) {
        // Appends to the end of the cache with no duplicate check, so a record added twice appears
        // twice.
        if (data == null) {
            JiLog.error(TAG, "modifyCacheOrDb | data is null.");
            return;
        }

        synchronized (mCacheList) {
            mCacheList.add(data);
        }
        // Debug-only dump of the whole cache after each addition.
        if (DEBUG) {
            for (JiAppInfoData tmpData : mCacheList) {
                JiLog.error(TAG, "TST cur cache: id=" + tmpData.getId() + ", adId=" + tmpData.getAdId());
            }
        }
    }

    /**
     * 更新数据库中的图片路径，图片齐全时设置is_ready=1, is_show=1并加入缓存
     * 
     */
    private synchronized void modifyDbOrCache(final Uri uri, final String picLPath, final String picSPath, final String iconPath) {
        // Download callbacks call this with exactly one of the three paths set. Because it is
        // synchronized on the instance, callbacks for the same ad's images run one at a time, and
        // each readiness check sees the updates made before it.
        if (uri == null) return;

        // With no path given there is nothing to record, and the readiness check is skipped as
        // well.
        if (TextUtils.isEmpty(picLPath) && TextUtils.isEmpty(picSPath) && TextUtils.isEmpty(iconPath)) return;

        /** 查询时只需要获取IMG PATH，对应于dataLocal */
        if (JiCommonUtils.isFileExist(picLPath)) {
            // What is stored in pic_l_path is the result of extractFileName with false, not the
            // full path passed in; a blank result is logged and nothing is written.
            String fileName = JiCommonUtils.extractFileName(picLPath, false);
            if (!TextUtils.isEmpty(fileName)) {
                ContentValues values = new ContentValues();
                values.put("pic_l_path", fileName);
                if (JiAdvertise.update(mContext, uri, values, null, null) <= 0)
                    JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
            } else {
                JiLog.error(TAG, "extractFileName failed. picLPath=" + picLPath);
            }
        }

        if (JiCommonUtils.isFileExist(picSPath)) {
            // Same handling as the large picture, stored in pic_s_path.
            String fileName = JiCommonUtils.extractFileName(picSPath, false);
            if (!TextUtils.isEmpty(fileName)) {
                ContentValues values = new ContentValues();
                values.put("pic_s_path", fileName);
                if (JiAdvertise.update(mContext, uri, values, null, null) <= 0)
                    JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
            } else {
                JiLog.error(TAG, "extractFileName failed. picSPath=" + picSPath);
            }
        }

        if (JiCommonUtils.isFileExist(iconPath)) {
            // Same handling again, stored in icon_path.
            String fileName = JiCommonUtils.extractFileName(iconPath, false);
            if (!TextUtils.isEmpty(fileName)) {
                ContentValues values = new ContentValues();
                values.put("icon_path", fileName);
                if (JiAdvertise.update(mContext, uri, values, null, null) <= 0)
                    JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
            } else {
                JiLog.error(TAG, "extractFileName failed. iconPath=" + iconPath);
            }
        }

        /**
         * 根据uri获取data，判断data的大广告图片是否为空；
         * adType为1的广告还需要小图和图标
         */
        JiAppInfoData data = JiAdvertise.getData(mContext, uri);
        // The row is read back after the updates above, so the check sees the paths stored by this
        // call and by earlier callbacks.
        if (data != null) {
            // A row already marked ready is left alone, so a late callback does not add it to the
            // cache again.
            if (data.isReady()) {
                JiLog.key(TAG, "data is ready, ingore. adId=" + data.getAdId());
            } else if (!TextUtils.isEmpty(data.getPicLPath())
                    && (data.getAdType() != 1
                            || (!TextUtils.isEmpty(data.getPicSPath()) && !TextUtils.isEmpty(data.getIconPath())))) {
                /**
                 * 1. 设置为可用<br>
                 * 2. 设置为可见<br>
                 * 3. 放入到缓存
                 */
                ContentValues values = new ContentValues();
                // Readiness rule: pic_l_path must be set, and for ad_type 1 pic_s_path and
                // icon_path must be set too. A type-1 ad with only its large image saved stays not
                // ready until both other callbacks arrive, while a type-2 ad becomes ready after
                // the large one alone.
                values.put("is_ready", 1);
                values.put("is_show", 1);
                if (JiAdvertise.update(mContext, uri, values, null, null) <= 0) {
                    JiLog.error(TAG, "update db (ready==1 and show==1) failed. uri=" + uri);
                } else {
                    if (DEBUG)
                        JiLog.error(TAG, "TST id=" + data.getId() + ", adId=" + data.getAdId()
                                + ", isReady=1, isShow=1");
                    // The record goes into the cache only if the database update succeeded.
                    modifyCacheOrDb(data);
                }
            }
        }
    }

    /**
     * Hands the row URI to JiCoreService under a custom action and returns without waiting for any
     * result.
     */
    private void cmdAdImg(Uri uri) {
        Intent intent = new Intent(mContext, JiCoreService.class);
        intent.setAction("ralvarix.jilocker.intent.action.STH_AD_IMG");
        intent.setData(uri);
        mContext.startService(intent);
    }

    /**
     * 组装POST数据
     */
    private String buildAdParam() {
        // Builds two comma-separated lists aligned by position: ad ids and their priorities, in
        // cache order. For example, entries (adId 5, pri 3) and (adId 9, pri 1) give ad_list "5,9"
        // and pri_list "3,1". An empty cache sends two empty strings.
        StringBuilder adSb = new StringBuilder();
        StringBuilder priSb = new StringBuilder();
        ArrayList<JiAppInfoData> tmpList;
        // Iterates a snapshot taken under the list lock, so concurrent additions or removals
        // cannot disturb the loop.
        synchronized (mCacheList) {
            tmpList = (ArrayList<JiAppInfoData>) mCacheList.clone();
        }

        if (tmpList != null && !tmpList.isEmpty()) {
            boolean isFirst = true;
            for (JiAppInfoData data : tmpList) {
                if (data != null) {
                    // Puts a separator before every element except the first, and skips null
                    // entries in both lists, so the positions stay paired.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        adSb.append(",");
                        priSb.append(",");
                    }

                    /** ad_list，当前关联的ad */
                    adSb.append(data.getAdId());

                    /** pri_list，与ad_list对应的优先级信息 */
                    priSb.append(data.getPriority());
                }
            }
        }

        JiParameters commonParams = JiBaseInfo.getBaseParams();

        // Sends the randnum last stored by analyzeAdRsp; a response that carries this same value
        // back is ignored there.
        commonParams.add("randnum", JiConfig.getAdRandomNum());

        commonParams.add("ad_list", adSb.toString());
        commonParams.add("pri_list", priSb.toString());
        if (DEBUG) {
            JiLog.error(TAG, "TST buildAdParam. ad_list: " + adSb.toString());
            JiLog.error(TAG, "TST buildAdParam. ad_list: " + priSb.toString());
        }
        // The parameters are serialized by JiEnDeCode.buildUrlParam, and asyncAdReq then encodes
        // the resulting string before posting it.
        String data = JiEnDeCode.buildUrlParam(commonParams);
      
        return data;
    }

    /**
     * 解析AD数据，存入数据库
     * 
     * @param param
     */
    private void analyzeAdRsp(String param) {
        // The response body is decoded first; a null or empty result ends processing with nothing
        // changed.
        String decodeParam = JiEnDeCode.decodeEx(param);
       
        if (TextUtils.isEmpty(decodeParam)) {
            JiLog.error(TAG, "decode param is null.");
            return;
        }

        if (JiConsts.DEBUG) JiLog.error(TAG, "onResponse: " + decodeParam);

        try {
            // Fields are read with getInt, getString and getJSONArray, which throw on a missing
            // key. The catch at the end turns that into a log and aborts the remaining work,
            // including errMsg being absent on an otherwise successful reply.
            JSONObject jsonObject = new JSONObject(decodeParam);
            int iCode = jsonObject.getInt("icode");
            String errMsg = jsonObject.getString("errMsg");
            // Only icode 1 continues; any other value is logged together with errMsg.
            if (iCode != 1) {
                JiLog.error(TAG, "analyzeAdRsp | iCode != 1. errMsg=" + errMsg);
                return;
            }

            int randNum = jsonObject.getInt("randnum");
            // A matching randnum means this content was already applied, so the response is
            // dropped.
            if (randNum == JiConfig.getAdRandomNum()) {
                JiLog.error(TAG, "same randnum, ignore.");
                return;
            }

            JSONArray jSONArray = jsonObject.getJSONArray("ag");
            if (jSONArray == null || jSONArray.length() <= 0) {
                JiLog.error(TAG, "analyzeAdRsp | jSONArray is null");
                return;
            }

            // Stored only after the array is known to be non-empty, so an empty reply does not
            // advance randnum.
            JiConfig.setAdRandomNum(randNum);

            /** 数据库中的广告列表 */
            ArrayList<JiAppInfoData> tmpList = JiAdvertise.getShowData(mContext, 0);
            // Stays null when no shown rows exist; then every entry below is inserted as new and
            // delArr is skipped.
            ArrayList<Integer> adIdList = null;/** 数据库中广告ID列表 */
            if (tmpList != null && !tmpList.isEmpty()) {
                adIdList = new ArrayList<Integer>();
                for (JiAppInfoData data : tmpList) {
                    if (data != null) adIdList.add(data.getAdId());
                }
            }

            /** 删除数据库中的AD */
            String delAdIdStr = jsonObject.getString("delArr");
            // delArr is a comma-separated string of ad ids, processed only when shown rows exist.
            if (!TextUtils.isEmpty(delAdIdStr) && adIdList != null && !adIdList.isEmpty()) {
                String[] adIdStrs = delAdIdStr.split(",");
                if (adIdStrs.length != 0) {
                    for (String adIdStr : adIdStrs) {
                        try {
                            // A piece that is not a plain integer (for "12,x,15" that is "x")
                            // throws, is caught by the inner handler and logged, and only that
                            // piece is skipped.
                            int adId = Integer.valueOf(adIdStr);/** 获取到需要删除的广告的ID */

                            // The placeholder id -1, and ids that are not among the shown rows,
                            // are skipped.
                            if (adId == -1 || !adIdList.contains(adId)) continue;

                            /**
                             * 1. 设置为不可见<br>
                             * 2. 从缓存中找到对应的data，从缓存中删除
                             */
                            ContentValues values = new ContentValues();
                            // The ad is hidden rather than deleted; checkData later deletes ready
                            // rows whose is_show is 0.
                            values.put("is_show", 0);
                            String selection = "ad_id=" + adId;
                            if (JiAdvertise.update(mContext, values, selection, null) <= 0)
                                JiLog.error(TAG, "update db (show==0) failed. adId=" + adId);

                            JiAppInfoData tmpData = null;
                            // Finds the first cache entry with this ad id; only that one entry is
                            // removed.
                            for (JiAppInfoData data : mCacheList) {
                                if (data != null && data.getAdId() == adId) {
                                    tmpData = data;
                                    break;
                                }
                            }

                            if (tmpData != null) {
                                synchronized (mCacheList) {
                                    if (mCacheList != null && mCacheList.contains(tmpData)) mCacheList.remove(tmpData);
                                }
                            }
                        } catch (Exception e) {
                            JiLog.error(TAG, "Integer.getInteger(adIdStr)=" + adIdStr);
                        }
                    }
                }
            }

            // One timestamp is shared by every entry in this response.
            long receiveTime = JiBaseInfo.getCurrentTimeMillis();
            /** 更新或者添加广告 */
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jsonObjectSub = jSONArray.getJSONObject(i);

                int adId = jsonObjectSub.getInt("id");
                // A known ad id is updated in place by ad_id. Its readiness flags are left
                // untouched and no new image request is made for it.
                if (adIdList != null && !adIdList.isEmpty() && adIdList.contains(adId)) {
                    /** 更新 */
                    ContentValues values = new ContentValues();
                    values.put("ad_type", jsonObjectSub.getInt("adtype"));
                    values.put("reward_type", jsonObjectSub.getInt("mtype"));
                    values.put("share_type", jsonObjectSub.getInt("sharetype"));
                    values.put("priority", jsonObjectSub.getInt("pri"));
                    values.put("go_url", jsonObjectSub.getString("go"));

                    values.put("pkg_name", jsonObjectSub.getString("pn"));
                    // The server's size is multiplied by 1024 before storing; for example, 300
                    // becomes 307,200.
                    values.put("size", jsonObjectSub.getLong("size") * 1024);
                    values.put("sp_ver", jsonObjectSub.getString("sv"));

                    values.put("title", jsonObjectSub.getString("title"));
                    values.put("sub_title", jsonObjectSub.getString("ftitle"));
                    // The double price is narrowed to float for total_rewards.
                    values.put("total_rewards", (float) jsonObjectSub.getDouble("price"));

                    values.put("icon_url", jsonObjectSub.getString("logo"));
                    values.put("pic_s_url", jsonObjectSub.getString("small"));
                    values.put("pic_l_url", jsonObjectSub.getString("big"));

                    values.put("introduction", jsonObjectSub.getString("jieshao"));
                    values.put("explanation", jsonObjectSub.getString("shuoming"));

                    values.put("rcv_time", receiveTime);

                    String selection = "ad_id=" + adId;
                    if (JiAdvertise.update(mContext, values, selection, null) <= 0)
                        JiLog.error(TAG, "update db (priority) failed. adId=" + adId);

                    if (DEBUG) JiLog.error(TAG, "adId=" + adId + ", is contains. ignore.");
                } else {
                    /** 插入 */
                    JiAppInfoData data = new JiAppInfoData();

                    // Unknown ad ids get a new record, with the same field mapping as the update
                    // branch, and an image request once the row is inserted.
                    data.setAdId(adId);
                    data.setAdType(jsonObjectSub.getInt("adtype"));
                    data.setRewardType(jsonObjectSub.getInt("mtype"));
                    data.setShareType(jsonObjectSub.getInt("sharetype"));
                    data.setPriority(jsonObjectSub.getInt("pri"));
                    data.setGoUrl(jsonObjectSub.getString("go"));

                    data.setPackageName(jsonObjectSub.getString("pn"));
                    data.setSize(jsonObjectSub.getLong("size") * 1024);
                    data.setSupportVersion(jsonObjectSub.getString("sv"));

                    data.setTitle(jsonObjectSub.getString("title"));
                    data.setSubTitle(jsonObjectSub.getString("ftitle"));
                    data.setTotalRewards((float) jsonObjectSub.getDouble("price"));

                    data.setIconUrl(jsonObjectSub.getString("logo"));
                    data.setPicSUrl(jsonObjectSub.getString("small"));
                    data.setPicLUrl(jsonObjectSub.getString("big"));

                    data.setIntroduction(jsonObjectSub.getString("jieshao"));
                    data.setExplanation(jsonObjectSub.getString("shuoming"));

                    data.setReceiveTime(receiveTime);

                    Uri uri = JiAdvertise.insert(mContext, data);
                    // A failed insert returns from the whole method, so later entries in the array
                    // are not processed.
                    if (uri == null) {
                        JiLog.error(TAG, "analyzeAdRsp | uri is null.");
                        return;
                    } else {
                        cmdAdImg(uri);
                    }
                }
            }
        } catch (JSONException e) {
            JiLog.printExceptionStackTrace(e);
        }
    }

    /**
     * 从数据库初始化广告数据
     */
    private void getAdDataFromDb() {
        // Appends up to AD_CACHE_SIZE shown rows to the cache. The placeholder is added only when
        // getShowData returns null, not when it returns an empty list.
        ArrayList<JiAppInfoData> tmpDataList = JiAdvertise.getShowData(mContext, AD_CACHE_SIZE);

        if (tmpDataList == null) {
            tmpDataList = new ArrayList<JiAppInfoData>();
            tmpDataList.add(getDefaultAppInfodata());
        }

        synchronized (mCacheList) {
            mCacheList.addAll(tmpDataList);
        }
    }

    /**
     * 广告请求
     * 
     * @return
     */
    public int asyncAdReq() {
        // Returns -1 when offline. Otherwise it returns 0 at once, and the outcome arrives later
        // in the callbacks.
        if (!JiCommonUtils.isNetworkConnected(mContext)) return -1;

        final String adParam = buildAdParam();

        // getBytes with no argument uses the platform default charset before the encoding step.
        String param = JiEnDeCode.encode(adParam.getBytes());

        RequestParams ajaxParams = new RequestParams();
        // The encoded payload goes in the "data" field, with "code" fixed at "0".
        ajaxParams.put("data", param);
        ajaxParams.put("code", "0");

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, adParam);
            JiLog.error(TAG, param);
        }

        JiAsyncHttpClient.post(mContext, "http://data.adserver.example/ag.ashx", ajaxParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, Header[] headers, byte[] responseBody) {
                switch (httpCode) {
                case 200:
                    // Only HTTP 200 with a non-empty body is parsed; other status codes and empty
                    // bodies are only logged.
                    if (responseBody == null || responseBody.length == 0) {
                        JiLog.error(TAG, "asyncAdReq.onSuccess | bytes is null");
                        return;
                    }
                    final String respData = new String(responseBody);
                    // Parsing runs on a new thread, which keeps the provider queries, updates and
                    // inserts in analyzeAdRsp off the callback's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            analyzeAdRsp(respData);
                        }
                    }).start();

                    break;
                default:
                    JiLog.error(TAG, "asyncAdReq.onSuccess | statusCode=" + httpCode + ". ");
                    break;
                }
            }

            @Override
            public void onFailure(int httpCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only logs; there is no retry here, and the next call to
                // asyncAdReq sends a fresh request.
                JiLog.error(TAG, "asyncAdReq.onFailure | statusCode=" + httpCode + ". ");
            }
        });

        return 0;
    }

    /**
     * Check ad image cache，not in cache, Download
     * 
     * @param uri
     * @return
     */
    public int asyncAdImgReq(final Uri uri) {
        // Return codes: -1 null URI, -2 offline, -3 row not found, -4 non-positive row or ad id, 1
        // already ready, and 0 once the image work has been started or the files were found
        // already present.
        if (uri == null) {
            JiLog.error(TAG, "asyncAdImgReq | uri is null.");
            return -1;
        }

        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            JiLog.error(TAG, "asyncAdImgReq | network is not connected.");
            return -2;
        }

        JiAppInfoData data = JiAdvertise.getData(mContext, uri);
        if (data == null) {
            JiLog.error(TAG, "asyncAdImgReq | data is null.");
            return -3;
        }

        int id = data.getId();
        final int adId = data.getAdId();
        data.getAdType();
        if (id <= 0 || adId <= 0) {
            JiLog.error(TAG, "asyncAdImgReq | adId <= 0.");
            return -4;
        }

        // A ready row needs no images, so nothing is downloaded.
        if (data.isReady()) {
            JiLog.error(TAG, "asyncAdImgReq | data is ready.");
            return 1;
        }

        final String picLUrl = data.getPicLUrl();
        final String picSUrl = data.getPicSUrl();
        final String iconUrl = data.getIconUrl();

        if (!TextUtils.isEmpty(picLUrl)) {
            // Local path is the ad image directory plus extractFileName(url, true) and the suffix
            // "imgL"; the small picture and icon use "_imgS" and "_icon".
            final String picLPath = JiCommonUtils.getAdImgPath() + File.separator
                    + JiCommonUtils.extractFileName(picLUrl, true) + "imgL";
            // An existing file skips the download and goes straight to the database update.
            if (!JiCommonUtils.isFileExist(picLPath)) {
                try {
                    JiLog.error(TAG, "get imgL ad from server");
                    // The three downloads are independent and asynchronous; each success passes
                    // only its own path to modifyDbOrCache, which decides readiness once all
                    // required files are recorded.
                    JiAsyncHttpClient.get(mContext, picLUrl, new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(int httpCode, Header[] headers, byte[] responseBody) {
                            // If saving fails, the database is not updated and the row stays not
                            // ready until a later checkData requests it again.
                            if (JiCommonUtils.stream2File(responseBody, picLPath)) {
                                modifyDbOrCache(uri, picLPath, null, null);
                            } else {
                                JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. picLPath=" + picLPath);
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, Header[] headers, byte[] responseBody, Throwable error) {
                            JiLog.error(TAG, "asyncAdImgReq.onFailure. picLUrl=" + picLUrl);
                        }
                    });
                } catch (Exception e) {
                    JiLog.printExceptionStackTrace(e);
                }
            } else {
                modifyDbOrCache(uri, picLPath, null, null);
            }
        }

        if (!TextUtils.isEmpty(picSUrl)) {
            // Small picture: the same flow as the large one, with the "_imgS" suffix.
            final String picSPath = JiCommonUtils.getAdImgPath() + File.separator
                    + JiCommonUtils.extractFileName(picSUrl, true) + "_imgS";
            if (!JiCommonUtils.isFileExist(picSPath)) {
                try {
                    JiLog.error(TAG, "get imgS ad from server");
                    JiAsyncHttpClient.get(mContext, picSUrl, new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(int httpCode, Header[] headers, byte[] responseBody) {
                            // A saved small picture records only pic_s_path; readiness for type-1
                            // ads still depends on the other two files.
                            if (JiCommonUtils.stream2File(responseBody, picSPath)) {
                                modifyDbOrCache(uri, null, picSPath, null);
                            } else {
                                JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. picSPath=" + picSPath);
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, Header[] headers, byte[] responseBody, Throwable error) {
                            JiLog.error(TAG, "asyncAdImgReq.onFailure. picSPath=" + picSUrl);
                        }
                    });
                } catch (Exception e) {
                    JiLog.printExceptionStackTrace(e);
                }
            } else {
                modifyDbOrCache(uri, null, picSPath, null);
            }
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            // Icon: the same flow again, with the "_icon" suffix.
            final String iconPath = JiCommonUtils.getAdImgPath() + File.separator
                    + JiCommonUtils.extractFileName(iconUrl, true) + "_icon";
            if (!JiCommonUtils.isFileExist(iconPath)) {
                try {
                    JiLog.error(TAG, "get icon ad from server");
                    JiAsyncHttpClient.get(mContext, iconUrl, new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(int httpCode, Header[] headers, byte[] responseBody) {
                            // A saved icon records only icon_path.
                            if (JiCommonUtils.stream2File(responseBody, iconPath)) {
                                modifyDbOrCache(uri, null, null, iconPath);
                            } else {
                                JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. iconPath=" + iconPath);
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, Header[] headers, byte[] responseBody, Throwable error) {
                            JiLog.error(TAG, "asyncAdImgReq.onFailure. iconUrl=" + iconUrl);
                        }
                    });
                } catch (final Exception e) {
                    JiLog.printExceptionStackTrace(e);
                }
            } else {
                modifyDbOrCache(uri, null, null, iconPath);
            }
        }
        // Returns 0 whatever the downloads later do, since their results only arrive in the
        // callbacks.
        return 0;
    }

    /**
     * Orders records by descending priority without subtraction, so extreme values cannot
     * overflow; priorities 1, 5, 3 sort as 5, 3, 1, and equal priorities compare as 0.
     */
    private class DataComparator implements Comparator<JiAppInfoData> {
        @Override
        public int compare(JiAppInfoData object1, JiAppInfoData object2) {
            int priority1 = object1.getPriority();
            int priority2 = object2.getPriority();
            return priority1 > priority2 ? -1 : priority1 < priority2 ? 1 : 0;
        }
    }
}
