/*
 * Sends an encoded POST to the address endpoint and reports the returned "money" value through
 * onUpdateAddressListener. req first checks that buildParam yields a non-empty payload and reports
 * failure without queuing otherwise. Volley then calls getParams, which encodes that payload as
 * the "data" field. The reply is decoded and parsed on a fresh thread, where a non-empty errMsg or
 * an icode other than 1 becomes onFailure and everything else sends the money string to onSuccess.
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
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 收货地址更新请求管理类
 */
public class JiUpdateAddressManager {
    private static final String TAG = JiUpdateAddressManager.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the last queued request so cancel can reach it.
     */
    private StringRequest mRequest;
    private onUpdateAddressListener mListener;

    /**
     * onSuccess receives the server's "money" string unchanged; onFailure receives the server
     * message, the generic text, or null for transport errors.
     */
    public interface onUpdateAddressListener {
        void onSuccess(String mNewMoney);
        void onFailure(String error_hint);
    }

    public JiUpdateAddressManager(Context context) {
        this.mContext = context;
    }

    public JiUpdateAddressManager(Context context, onUpdateAddressListener listener) {
        this(context);
        this.mListener = listener;
    }

    /**
     * Replaces any listener passed to the constructor.
     */
    public void setOnUpdataAddressComplite(onUpdateAddressListener listener) {
        this.mListener = listener;
    }

    /**
     * The only payload source: req checks it as a precondition and getParams encodes it, so the
     * request goes out only if this returns non-empty text.
     */
    public String buildParam() {
        return null;
    }

    /**
     * 触发请求
     */
    public void req() {
        // This failure is reported synchronously on the caller's thread, before any request
        // exists.
        if(TextUtils.isEmpty(buildParam())) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();

        // Hands the body to a new thread, so callbacks from analyseRsp arrive off Volley's
        // delivery thread.
        Response.Listener<String> success = new Response.Listener<String>() {

            public void onResponse(final String response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analyseRsp(response);
                    }
                }).start();

            }
        };

        // Errors are logged and reported with a null hint.
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JiLog.printExceptionStackTrace(error);
                doFailure(null);
            }
        };

        mRequest = new StringRequest(Request.Method.POST, "http://data.server.example/AddAddress.ashx", success, failure) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // In debug builds both the plain and the encoded payload are logged.
                String plain_post_data = buildParam();
                String en_post_data = JiEnDeCode.encode(plain_post_data.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", en_post_data);
                map.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, plain_post_data);
                    JiLog.error(TAG, en_post_data);
                }
                return map;
            }
        };

        requestQueue.add(mRequest);
    }

    /**
     * 服务器响应分析
     * @param rsp 需要解析的字符串
     */
    private void analyseRsp(String rsp) {
        // An empty decode result is reported as the generic server error.
        String json = JiEnDeCode.decodeEx(rsp);

        if(TextUtils.isEmpty(json)) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }

        if(JiConsts.DEBUG) {
            JiLog.error(TAG, "onResponse: " + json);
        }

        String newMoney = null;
        try {
            final JSONObject jsonObject = new JSONObject(json);
            int icode = jsonObject.getInt("icode");
            // errMsg is required; if it is missing, the JSONException path reports the generic
            // message.
            String errMsg = jsonObject.getString("errMsg");

            // The message is checked before icode, so a non-empty errMsg fails even with icode 1;
            // for example icode 1 with errMsg "x" gives onFailure("x").
            if (!TextUtils.isEmpty(errMsg)) {
                doFailure(errMsg);
                return;
            }

            // Reached only with an empty errMsg, so a failure here passes that empty string on.
            if (icode != 1) {
                doFailure(errMsg);
            } else {
                // A missing "money" key throws and becomes the generic failure instead of a
                // success with null.
                newMoney = jsonObject.getString("money");

                doSuccess(newMoney);
            }

        } catch (JSONException e) {
            JiLog.error(TAG, "JSONException" + e);
            doFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    /**
     * Runs on the parsing thread and is skipped when no listener is set.
     */
    private void doSuccess(String newMoney) {
        if(mListener != null) {
            mListener.onSuccess(newMoney);
        }
    }
    private void doFailure(String error_hint) {
        if(mListener != null) {
            mListener.onFailure(error_hint);
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // A reply already handed to the worker thread is still delivered after cancel.
        if(mRequest != null) {
            mRequest.cancel();
        }
    }

}
