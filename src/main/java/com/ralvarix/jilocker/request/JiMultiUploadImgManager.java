/*
 * Uploads a set of image files together with an encoded task record in one multipart POST, using
 * xUtils HttpUtils rather than the shared Volley queue. The constructor fixes the ad id, price
 * string and image paths. req builds the body in buildParam and forwards every xUtils callback
 * (start, progress, success, failure) to OnMultiUploadImgListener unchanged. The server reply is
 * passed on raw as a ResponseInfo, with no decoding or parsing here.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;

import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class JiMultiUploadImgManager {
    private static final String TAG = JiMultiUploadImgManager.class.getSimpleName();
    private Context mContext;
    /**
     * Kept by reference, so changes the caller makes to the list before req affect which files are
     * sent.
     */
    private List<String> mImgPaths;
    private int mAdId;
    private String money;
    private OnMultiUploadImgListener mListener;

    public void setOnMultiUploadImgListener(OnMultiUploadImgListener listener) {
        mListener = listener;
    }

    public JiMultiUploadImgManager(Context context, int adid, String money, List<String> imgPaths) {
        mContext = context;
        mImgPaths = imgPaths;
        mAdId = adid;
        this.money = money;
    }

    public JiMultiUploadImgManager(Context context, int adid, String money, List<String> imgPaths, OnMultiUploadImgListener listener) {
        this(context, adid, money, imgPaths);

        mListener = listener;
    }

    private RequestParams buildParam() {
        RequestParams params = new RequestParams();

        // The encoded record carries an empty pic value; the images themselves travel as separate
        // file parts.
        JiParameters jiParameters = JiBaseInfo.getBaseParams();
        jiParameters.add("type", 2);
        jiParameters.add("adid", mAdId);
        jiParameters.add("pic", "");
        jiParameters.add("price", money);
        String urlParam = JiEnDeCode.buildUrlParam(jiParameters);
        // Logged on every call, not only in debug builds.
        JiLog.error(TAG, "data1=" + urlParam);
        String data = JiEnDeCode.encode(urlParam.getBytes());

        params.addBodyParameter("data", data);
        // Each path becomes a file part named by its index, in list order: paths [a, b] produce
        // parts pic0 and pic1.
        for (int i = 0; i < mImgPaths.size(); i++) {
            JiLog.error(TAG, "path=" + mImgPaths.get(i));
            params.addBodyParameter("pic" + i, new File(mImgPaths.get(i)));
        }

        return params;
    }

    public void req() {
        // With no paths the call returns silently, so no request is made and no listener method
        // runs.
        if (mImgPaths == null || mImgPaths.size() == 0) {
            return;
        }

        RequestParams params = buildParam();
        // A new HttpUtils is created per call and no handle is kept, so an upload started here
        // cannot be cancelled through this class.
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://data.lockscreen.example/UploadTaskPic.ashx";

        httpUtils.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        doStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        JiLog.error(TAG, "onLoading" + total + ":" + current);
                        doLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        doSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        doFailure(e, s);
                    }
                });
    }

    private void doStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    private void doLoading(long total, long current, boolean isUploading) {
        if (mListener != null) {
            mListener.onLoading(total, current, isUploading);
        }
    }

    private void doSuccess(ResponseInfo<String> responseInfo) {
        if (mListener != null) {
            mListener.onSuccess(responseInfo);
        }
    }

    private void doFailure(HttpException e, String s) {
        if (mListener != null) {
            mListener.onFailure(e, s);
        }
    }

    public interface OnMultiUploadImgListener {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onSuccess(ResponseInfo<String> responseInfo);

        void onFailure(HttpException e, String s);
    }
}
