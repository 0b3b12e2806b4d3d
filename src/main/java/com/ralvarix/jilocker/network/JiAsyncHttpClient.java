package com.ralvarix.jilocker.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class JiAsyncHttpClient {
    private static final AsyncHttpClient mClient = JiSyncHttpClient.withProxy(new AsyncHttpClient());

    public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
        mClient.get(context, url, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(context, url, params, handler);
    }
}
