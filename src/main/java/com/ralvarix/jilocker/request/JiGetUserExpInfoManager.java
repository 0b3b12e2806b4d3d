/*
 * Retrieves the user's level and experience values from the server for a listener. req() queues a
 * Volley POST whose body is the encoded base parameters, built lazily in getParams(). The reply is
 * decoded and parsed by analyseRsp() on a separate thread, which succeeds only if icode is 1 and
 * both numbers are present. Network errors bypass parsing and report a null message, and cancel()
 * targets the last request that req() created.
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

public class JiGetUserExpInfoManager {
    private static final String TAG = JiGetUserExpInfoManager.class.getSimpleName();
    private Context mContext;
    private OnExpInfoListener mListener;
    /**
     * Overwritten by every req(); earlier requests stay queued but can no longer be cancelled
     * through this object.
     */
    private StringRequest mRequest;
    /**
     * Without a listener, parsing still happens, but doSuccess and doFailure discard the outcome.
     */
    public JiGetUserExpInfoManager(Context context) {
        this.mContext = context;
    }

    public JiGetUserExpInfoManager(Context context, OnExpInfoListener listener) {
        this(context);
        mListener = listener;
    }

    public void setOnExpInfoListener(OnExpInfoListener listener) {
        mListener = listener;
    }

    /**
     * Uses only the common base parameters; no user-specific field is added here.
     */
    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    /**
     * Called from a worker thread, so listener callbacks from here are not on the main thread.
     */
    private void analyseRsp(String s) {
        String rsp = JiEnDeCode.decodeEx(s);
        // A reply that decodes to nothing becomes the localized generic server-error message.
        if (TextUtils.isEmpty(rsp)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: "+rsp);
            }
            try {
                JSONObject jsonObject = new JSONObject(rsp);
                int icode = jsonObject.getInt("icode");
                // Success needs icode exactly 1; for example, icode 2 forwards errMsg, and if
                // errMsg is absent the resulting JSONException yields the generic message.
                if (icode!=1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // Both level and exp must be present and numeric; if exp is missing, the catch
                    // fires and level is never delivered, so no partial result is reported.
                    int level = jsonObject.getInt("level");
                    int exp = jsonObject.getInt("exp");
                    doSuccess(level,exp);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException"+e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(StringRequest.Method.POST, "http://data.lockapp.example/GetUserExpInfo.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Keeps decoding and JSON work off Volley's delivery thread, which is the
                        // main thread by default.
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
                // Transport failures are not logged as server text; the listener gets null.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read at send time by Volley, then encoded into the "data" form field next to a
                // constant "code" of "0".
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String,String> map = new HashMap<String, String>();
                map.put("data", data2);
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

    private void doSuccess(int level, int exp) {
        if (mListener != null)
            mListener.onSuccess(level,exp);
    }

    private void doFailure(String erroeMsg) {
        if (mListener != null)
            mListener.onFailure(erroeMsg);
    }

    /**
     * Before req() this does nothing; once onResponse has started the worker thread, the result is
     * still delivered.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * onFailure may receive null, a server errMsg, or the localized generic message.
     */
    public interface OnExpInfoListener {
        void onSuccess(int level, int exp);
        void onFailure(String errorMsg);
    }
}
