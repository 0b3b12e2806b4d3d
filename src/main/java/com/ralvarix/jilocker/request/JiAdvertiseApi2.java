/*
 * Keeps a local cache of lock-screen ads in step with an ad server. asyncAdReq posts an encoded
 * request that lists the cached ads, and a background thread then parses the reply into the
 * JiAdvertise provider. Each new or changed ad row is passed to JiCoreService for image download,
 * and a row is marked ready and shown once its required image files are saved. getCacheList
 * rebuilds the in-memory list from shown rows and hands out a de-duplicated copy, and checkData
 * prunes hidden rows, requeues downloads that have not finished and trims the image folder.
 * mCacheList is shared across the request, parse and download paths and is locked on itself for
 * most changes.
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
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务器请求（V2版）
 *
 */
public class JiAdvertiseApi2 {

    public static final String TAG = JiAdvertiseApi2.class.getSimpleName();
    /**
     * Not final, so it can be switched at runtime; it only adds extra logging of cache contents
     * and ad ids.
     */
    public static boolean DEBUG = false;
    /**
     * 单次广告请求请求到的最大广告缓存数量
     */
    public static final int AD_CACHE_SIZE = 16;
    /**
     * 更新广告时间间隔（客户端侧）(mS)
     */
    public static final int AD_REQ_EFFECTIVE_TIME = 30 * 60 * 1000;
    /**
     * Created lazily by getInstance; all state below belongs to this one instance.
     */
    private static JiAdvertiseApi2 mInstance = null;
    /**
     * 上下文环境
     */
    private static Context mContext;
    /**
     * 请求次数
     */
    private int mReqCount = JiConfig.getAdReqCountNum();
    /**
     * 广告缓存列表
     */
    private ArrayList<JiAppInfoData> mCacheList = new ArrayList<JiAppInfoData>();
    /**
     * 广告缓存列表副本
     */
    private ArrayList<JiAppInfoData> mCacheCloneList = new ArrayList<JiAppInfoData>();

    /**
     * 构造方法
     */
    private JiAdvertiseApi2() {
        // mContext is static but is set here, and getInstance builds only one instance, so it is
        // assigned once; it uses the application context.
        mContext = JiApplication.getAppContext();
    }

