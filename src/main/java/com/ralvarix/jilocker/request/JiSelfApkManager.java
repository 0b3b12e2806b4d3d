/*
 * Fetches a download URL from the server with one POST and hands it to an OnSelfApkListener. req()
 * queues a Volley StringRequest, and that request's getParams() builds the encoded body through
 * buildParam(). analyseRsp() decodes and parses the raw reply on a freshly started thread and ends
 * in exactly one doSuccess() or doFailure(). Transport errors skip parsing and go straight to
 * doFailure(null). mRequest holds the latest request so that cancel() can stop it.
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

public class JiSelfApkManager {

    private static final String TAG = JiSelfApkManager.class.getSimpleName();

    /**
     * May be null, for example after the one-argument constructor; doSuccess() and doFailure()
     * then drop results without notice.
     */
    private OnSelfApkListener mListener;

    /**
     * When true, buildParam() adds type=3 to the base parameters. Only the three-argument
     * constructor sets it, so the one-argument form always sends the plain parameter set.
     */
    private boolean mIsShortUrl;

    private Context mContext;

    private StringRequest mRequest;

    public interface OnSelfApkListener {
        void onSuccess(String url);

        void onFailure(String msg);
    }

    public JiSelfApkManager(Context context) {
        mContext = context;
    }

    public JiSelfApkManager(Context context, boolean isShortUrl,
            OnSelfApkListener l) {
        this(context);
        mIsShortUrl = isShortUrl;
        mListener = l;
    }

    public void setOnSelfApkListener(OnSelfApkListener listener) {
        mListener = listener;
    }

    /**
     * Starts from JiBaseInfo's base parameters and joins them into one parameter string with
     * JiEnDeCode.buildUrlParam. getParams() then encodes that string before sending.
     */
    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        if (mIsShortUrl) {
            params.add("type", 3);
        }
        String param = JiEnDeCode.buildUrlParam(params);
        return param;
    }

    private void analyseRsp(final String rsp) {
        String value = JiEnDeCode.decodeEx(rsp);
        // A null or empty decode result is reported with the generic server exception text instead
        // of being parsed.
        if (TextUtils.isEmpty(value)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + value);
            }

            try {
                JSONObject jsonObject = new JSONObject(value);
                int iCode = jsonObject.getInt("icode");
                // errMsg is read before the icode check, so a reply without errMsg lands in the
                // catch block even when icode is 1. For example, {"icode":1,"url":"x"} ends in
                // onFailure with the generic message, not onSuccess.
                String errMsg = jsonObject.getString("errMsg");
                // Only icode 1 counts as success; any other value passes the server's errMsg to
                // the listener.
                if (iCode != 1) {
                    doFailure(errMsg);
                } else {
                    String url = jsonObject.getString("url");
                    doSuccess(url);
                }

            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://data.lockscreen-app.example/GetApkUrl.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Decoding and parsing run on this new thread, so the listener callbacks
                        // from analyseRsp() arrive off the delivery thread. Callers that touch
                        // views must switch threads themselves.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                analyseRsp(s);
                            }
                        }).start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        JiLog.printExceptionStackTrace(volleyError);
                        // Network and HTTP errors report a null message, so onFailure
                        // implementations must accept null.
                        doFailure(null);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String param = buildParam();
                String data = JiEnDeCode.encode(param.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", data);
                map.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, param);
                    JiLog.error(TAG, data);
                }
                return map;
            }
        };

        requestQueue.add(mRequest);
    }

    private void doSuccess(String url) {
        if (mListener != null) {
            mListener.onSuccess(url);
        }
    }

    private void doFailure(String msg) {
        if (mListener != null) {
            mListener.onFailure(msg);
        }
    }

    /**
     * Cancels only the most recent request from req(). A reply whose parsing thread has already
     * started still reaches the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

}
