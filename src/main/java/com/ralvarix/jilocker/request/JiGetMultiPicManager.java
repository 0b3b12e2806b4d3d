/*
 * Fetches a picture URL for one ad id from the server and hands it to a listener. req() queues a
 * Volley POST whose form body is built lazily in getParams() from the shared base parameters plus
 * the ad id. The raw reply is decoded and parsed by analyseRsp() on a new worker thread, which
 * then calls doSuccess or doFailure. Transport errors skip parsing and report failure with a null
 * message, and cancel() acts on whichever request req() created most recently.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGetMultiPicManager {
    private static final String TAG = JiGetMultiPicManager.class.getSimpleName();
    private Context mContext;
    private OnGetMultiPicListener mListener;
    /**
     * Sent as the "adid" parameter on every request; it is fixed at construction and has no
     * setter.
     */
    private int mAdid;
    /**
     * Can be called before or after req(), because the callbacks read mListener only when a result
     * arrives.
     */
    public void setOnGetMultiPicListener(OnGetMultiPicListener listener) {
        mListener = listener;
    }

    /**
     * Only the latest request is kept, so calling req() twice leaves the earlier one out of reach
     * of cancel().
     */
    private StringRequest mRequest;

    /**
     * With no listener set, results are still fetched and parsed but then dropped by doSuccess and
     * doFailure.
     */
    public JiGetMultiPicManager(Context context, int adid) {
        this.mContext = context;
        mAdid = adid;
    }

    public JiGetMultiPicManager(Context context, int adid, OnGetMultiPicListener listener) {
        this(context, adid);
        this.mListener = listener;
    }

    /**
     * Copies the shared base parameters, adds the ad id and serializes them into one URL-parameter
     * string, which getParams() then encodes.
     */
    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("adid", mAdid);
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        // The listeners below run on Volley's delivery thread, which is the main thread by
        // default.
        mRequest = new StringRequest(StringRequest.Method.POST, "http://data.lockapp.example/GetStdAlonePic.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Decoding and JSON parsing run on a fresh thread, so onSuccess and most
                        // onFailure calls reach the listener off the main thread, while transport
                        // errors reach it on the delivery thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                analyseRsp(s);
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                JiLog.printExceptionStackTrace(volleyError);
                // A null message marks a network or HTTP failure, as opposed to an error string
                // sent by the server.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs when Volley builds the body, so the base parameters are read at send time
                // rather than when req() was called.
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String,String> map = new HashMap<String, String>();
                map.put("data", data2);
                // The plain parameter string goes in "data" only after encoding, and "code" is
                // always the literal "0".
                map.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, data1);
                    JiLog.error(TAG, data2);
                }
                return map;
            }
        };
        requestQueue.add(mRequest);
    }

    private void analyseRsp(String s) {
        String rsp = JiEnDeCode.decodeEx(s);
        // Covers a reply that decodes to null or "", which is reported with the localized generic
        // server-error text.
        if (TextUtils.isEmpty(rsp)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: "+rsp);
            }
            try {
                JSONObject jsonObject = new JSONObject(rsp);
                int icode = jsonObject.getInt("icode");
                // Only icode 1 counts as success; any other value, for example 0, forwards the
                // server's errMsg, and a missing errMsg throws into the catch below.
                if (icode!=1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    String picurl = jsonObject.getString("picurl");
                    doSuccess(picurl);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException"+e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(String picurl) {
        if (mListener!=null)
            mListener.onSuccess(picurl);
    }

    private void doFailure(String msg) {
        if (mListener!=null)
            mListener.onFailure(msg);
    }

    /**
     * Does nothing before req(), because mRequest is still null, and it cannot stop parsing once
     * the worker thread has started.
     */
    public void cancel() {
        if (mRequest!=null) {
            mRequest.cancel();
        }
    }

    public interface OnGetMultiPicListener {
        void onSuccess(String picurl);
        void onFailure(String errMsg);
    }
}
