/*
 * Asks the server how much money a successful right slide adds and passes that amount to
 * OnRightSlideMoneyListener. req() queues a Volley POST carrying only the base parameters, encoded
 * into the "data" field with "code" set to "0". The reply is decoded and parsed on a separate
 * thread by analyseRsp, which calls either doSuccess with the amount or doFailure with a message.
 * Network errors skip parsing and report a null message.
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

public class JiRightSlideMoneyManager {
    private static final String TAG = JiRightSlideMoneyManager.class.getSimpleName();
    private Context mContext;
    private OnRightSlideMoneyListener mListener;
    /**
     * The last request queued by req(); cancel() acts only on this one.
     */
    private StringRequest mRequest;

    public JiRightSlideMoneyManager(Context context) {
        this.mContext = context;
    }

    public JiRightSlideMoneyManager(Context context, OnRightSlideMoneyListener listener) {
        this (context);
        this.mListener = listener;
    }

    /**
     * 获取右滑成功增加金额的监听
     */
    public void setOnRightSlideMoneyListener(OnRightSlideMoneyListener listener) {
        this.mListener = listener;
    }
    /**
     * Volley calls this through getParams when it writes the body, so the base parameters reflect
     * their state at send time.
     */
    private String buildParam () {
        String params;
        JiParameters jiParameters = JiBaseInfo.getBaseParams();
        params = JiEnDeCode.buildUrlParam(jiParameters);
        return params;
    }

    private void analyseRsp (String rsp) {
        // Any empty decoded reply becomes the generic server exception message.
        String response = JiEnDeCode.decodeEx(rsp);
        if (TextUtils.isEmpty(response)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                int icode = jsonObject.getInt("icode");
                // Only icode 1 means success; a non-success reply without errMsg throws and ends
                // in the generic failure message instead.
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // The amount is passed on as text; org.json's getString coerces a numeric
                    // value, so a reply holding 5 reaches the listener as "5".
                    String money = jsonObject.getString("money");
                    doSuccess(money);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();

        mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/Getrightmoney.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Callbacks from parsing therefore run on this new thread rather than on
                        // Volley's delivery thread.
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
                // A null message marks a network or HTTP failure, as opposed to a server-reported
                // error.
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

    private void doSuccess(String money) {
        if (mListener != null) {
            mListener.onSuccess(money);
        }
    }

    private void doFailure(String failure) {
        if (mListener != null) {
            mListener.onFailure(failure);
        }
    }

    /**
     * This has no effect on a reply whose parsing thread has already started.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }


    /**
     *获取右滑成功增加金额的监听
     */
    public interface OnRightSlideMoneyListener {
        /**
         *
         * @param money 增加的金额
         */
        void onSuccess(String money);

        void onFailure(String failure);

    }
}
