/*
 * Registers the device with the server and reports the outcome through OnRegisterListener. req()
 * queues a Volley POST whose body is built in getParams: buildParam collects the base parameters
 * plus the installed-app list, the result is encoded into the "data" field, and "code" is sent as
 * "0". A successful HTTP reply goes to a new thread, where analyseRsp decodes and parses it and
 * ends in one doSuccess or doFailure call. A network error goes straight to doFailure(null), and
 * callbacks made while no listener is set are dropped.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class JiRegisterManager {

    private static final String TAG = JiRegisterManager.class.getSimpleName();
    private Context mContext;
    private OnRegisterListener mListener;
    /**
     * Holds the most recent request so cancel() can reach it; a second req() replaces it, and the
     * earlier request can no longer be cancelled from here.
     */
    private StringRequest mRequest;

    public JiRegisterManager(Context context) {
        this.mContext = context;
    }

    public JiRegisterManager(Context context, OnRegisterListener listener) {
        this (context);
        this.mListener = listener;
    }

    /**
     * 注册监听
     */
    public void setOnAppInfoListener(OnRegisterListener listener) {
        this.mListener = listener;
    }

    /**
     * Volley calls this through getParams when it writes the request body, so the installed-app
     * list is read at send time rather than when req() is called.
     */
    private String buildParam () {
        String params;
        JiParameters jiParameters = JiBaseInfo.getBaseParams();
        String alist = JiBaseInfo.getInstalledAppList();
        jiParameters.add("alist", alist);
        params = JiEnDeCode.buildUrlParam(jiParameters);
        return params;
    }

    private void analyseRsp (String rsp) {
        // An empty decoded reply is reported as the generic server exception and is never parsed.
        String response = JiEnDeCode.decodeEx(rsp);
        if (TextUtils.isEmpty(response)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // icode 1 is the only success value; any other code reports the server's errMsg,
                // and a reply without errMsg throws and ends in the generic message.
                int code = jsonObject.getInt("icode");
                if (code != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // All four integers must be present, or getInt throws and the catch reports a
                    // generic failure instead of a partial success.
                    int uid = jsonObject.getInt("uid");
                    int mid = jsonObject.getInt("mid");
                    int devState = jsonObject.getInt("state");
                    int ret = jsonObject.getInt("return");
                    doSuccess(uid, mid, devState, ret);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/rg.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs on a fresh thread, so results from it reach the listener
                        // off Volley's delivery thread; a listener that touches UI must switch
                        // threads itself.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                analyseRsp(response);
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                JiLog.printExceptionStackTrace(volleyError);
                // Network and HTTP errors pass null as the message, which tells them apart from
                // server-reported errors, since those always carry text.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String params = buildParam();
                String data = JiEnDeCode.encode(params.getBytes());
                Map<String, String> p = new HashMap<>();
                p.put("data", data);
                p.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, params);
                    JiLog.error(TAG, data);
                }
                return p;
            }
        };

        queue.add(mRequest);
    }

    private void doSuccess(int uid, int mid, int devState, int ret) {
        if (mListener != null) {
            mListener.onSuccess(uid, mid, devState,ret);
        }
    }

    private void doFailure(String failure) {
        if (mListener != null) {
            mListener.onFailure(failure);
        }
    }

    /**
     * Cancelling stops Volley from delivering a reply, but once onResponse has started the parsing
     * thread, the listener is still called.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * 注册回调接口
     */
    public interface OnRegisterListener {
        /**
         *
         * @param uid 服务器返回的 uid
         * @param mid 服务器返回的 mid
         * @param state 服务器返回的 state
         * @param ret 服务器返回的 return
         */
        void onSuccess(int uid, int mid, int state, int ret);

        void onFailure(String failure);

    }
}
