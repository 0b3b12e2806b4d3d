package com.ralvarix.jilocker.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Blocking requests, for the polling threads.
 */
public class JiSyncHttpClient {
    private static final SyncHttpClient mClient = withProxy(new SyncHttpClient());

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(context, url, params, handler);
    }

    // The Apache client ignores the JVM's proxy setting: hand it on.
    static <T extends AsyncHttpClient> T withProxy(T client) {
        String host = System.getProperty("http.proxyHost");
        if (host != null && host.length() > 0) {
            client.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
        return client;
    }
}