    /**
     * 单例模式获取JiAdvertiseApi实例
     *
     * @return JiAdvertiseApi的唯一实例
     */
    public static synchronized JiAdvertiseApi2 getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (mInstance == null) {
            mInstance = new JiAdvertiseApi2();
        }
        return mInstance;
    }

    /**
     * 获取默认广告数据
     *
     * @param defaultAdNum 默认广告序号
     * @return 默认广告实例
     */
    private JiAppInfoData getDefaultAppInfoData(int defaultAdNum) {
        // Default ads are built in memory and never inserted into the provider. Both use ad type
        // 2, so modifyDbOrCache would not require small or icon images for them.
        JiAppInfoData result = new JiAppInfoData();
        result.setAdType(2);
        result.setRewardType(2);
        // Numbers other than 1 and 2 return an ad with only the two types set. The two defaults
        // get ad ids -1 and 0, so removeDuplicateWithOrder keeps both, and asyncAdImgReq would
        // reject either id.
        switch (defaultAdNum) {
            case 1:
                result.setAdId(-1);
                result.setGoUrl("http://promo.adfeed.example/default1");
                result.setPicLPath("DEFAULT");
                break;
            case 2:
                result.setAdId(0);
                result.setGoUrl("http://promo.adfeed.example/default2");
                result.setPicLPath("DEFAULT2");
                break;
        }
        return result;
    }

    /**
     * 获取显示广告列表<br>
     *
     * @return 显示广告列表数据
     */
    public synchronized ArrayList<JiAppInfoData> getCacheList() {
        // The list is cleared and reloaded on every call, so it always mirrors the currently shown
        // rows. Entries added by modifyCacheOrDb since the last call are replaced by whatever the
        // database now holds.
        if (mCacheList != null) {
            mCacheList.clear();
            getAdDataFromDb();
        }
        // The copy is taken under the list lock so later background adds or removals do not change
        // what was handed out. deleteDbAndFileNotInCache reads this copy to spare rows that are in
        // use. The clone is shallow, so elements are shared.
        synchronized (mCacheList) {
            mCacheCloneList = (ArrayList<JiAppInfoData>) mCacheList.clone();
        }
        // Only the copy is de-duplicated; mCacheList itself keeps any repeated ad ids.
        return removeDuplicateWithOrder(mCacheCloneList);
    }

    /**
     * 根据广告列表随机显示广告（权重为0的广告会以随机的方式插入正常权重广告中）
     *
     * @param dataList 广告数据
     * @return 随机排列过广告数据
     */
    private ArrayList<JiAppInfoData> randomAdList(ArrayList<JiAppInfoData> dataList) {
        // Places ads by their order value. The loop below stops at the first order of 0, so the
        // list is expected to hold every ad with a nonzero order first, followed by the zero-order
        // ads. An ad with order n takes slot n-1. Each empty slot is then filled by the next
        // shuffled zero-order ad. For example, orders [2,4,0,0,0] fix slots 1 and 3, and the three
        // shuffled zero-order ads fill slots 0, 2 and 4. Orders are expected to be distinct; an
        // order past the list size is placed like an order of 0.
        ArrayList<JiAppInfoData> tempAdList = new ArrayList<>(); // 用于暂时存放权重为0的广告
        // Holds the slot index (order minus one) for each leading nonzero-order ad, in list order,
        // so entry i belongs to dataList element i.
        ArrayList<Integer> orderIdList = new ArrayList<>();
        int adDataListSize = dataList.size();
        // One slot per ad. Slots are first filled by order and then by the shuffled pool.
        JiAppInfoData[] orderAdArray = new JiAppInfoData[adDataListSize];
        // Counts the fixed slots passed so far, so that i - confirmAdCount indexes the next unused
        // pooled ad.
        int confirmAdCount = 0;
        int i = 0;
        for (; i < adDataListSize; ++i) {
            int adPosition = dataList.get(i).getOrder(); // 位置
            if (adPosition == 0) {
                break;
            }
            orderIdList.add(adPosition - 1); // id为位置减一
        }

        // This also covers the case where no ad has order 0, including an empty list. In that case
        // the list is only reversed, for example orders [1,2,3] become [3,2,1], and no slot
        // placement happens.
        if (orderIdList.size() == dataList.size()) {
            Collections.reverse(dataList); //如果权重都不为0，则倒序
        } else {
            for (i = 0; i < orderIdList.size(); ++i) {
                // An order beyond the list size has no slot, so that ad joins the shuffled pool
                // instead.
                if (orderIdList.get(i) < adDataListSize) {
                    orderAdArray[orderIdList.get(i)] = dataList.get(i);
                } else {
                    tempAdList.add(dataList.get(i));
                }
            }
            // Scans the ads after the first zero order; only those with order 0 join the pool.
            for (i = 0; i < adDataListSize - orderIdList.size(); ++i) {
                JiAppInfoData data = dataList.get(orderIdList.size() + i);
                if (data.getOrder() == 0) {
                    tempAdList.add(data);
                }
            }

            // Shuffling makes the placement of zero-order ads differ on each getCacheList call.
            Collections.shuffle(tempAdList); // 洗牌

            // Trace for orders [2,4,0,0,0]: slot 0 takes pool[0]; slot 1 is fixed (count 1); slot
            // 2 takes pool[2-1]; slot 3 is fixed (count 2); slot 4 takes pool[4-2].
            for (i = 0; i < orderAdArray.length; ++i) {
                if (orderAdArray[i] == null) {
                    orderAdArray[i] = tempAdList.get(i - confirmAdCount);
                } else {
                    ++confirmAdCount;
                }
            }
            tempAdList.clear();
            // The filled slot array becomes the result in slot order, reusing the emptied pool
            // list.
            Collections.addAll(tempAdList, orderAdArray);
            dataList = tempAdList;
        }
        return dataList;
    }

    /**
     * 去重但保留数组原有顺序
     *
     * @param list 广告列表
     * @return 去重后的数据
     */
    private ArrayList<JiAppInfoData> removeDuplicateWithOrder(ArrayList<JiAppInfoData> list) {
        // Pairwise scan that keeps the first ad with each ad id and removes later ones in place. j
        // is stepped back after a removal so the element that shifted into slot j is checked too.
        // For example, ids [5,7,5,5] become [5,7]. The argument list itself is changed and then
        // returned.
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).getAdId() == list.get(j).getAdId()) {
                    list.remove(j);
                    j--;
                }
            }
        }
        return list;
    }

    /**
     * 删除数据库中指定的文件<br>
     *
     * @param delParam 指定要删除的文件的查询参数
     */
    private void deleteDbAndFile(String delParam) {
        // delParam is a provider selection clause; each matching row is deleted by its row id.
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getData(
                mContext, delParam, null, null, 0);
        // A null or empty query result means there is nothing to delete.
        if (dataList == null || dataList.size() == 0) {
        } else {
            for (JiAppInfoData data : dataList) {
                JiAdvertise.deleteById(mContext, data.getId());
            }
        }
    }

    /**
     * 删除数据库中指定未被缓存的的文件<br>
     *
     * @param delParam 指定要删除的文件的查询参数
     */
    private void deleteDbAndFileNotInCache(String delParam) {
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getData(
                mContext, delParam, null, null, 0);
        // Rows matched by the clause are spared when their row id appears in the copy last
        // returned by getCacheList, so ads that may still be on display are not removed now; a
        // later checkData can delete them once they leave that copy.
        if (dataList != null && !dataList.isEmpty()) {
            // The copy is cloned again so the scan is not affected by getCacheList de-duplicating
            // or replacing it at the same time.
            ArrayList<JiAppInfoData> tmpList = (ArrayList<JiAppInfoData>) mCacheCloneList.clone();
            if (tmpList == null || tmpList.isEmpty()) {
            } else {
                for (JiAppInfoData tmp : tmpList) {
                    if (tmp == null) {
                    } else {
                        for (JiAppInfoData data : dataList) {
                            if (data == null) {
                            } else {
                                if (tmp.getId() == data.getId()) {
                                    if (DEBUG) {
                                        JiLog.error(TAG, "id=" + data.getId() + ", adid=" + data.getAdId() + " in cloneCache. delay deleting file and db.");
                                    }
                                    // Removing from dataList inside its for-each is followed right
                                    // away by break, so the loop never resumes iterating after the
                                    // change.
                                    dataList.remove(data);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (dataList == null || dataList.size() == 0) {
            } else {
                for (JiAppInfoData data : dataList) {
                    JiAdvertise.deleteById(mContext, data.getId());
                }
            }
        }
    }

    /**
     * 请求图片，并删除不被使用的图片<br>
     */
    public void checkData() {
        if (DEBUG) {
            JiLog.error(TAG, "TST checkData");
        }

        // Selects rows whose images are ready but which are hidden, such as ads hidden through the
        // server's delArr list.
        String param = "is_ready=1 AND is_show=0";

        deleteDbAndFileNotInCache(param);

        String notReadyParam = "is_ready=0 AND rcv_time<" +
                (JiBaseInfo.getCurrentTimeMillis() - AD_REQ_EFFECTIVE_TIME);
        // Up to AD_CACHE_SIZE rows that are not yet ready are each sent to JiCoreService as an
        // item URI through cmdAdImg.
        ArrayList<JiAppInfoData> dataList = JiAdvertise.getNotReadyData(mContext, AD_CACHE_SIZE);
        if (dataList == null || dataList.size() == 0) {
        } else {
            for (JiAppInfoData data : dataList) {
                if (data == null) {
                    JiLog.error(TAG, "checkData | data is null.");
                    continue;
                }
                int rowId = data.getId();
                // A non-positive row id cannot form a valid item URI for
                // ContentUris.withAppendedId, so such rows are skipped.
                if (rowId <= 0) {
                    JiLog.error(TAG, "checkData | rowId <= 0.");
                    continue;
                }

                Uri uri = ContentUris.withAppendedId(JiAdvertise.CONTENT_ID_URI_BASE, rowId);
                cmdAdImg(uri);
            }
        }

        // Runs after hidden rows are removed, so their image paths are no longer in the keep list
        // built there.
        deleteLocalAdCache();
    }

    /**
     * 本地广告图片文件总大小超过50M时，删除不再显示的广告图片
     */
    private void deleteLocalAdCache() {
        // Any exception is caught and logged. This includes listFiles returning null for a missing
        // folder, which makes the for-each throw.
        try {
            long totalSize = 0;
            File parentFile = new File(JiCommonUtils.getAdImgPath());
            File[] subFiles = parentFile.listFiles();
            for (File file : subFiles) {
                if (!file.exists()) {
                    // 不存在的file
                } else if (!file.isFile()) {
                    // 不是文件
                } else {
                    totalSize += file.length();
                }
            }

            // Bytes are converted to megabytes. For example, 60,000,000 bytes / 1048576 is about
            // 57.2, which is over 50, so cleanup starts; below the limit nothing is deleted.
            if (totalSize * 1.0f / 1024.0f / 1024.0f > 50) {
                ArrayList<String> allAdPath = new ArrayList<>();
                // The keep list holds the large, small and icon paths stored on shown rows.
                ArrayList<JiAppInfoData> queryResult = JiAdvertise.getShowData(mContext, 0);
                for (JiAppInfoData data : queryResult) {
                    String picLPath = data.getPicLPath();
                    String picSPath = data.getPicSPath();
                    String iconPath = data.getIconPath();
                    if (!TextUtils.isEmpty(picLPath)) {
                        allAdPath.add(picLPath);
                    }
                    if (!TextUtils.isEmpty(picSPath)) {
                        allAdPath.add(picSPath);
                    }
                    if (!TextUtils.isEmpty(iconPath)) {
                        allAdPath.add(iconPath);
                    }
                }

                // Each file whose absolute path is not exactly equal to a stored path string is
                // deleted.
                for (File file : subFiles) {
                    String filePath = file.getAbsolutePath();
                    if (TextUtils.isEmpty(filePath)) {
                    } else if (allAdPath.contains(filePath)) {
                    } else {
                        JiCommonUtils.deleteFile(filePath);
                    }
                }
            }
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
        }
    }

    /**
     * 修改本地相关变量<br>
     *
     * @param data 广告信息
     */
    private synchronized void modifyCacheOrDb(JiAppInfoData data) {
        // Appends a newly ready ad so the next buildAdParam reports it. There is no duplicate
        // check here; getCacheList de-duplicates its copy. Null input is only logged.
        if (data == null) {
            JiLog.error(TAG, "modifyCacheOrDb | data is null.");
        } else {
            synchronized (mCacheList) {
                mCacheList.add(data);
            }
            if (DEBUG) {
                for (JiAppInfoData tmpData : mCacheList) {
                    JiLog.error(TAG, "TST cur cache: id=" + tmpData.getId() + ", adId=" + tmpData.getAdId());
                }
            }
        }
    }

    /**
     * 修改数据库或者缓存中文件路径，并更新是否准备好标志<br>
     *
     * @param uri       广告Uri
     * @param picLPath  大图路径
     * @param picSPath  小图路径
     * @param iconPath  图标路径
     */
    private synchronized void modifyDbOrCache(Uri uri,
                                              String picLPath, String picSPath, String iconPath) {
        // 无条件修改到数据库，然后从数据库读出后根据实际数据情况决定是否加载到缓存
        if (uri == null) {
        } else if (TextUtils.isEmpty(picLPath) && TextUtils.isEmpty(picSPath)
                && TextUtils.isEmpty(iconPath)) {
        } else {
            // Callers pass one image path and null for the other two. Any path whose file is not
            // found is skipped, and each found file's name is written to its own column of the
            // row.
            if (!JiCommonUtils.isFileExist(picLPath)) {
            } else {
                String fileName = JiCommonUtils.extractFileName(picLPath, false);
                if (!TextUtils.isEmpty(fileName)) {
                    ContentValues values = new ContentValues();
                    values.put("pic_l_path", fileName);
                    if (JiAdvertise.update(mContext, uri, values, null, null) <= 0) {
                        JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
                    }
                } else {
                    JiLog.error(TAG, "extractFileName failed. picLPath=" + picLPath);
                }
            }

            if (!JiCommonUtils.isFileExist(picSPath)) {
            } else {
                String fileName = JiCommonUtils.extractFileName(picSPath, false);
                if (!TextUtils.isEmpty(fileName)) {
                    ContentValues values = new ContentValues();
                    values.put("pic_s_path", fileName);
                    if (JiAdvertise.update(mContext, uri, values, null, null) <= 0) {
                        JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
                    }
                } else {
                    JiLog.error(TAG, "extractFileName failed. picSPath=" + picSPath);
                }
            }

            if (!JiCommonUtils.isFileExist(iconPath)) {
            } else {
                String fileName = JiCommonUtils.extractFileName(iconPath, false);
                if (!TextUtils.isEmpty(fileName)) {
                    ContentValues values = new ContentValues();
                    values.put("icon_path", fileName);
                    if (JiAdvertise.update(mContext, uri, values, null, null) <= 0) {
                        JiLog.error(TAG, "update db failed. uri=" + uri + ", fileName=" + fileName);
                    }
                } else {
                    JiLog.error(TAG, "extractFileName failed. iconPath=" + iconPath);
                }
            }

            // The row is read back after the updates so that readiness is judged on all three
            // columns, including those written by earlier downloads for the same row.
            JiAppInfoData data = JiAdvertise.getData(mContext, uri);
            // A large image is always required. Ad type 1 also needs the small image and the icon.
            // For example, a type-1 ad with only pic_l_path set stays not ready until the small
            // and icon callbacks each run this check again.
            if (data == null) {
            } else if (data.isReady()) {
                JiLog.key(TAG, "data is ready, ingore. adId=" + data.getAdId());
            } else if (TextUtils.isEmpty(data.getPicLPath())) {
                // 大图不存在，不处理
            } else if ((data.getAdType() == 1) &&
                    ((TextUtils.isEmpty(data.getPicSPath()) || TextUtils.isEmpty(data.getIconPath())))) {
                // 广告类型为1时，需要大图，小图，图标都在才算是准备好了
            } else {
                // 图片已准备好，标记为就绪并显示
                ContentValues readyValues = new ContentValues();
                // Ready and shown are set together, so the row moves straight into the data
                // returned by getShowData queries.
                readyValues.put("is_ready", 1);
                readyValues.put("is_show", 1);
                if (JiAdvertise.update(mContext, uri, readyValues, null, null) <= 0) {
                    JiLog.error(TAG, "update db (ready==1 and show==1) failed. uri=" + uri);
                } else {
                    if (DEBUG) {
                        JiLog.error(TAG, "TST id=" + data.getId() + ", adId=" + data.getAdId() + ", isReady=1, isShow=1");
                    }
                    // The method is synchronized, so when two image callbacks for one row finish
                    // together, only the first marks it ready and caches it, and the second finds
                    // it ready and stops. The cached object was read before this update, so its
                    // own ready flag still reads false.
                    modifyCacheOrDb(data);
                }
            }
        }
    }

    /**
     * 以Intent方式命令CoreService下载图片<br>
     *
     * @param uri 广告Uri
     */
    private void cmdAdImg(Uri uri) {
        // Download work is handed to JiCoreService by starting it with this action and the row URI
        // as the intent data.
        Intent intent = new Intent(mContext, JiCoreService.class);
        intent.setAction("ralvarix.jilocker.intent.action.STH_AD_IMG");
        intent.setData(uri);
        mContext.startService(intent);
    }

    /**
     * 构造广告请求参数<br>
     * 参数为通用参数，randnum，以及所有缓存广告的id、权重和图片版本列表<br>
     *
     * @return 广告请求参数
     */
    private String buildAdParam() {
        // Three parallel lists built in the same order, so the i-th entries describe one ad. For
        // example, ads (id 12, order 1, ver 3) and (id 40, order 0, ver 1) give "12,40", "1,0" and
        // "3,1".
        StringBuilder sbId = new StringBuilder();    // id
        StringBuilder sbPri = new StringBuilder();   // priority
        StringBuilder sbPicVer = new StringBuilder();// version
        ArrayList<JiAppInfoData> tmpList;
        // The cache is cloned under its lock so the scan is not disturbed by background adds or
        // removals.
        synchronized (mCacheList) {
            tmpList = (ArrayList<JiAppInfoData>) mCacheList.clone();
        }
        // With no cached ads, all three lists are sent as empty strings.
        if (tmpList == null || tmpList.isEmpty()) {
        } else {
            boolean first = true;
            for (JiAppInfoData data : tmpList) {
                if (data == null) {
                    continue;
                }

                // The first flag puts commas only between written entries, so skipped nulls leave
                // no empty items.
                if (first) {
                    first = false;
                } else {
                    sbId.append(",");
                    sbPri.append(",");
                    sbPicVer.append(",");
                }
                sbId.append(data.getAdId());
                sbPri.append(data.getOrder());
                sbPicVer.append(data.getVer());
            }
        }

        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("randnum", JiConfig.getAdRandomNum());
        params.add("ad_list", sbId.toString());
        params.add("pri_list", sbPri.toString());
        params.add("ver_list", sbPicVer.toString());
        // The counter is incremented in asyncAdReq after each post. The first request is type 0,
        // counts 1 to 19 give type 1, and count 20 gives type 2, resets to 0 and then becomes 1
        // again, so every later twentieth request is a full check.
        if (mReqCount == 0) { // 首次请求
            params.add("type", 0);
        } else if (mReqCount % 20 == 0) { // 每20次check一次所有广告
            mReqCount = 0;
            JiConfig.setAdReqCountNum(mReqCount);
            params.add("type", 2);

            // A full check deletes every row whose order is 0 from the provider; the id lists
            // above were already built from the cache.
            String param = "order_no=0";
            deleteDbAndFile(param);
        } else {
            params.add("type", 1);
        }

        if (DEBUG) {
            JiLog.error(TAG, "TST buildAdParam. ad_list: " + sbId.toString());
            JiLog.error(TAG, "TST buildAdParam. order_list: " + sbPri.toString());
            JiLog.error(TAG, "TST buildAdParam. ver_list: " + sbPicVer.toString());
        }

        // Produces the plain parameter string that asyncAdReq then encodes again before posting.
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    /**
     * 解析广告请求结果<br>
     *
     * @param param 服务器返回的编码数据
     */
    private void analyzeAdRsp(String param) {
        // An empty decode result ends parsing with only a log line.
        String rsp = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(rsp)) {
            JiLog.error(TAG, "decode param is null.");
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + rsp);
            }

            try {
                JSONObject jsonObject = new JSONObject(rsp);
                // Missing keys throw JSONException, which is caught at the end. A reply without
                // errMsg is therefore dropped even when icode is 1.
                int iCode = jsonObject.getInt("icode");
                String errMsg = jsonObject.getString("errMsg");
                if (iCode != 1) {
                    JiLog.error(TAG, "analyzeAdRsp | iCode != 1. errMsg=" + errMsg);
                } else {
                    int randnum = jsonObject.getInt("randnum");
                    // A matching randnum means this reply repeats the last applied one, so nothing
                    // in it is applied.
                    if (randnum == JiConfig.getAdRandomNum()) {
                        // 随机响应和上次一样，去掉这一次的请求，不更新
                        JiLog.error(TAG, "same randnum, ignore.");
                    } else {
                        JSONArray adJSONArray = jsonObject.getJSONArray("ag");
                        // With no ads in the reply, randnum is not saved and nothing changes.
                        if (adJSONArray == null || adJSONArray.length() <= 0) {
                            JiLog.error(TAG, "analyzeAdRsp | jSONArray is null");
                        } else {
                            // It is saved before any row changes, so a reply that throws partway
                            // still counts as applied and a repeat of it is ignored.
                            JiConfig.setAdRandomNum(randnum);

                            // Ad ids of the shown rows decide two things: which delArr ids can be
                            // hidden, and whether a reply ad is updated or inserted. The list
                            // stays null when no rows are shown.
                            ArrayList<JiAppInfoData> tmpList = JiAdvertise.getShowData(mContext, 0);
                            ArrayList<Integer> adIdList = null;
                            if (tmpList == null || tmpList.isEmpty()) {
                            } else {
                                adIdList = new ArrayList<>();
                                for (JiAppInfoData data : tmpList) {
                                    if (data == null) {
                                        continue;
                                    }
                                    adIdList.add(data.getAdId());
                                }
                            }

                            // delArr is a comma list of ad ids. It is ignored when empty or when
                            // nothing is shown.
                            String delAdIdStr = jsonObject.getString("delArr");
                            if (TextUtils.isEmpty(delAdIdStr)) {
                            } else if (adIdList == null || adIdList.isEmpty()) {
                            } else {
                                String[] delAdIds = delAdIdStr.split(",");
                                if (delAdIds.length == 0) {
                                } else {
                                    for (String adIdStr : delAdIds) {
                                        try {
                                            // A non-numeric entry throws and is caught per entry,
                                            // so "12,x,40" still hides 12 and 40.
                                            int adId = Integer.valueOf(adIdStr);
                                            // Id -1 is skipped, and so is any id not in the shown
                                            // rows. A matched id gets is_show 0 and is removed
                                            // from mCacheList; the row stays in the provider until
                                            // checkData prunes hidden ready rows.
                                            if (adId == -1) {
                                            } else if (!adIdList.contains(adId)) {
                                            } else {
                                                ContentValues values = new ContentValues();
                                                values.put("is_show", 0);
                                                if (JiAdvertise.update(mContext, values, "ad_id=" + adId, null) <= 0) {
                                                    JiLog.error(TAG, "update db (show==0) failed. adId=" + adId);
                                                }

                                                // The loop breaks right after removing, so the
                                                // iterator is not used after the list changes.
                                                for (JiAppInfoData data : mCacheList) {
                                                    if (data == null) {
                                                        continue;
                                                    }
                                                    if (data.getAdId() == adId) {
                                                        synchronized (mCacheList) {
                                                            if (mCacheList != null && mCacheList.contains(data)) {
                                                                mCacheList.remove(data);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            JiLog.error(TAG, "Integer.getInteger(adIdStr)=" + adIdStr);
                                        }
                                    }
                                }
                            }

                            // All ads from this reply share one receive time, which is stored in
                            // rcv_time.
                            long receiveTime = JiBaseInfo.getCurrentTimeMillis();
                            for (int i = 0; i < adJSONArray.length(); ++i) {
                                JSONObject adJSONObject = adJSONArray.getJSONObject(i);
                                int adId = adJSONObject.getInt("id");

                                // A shown ad with this id is updated field by field. size is
                                // stored multiplied by 1024, so 350 becomes 358400.
                                if ((adIdList != null && !adIdList.isEmpty()) &&
                                        (adIdList.contains(adId))) {
                                    // 已存在，更新
                                    ContentValues values = new ContentValues();
                                    values.put("ad_type", adJSONObject.getInt("adtype"));
                                    values.put("reward_type", adJSONObject.getInt("mtype"));
                                    values.put("share_type", adJSONObject.getInt("sharetype"));
                                    values.put("go_url", adJSONObject.getString("go"));
                                    values.put("pkg_name", adJSONObject.getString("pn"));
                                    values.put("size", adJSONObject.getLong("size") * 1024);
                                    values.put("sp_ver", adJSONObject.getString("sv"));
                                    values.put("title", adJSONObject.getString("title"));
                                    values.put("sub_title", adJSONObject.getString("ftitle"));
                                    values.put("total_rewards", (float) adJSONObject.getDouble("price"));
                                    values.put("icon_url", adJSONObject.getString("logo"));
                                    values.put("pic_s_url", adJSONObject.getString("small"));
                                    values.put("pic_l_url", adJSONObject.getString("big"));
                                    values.put("introduction", adJSONObject.getString("jieshao"));
                                    values.put("explanation", adJSONObject.getString("shuoming"));
                                    values.put("order_no", adJSONObject.getInt("order"));
                                    values.put("pic_ver", adJSONObject.getInt("ver"));
                                    values.put("rcv_time", receiveTime);
                                    Uri uri = JiAdvertise.getUri(mContext, adId);
                                    // This assumes a row exists for the ad id. A changed large
                                    // image URL resets is_ready to 0, so checkData sends the row
                                    // for download again.
                                    if (!JiAdvertise.getData(mContext, uri).getPicLUrl().equals(adJSONObject.getString("big"))) {
                                        values.put("is_ready", 0);
                                    }
                                    if (JiAdvertise.update(mContext, values, "ad_id=" + adId, null) <= 0) {
                                        JiLog.error(TAG, "update db (priority) failed. adId=" + adId);
                                    }
                                    if (DEBUG) {
                                        JiLog.error(TAG, "adId=" + adId + ", is contains. ignore.");
                                    }
                                } else {
                                    // An ad whose package is already installed is skipped
                                    // entirely.
                                    if (JiCommonUtils.isAppInstalled(mContext, adJSONObject.getString("pn"))) {
                                        // 存在已安装广告，此广告无效
                                    } else {
                                        JiAppInfoData data = new JiAppInfoData();
                                        data.setAdId(adId);
                                        data.setAdType(adJSONObject.getInt("adtype"));
                                        data.setRewardType(adJSONObject.getInt("mtype"));
                                        data.setShareType(adJSONObject.getInt("sharetype"));
                                        data.setGoUrl(adJSONObject.getString("go"));
                                        data.setPackageName(adJSONObject.getString("pn"));
                                        data.setSize(adJSONObject.getLong("size") * 1024);
                                        data.setSupportVersion(adJSONObject.getString("sv"));
                                        data.setTitle(adJSONObject.getString("title"));
                                        data.setSubTitle(adJSONObject.getString("ftitle"));
                                        data.setTotalRewards((float) adJSONObject.getDouble("price"));
                                        data.setIconUrl(adJSONObject.getString("logo"));
                                        data.setPicSUrl(adJSONObject.getString("small"));
                                        data.setPicLUrl(adJSONObject.getString("big"));
                                        data.setIntroduction(adJSONObject.getString("jieshao"));
                                        data.setExplanation(adJSONObject.getString("shuoming"));
                                        data.setVer(adJSONObject.getInt("ver"));
                                        int order = adJSONObject.getInt("order");
                                        data.setOrder(order);
                                        data.setReceiveTime(receiveTime);

                                        // A positive order first deletes every row already holding
                                        // that order, so each nonzero order stays on one row. For
                                        // example, a new ad with order 3 replaces the row with
                                        // order_no=3.
                                        if (order <= 0) {
                                        } else {
                                            String deleteParam = "order_no=" + order;
                                            ArrayList<JiAppInfoData> deleteAdList = JiAdvertise.getData(mContext, deleteParam, null, null, 0);
                                            if (deleteAdList == null || deleteAdList.size() <= 0) {
                                            } else {
                                                for (JiAppInfoData deleteData : deleteAdList) {
                                                    // 删除广告
                                                    JiAdvertise.deleteByAdId(mContext, deleteData.getAdId());
                                                }
                                            }
                                        }

                                        // adIdList only covers shown rows, so a hidden row with
                                        // the same ad id is deleted here and then inserted fresh
                                        // below.
                                        if (JiAdvertise.getUri(mContext, adId) != null) {
                                            String deleteParam = "ad_id=" + adId;
                                            ArrayList<JiAppInfoData> deleteAdList = JiAdvertise.getData(mContext, deleteParam, null, null, 0);
                                            if (deleteAdList == null || deleteAdList.size() <= 0) {
                                            } else {
                                                for (JiAppInfoData deleteData : deleteAdList) {
                                                    // 删除广告
                                                    JiAdvertise.deleteByAdId(mContext, deleteData.getAdId());
                                                }
                                            }
                                        }

                                        // The insert happens only when no row for this ad id
                                        // remains, and the new row is then queued for image
                                        // download.
                                        if (JiAdvertise.getUri(mContext, adId) == null) {
                                            Uri uri = JiAdvertise.insert(mContext, data);
                                            if (uri == null) {
                                                JiLog.error(TAG, "analyzeAdRsp | uri is null.");
                                                // A failed insert stops processing of the remaining
                                                // ads in this reply.
                                                break;
                                            } else {
                                                cmdAdImg(uri);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                JiLog.printExceptionStackTrace(e);
            }
        }
    }

    /**
     * 从数据库中获取显示广告（最多AD_CACHE_SIZE个），没有时加载默认广告<br>
     */
    private void getAdDataFromDb() {
        // 从数据库中获取广告信息
        ArrayList<JiAppInfoData> tmpDataList = JiAdvertise.getShowData(mContext, AD_CACHE_SIZE);
        // Defaults are used only when the query returns null. An empty list passes through
        // randomAdList unchanged and leaves the cache empty.
        if (tmpDataList == null) {
            tmpDataList = new ArrayList<>();
            tmpDataList.add(getDefaultAppInfoData(1));
            tmpDataList.add(getDefaultAppInfoData(2));
        } else {
            tmpDataList = randomAdList(tmpDataList);
        }
        // The rows are appended; getCacheList clears the list first so rows are not doubled.
        synchronized (mCacheList) {
            mCacheList.addAll(tmpDataList);
        }
    }

    /**
     * 异步广告请求<br>
     *
     * @return 0为已发起请求，-1为网络未连接
     */
    public int asyncAdReq() {
        int result;
        // With no network, -1 is returned without building parameters or changing the request
        // counter.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            // 网络未连接，什么都不做
            result = -1;
        } else {
            // 构造参数
            String adParam = buildAdParam();
            // The parameter string is encoded again and sent as the form field data, alongside
            // code 0. getBytes uses the platform default charset.
            String encodedParam = JiEnDeCode.encode(adParam.getBytes());

            RequestParams params = new RequestParams();
            params.put("data", encodedParam);
            params.put("code", "0");

            if (JiConsts.DEBUG) {
                JiLog.error(TAG, adParam);
                JiLog.error(TAG, encodedParam);
            }

            // 获取锁屏广告列表信息
            JiAsyncHttpClient.post(mContext, "http://api.adfeed.example/ag_v3.ashx", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            // Only status 200 is parsed; any other status delivered to onSuccess
                            // is just logged.
                            switch (statusCode) {
                                case 200:
                                    if (bytes == null || bytes.length == 0) {
                                        JiLog.error(TAG, "asyncAdReq.onSuccess | bytes is null");
                                    } else {
                                        // 广告请求结果解析放在异步线程里
                                        String rsp = new String(bytes);
                                        // Parsing runs on a new thread, so its provider queries,
                                        // inserts and deletes stay off the callback thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                analyzeAdRsp(rsp);
                                            }
                                        }).start();
                                    }
                                    break;
                                default:
                                    JiLog.error(TAG, "asyncAdReq.onSuccess | statusCode=" + statusCode + ". ");
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] bytes, Throwable throwable) {
                            JiLog.error(TAG, "asyncAdReq.onFailure | statusCode=" + statusCode + ". ");
                        }
                    }
            );
            // The counter increments when the post is issued, not when it succeeds, and it is
            // persisted so the type cycle survives restarts.
            ++mReqCount;
            JiConfig.setAdReqCountNum(mReqCount);
            result = 0;
        }
        return result;
    }

    /**
     * 异步广告图片请求<br>
     *
     * @param uri 广告Uri
     * @return 0为已处理，负数为失败，1为数据已准备好
     */
    public int asyncAdImgReq(final Uri uri) {
        // Returns -1 for a null URI, -2 with no network, -3 when the row is missing, -4 for an
        // invalid id or ad id, 1 when already ready and 0 otherwise.
        int result;

        if (uri == null) {
            JiLog.error(TAG, "asyncAdImgReq | uri is null.");
            result = -1;
        } else if (!JiCommonUtils.isNetworkConnected(mContext)) {
            JiLog.error(TAG, "asyncAdImgReq | network is not connected.");
            result = -2;
        } else {
            JiAppInfoData data = JiAdvertise.getData(mContext, uri);
            if (data == null) {
                JiLog.error(TAG, "asyncAdImgReq | data is null.");
                result = -3;
            } else {
                int id = data.getId();
                int adId = data.getAdId();
                data.getAdType();
                // Both the row id and the ad id must be positive, so the in-memory default ads (ad
                // ids -1 and 0) never reach a download.
                if (id <= 0 || adId <= 0) {
                    JiLog.error(TAG, "asyncAdImgReq | adId <= 0.");
                    result = -4;
                } else {
                    // An already ready row returns 1 and starts no downloads.
                    if (data.isReady()) {
                        JiLog.error(TAG, "asyncAdImgReq | data is ready.");
                        result = 1;
                    } else {
                        // The three images are handled independently. Each non-empty URL maps to a
                        // file in the ad image folder named from the URL plus a suffix: imgL,
                        // _imgS or _icon.
                        String picLUrl = data.getPicLUrl();
                        String picSUrl = data.getPicSUrl();
                        String iconUrl = data.getIconUrl();
                        if (!TextUtils.isEmpty(picLUrl)) {
                            final String picLPath = JiCommonUtils.getAdImgPath() +
                                    File.separator + JiCommonUtils.extractFileName(picLUrl, true) + "imgL";
                            // An existing file skips the download and goes straight to
                            // modifyDbOrCache, so a repeated request fetches only the missing
                            // images.
                            if (!JiCommonUtils.isFileExist(picLPath)) {
                                // 图不存在，开始下载
                                try {
                                    JiLog.error(TAG, "get imgL ad from server");
                                    JiAsyncHttpClient.get(mContext, picLUrl,
                                            new BinaryHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                    // 从服务器获取的图片直接写入文件
                                                    if (JiCommonUtils.stream2File(bytes, picLPath)) {
                                                        // 通知修改数据库或者缓存
                                                        modifyDbOrCache(
                                                                uri,
                                                                picLPath,
                                                                null,
                                                                null);
                                                    } else {
                                                        JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. picLPath=" + picLPath);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers,
                                                                      byte[] bytes, Throwable throwable) {
                                                    JiLog.error(TAG, "asyncAdImgReq.onFailure. picLUrl=" + picLUrl);
                                                }
                                            }
                                    );
                                } catch (Exception e) {
                                    JiLog.printExceptionStackTrace(e);
                                }
                            } else {
                                // Each image reports separately with one path, and each report
                                // re-runs the readiness check for the whole row.
                                modifyDbOrCache(
                                        uri,
                                        picLPath,
                                        null,
                                        null);
                            }
                        }

                        // The small image follows the same pattern as the large one, with its path
                        // passed in the second argument.
                        if (!TextUtils.isEmpty(picSUrl)) {
                            final String picSPath = JiCommonUtils.getAdImgPath() +
                                    File.separator + JiCommonUtils.extractFileName(picSUrl, true) + "_imgS";
                            if (!JiCommonUtils.isFileExist(picSPath)) {
                                // 图不存在，开始下载
                                try {
                                    JiLog.error(TAG, "get imgS ad from server");
                                    JiAsyncHttpClient.get(mContext, picSUrl,
                                            new BinaryHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                    // 从服务器获取的图片直接写入文件
                                                    if (JiCommonUtils.stream2File(bytes, picSPath)) {
                                                        // 通知修改数据库或者缓存
                                                        modifyDbOrCache(
                                                                uri,
                                                                null,
                                                                picSPath,
                                                                null);
                                                    } else {
                                                        JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. picSPath=" + picSPath);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers,
                                                                      byte[] bytes, Throwable throwable) {
                                                    JiLog.error(TAG, "asyncAdImgReq.onFailure. picSPath=" + picSUrl);
                                                }
                                            }
                                    );
                                } catch (Exception e) {
                                    JiLog.printExceptionStackTrace(e);
                                }
                            } else {
                                modifyDbOrCache(
                                        uri,
                                        null,
                                        picSPath,
                                        null);
                            }
                        }

                        // The icon follows the same pattern, with its path passed in the last
                        // argument.
                        if (!TextUtils.isEmpty(iconUrl)) {
                            final String iconPath = JiCommonUtils.getAdImgPath() +
                                    File.separator + JiCommonUtils.extractFileName(iconUrl, true) + "_icon";
                            if (!JiCommonUtils.isFileExist(iconPath)) {
                                // 图不存在，开始下载
                                try {
                                    JiLog.error(TAG, "get icon ad from server");
                                    JiAsyncHttpClient.get(mContext, iconUrl,
                                            new BinaryHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                    // 从服务器获取的图片直接写入文件
                                                    if (JiCommonUtils.stream2File(bytes, iconPath)) {
                                                        // 通知修改数据库或者缓存
                                                        modifyDbOrCache(
                                                                uri,
                                                                null,
                                                                null,
                                                                iconPath);
                                                    } else {
                                                        JiLog.error(TAG, "asyncAdImgReq.onSuccess. save failed. iconPath=" + iconPath);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers,
                                                                      byte[] bytes, Throwable throwable) {
                                                    JiLog.error(TAG, "asyncAdImgReq.onFailure. iconUrl=" + iconUrl);
                                                }
                                            }
                                    );
                                } catch (Exception e) {
                                    JiLog.printExceptionStackTrace(e);
                                }
                            } else {
                                modifyDbOrCache(
                                        uri,
                                        null,
                                        null,
                                        iconPath);
                            }
                        }

                        // A result of 0 means downloads were started or existing files were
                        // recorded, not that the ad is ready yet.
                        result = 0;
                    }
                }
            }
        }
        return result;
    }
}
