/*
 * Asks the server for an integer code tied to a user id and hands it to a listener.
 * inviteCodeRequest() queues a Volley POST whose encoded body holds only the uid, not the shared
 * base parameters. analyseRsp() decodes and parses the reply on a new thread and calls doSuccess
 * or doFailure. Network errors report null without logging, and cancel() stops the last queued
 * request.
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
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiInviteCodeManager {

    public static final String TAG = JiInviteCodeManager.class.getSimpleName();
    /**
     * Fixed at construction and sent as the only request parameter.
     */
    private int uid;
    private Context mContext;
    private OnInviteCodeListener mListener;

    /**
     * Can be set after the request is queued, because the callbacks read mListener only when a
     * result arrives.
     */
    public void setOnInviteCodeListener(OnInviteCodeListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaced on every inviteCodeRequest() call, so only the newest request can be cancelled.
     */
    private StringRequest mRequest;

    /**
     * Passing no listener means results are fetched and silently discarded.
     */
    public JiInviteCodeManager(Context context, int uid) {
        this.mContext = context;
        this.uid = uid;
    }

    public JiInviteCodeManager(Context context, int uid, OnInviteCodeListener listener) {
        this(context, uid);
        mListener = listener;
    }

    public void inviteCodeRequest() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(StringRequest.Method.POST, "http://data.lockapp.example/GetUserCode.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // Moves decoding and parsing off Volley's delivery thread, so the listener is
                // called from this worker thread on the response path.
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
                // Unlike the response path, the error is neither logged nor parsed; the listener
                // gets null.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when it builds the body; no debug logging of the parameters
                // happens here.
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", data2);
                // This constant request field "code" is separate from the integer "code" read back
                // from the reply.
                map.put("code", "0");
                return map;
            }
        };
        requestQueue.add(mRequest);
    }

    /**
     * Starts from an empty JiParameters instead of JiBaseInfo.getBaseParams(), so only uid is
     * serialized.
     */
    private String buildParam() {
        JiParameters parameters = new JiParameters();
        parameters.add("uid", uid);
        String result = JiEnDeCode.buildUrlParam(parameters);
        return result;
    }

    private void analyseRsp(String s) {
        String result = JiEnDeCode.decodeEx(s);
        // A reply that decodes to null or "" is reported with the localized generic server-error
        // message.
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + result);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int icode = jsonObject.getInt("icode");
                // Any icode other than 1, such as 0, forwards the server's errMsg; a missing
                // errMsg lands in the catch.
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // The code must be numeric; a missing or non-numeric value throws and becomes
                    // a generic failure.
                    int code = jsonObject.getInt("code");
                    doSuccess(code);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JsonException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(int code) {
        if (mListener != null)
            mListener.onSuccess(code);
    }

    private void doFailure(String errMsg) {
        if (mListener != null)
            mListener.onFailure(errMsg);
    }

    public interface OnInviteCodeListener {
        void onSuccess(int code);
        void onFailure(String errMsg);
    }

    /**
     * No effect before the request exists, and once the worker thread has the response, the
     * callback still runs.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
