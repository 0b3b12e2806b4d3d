/*
 * Sends the parameters set through setBaseParams to the server's update endpoint and reports the
 * result to an optional listener. userInfoPost queues a Volley POST whose body is built inside
 * getParams, so mParams must be set before the request is sent. Each response is decoded and
 * parsed on a newly started thread, so listener callbacks run off the thread that delivered the
 * response. Success requires both icode and return to be 1, and then the server's money string is
 * passed on. Every other outcome goes to onFailure.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class JiUpdateUserInfoManager {
    public static final String TAG = JiUpdateUserInfoManager.class.getSimpleName();
    private Context mContext;
    private String mKey;
    private String mValue;
    /**
     * May stay null. doSuccess and doFailure then drop the result without notice.
     */
    private OnUpdateUserInfoListener mListener;
    /**
     * Each userInfoPost call overwrites this, so cancel only reaches the most recent request.
     */
    private StringRequest mRequest;

    public void setUpdateUserInfoListener(OnUpdateUserInfoListener listener) {
        mListener = listener;
    }

    public JiUpdateUserInfoManager(Context context) {
        mContext = context;
    }

    public JiUpdateUserInfoManager(Context context, OnUpdateUserInfoListener listener) {
        mListener = listener;
        mContext = context;
    }

    public void setKeyAndValue(String key, String value) {
        mKey = key;
        mValue = value;
    }

    /**
     * This is read in getParams when Volley builds the body, not when userInfoPost runs.
     */
    JiParameters mParams;

    public void setBaseParams(JiParameters params) {
        mParams = params;
    }

    public void userInfoPost() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        // Parsing is handed to a fresh thread per response instead of running in this callback,
        // which is why listeners cannot assume any particular thread.
        mRequest = new StringRequest(Method.POST, "http://data.lockapp.example/UpdataInfo.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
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
                // Transport and HTTP errors report a null message. Listeners tell these apart from
                // server-supplied text by the null.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is the parameters flattened to a URL-style string, encoded by
                // JiEnDeCode and sent as field "data" together with a fixed "code" of "0".
                // getBytes uses the platform default charset.
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", data2);
                map.put("code", "0");
                return map;
            }
        };
        requestQueue.add(mRequest);
    }

    private String buildParam() {
        String result = JiEnDeCode.buildUrlParam(mParams);
        return result;
    }

    private void analyseRsp(String param) {
        // If decoding yields null or an empty string, the localized server-exception text is
        // reported instead of parsing.
        String result = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + result);
            }
            try {
                int icode;
                JSONObject jsonObject = new JSONObject(result);
                icode = jsonObject.getInt("icode");
                // There are two status levels. For example, {"icode":1,"return":0,"errMsg":"x"}
                // passes the first check, fails the second and calls onFailure("x"). Only icode 1
                // with return 1 reads "money".
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    int success = jsonObject.getInt("return");
                    if (success == 1) {
                        String money = jsonObject.getString("money");
                        doSuccess(money);
                        return;
                    } else {
                        String errMsg = jsonObject.getString("errMsg");
                        doFailure(errMsg);
                    }
                }
            } catch (JSONException e) {
				// Malformed JSON and any missing key ("icode", "return", "money" or "errMsg" on
				// the path taken) end here with the generic message.
				JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(String money) {
        if (mListener != null) {
            mListener.onSuccess(money);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling stops Volley from delivering callbacks. A parse thread that was already started
     * still finishes and notifies the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * onSuccess receives money exactly as the server's string. onFailure may receive null after a
     * network error.
     */
    public interface OnUpdateUserInfoListener {
        void onSuccess(String money);

        void onFailure(String errMsg);
    }
}
