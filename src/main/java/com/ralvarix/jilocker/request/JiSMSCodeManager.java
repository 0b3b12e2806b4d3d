/*
 * Asks the server to issue a verification code for a phone number and passes the returned code to
 * OnSMSCodeListener. The phone number, action and issms values come from a constructor or from
 * setters. buildParam reads them only when Volley calls getParams to write the POST body, so
 * setter calls made after req() but before sending still take effect. The reply is decoded and
 * parsed on a separate thread by analyseRsp, which reports one success or failure; network errors
 * report failure with a null message.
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

public class JiSMSCodeManager {

    private static final String TAG = JiSMSCodeManager.class.getSimpleName();
    private Context mContext;
    private OnSMSCodeListener mListener;
    /**
     * Sent as "act"; it stays 0 when a constructor without it is used.
     */
    private int mAction;
    private String mPhoneNum;
    private StringRequest mRequest;
    /**
     * Sent as "issms"; it defaults to 0, like mAction.
     */
    private int mIsSms;

    /**
     * Leaves the phone number null, so setPhoneNum must be called before req().
     */
    public JiSMSCodeManager(Context context) {
        this.mContext = context;
    }

    /**
     * Like the one-argument constructor, this leaves the phone number null and action and issms at
     * 0.
     */
    public JiSMSCodeManager(Context context, OnSMSCodeListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public JiSMSCodeManager(Context context, String phoneNum, int action, int issms) {
        this.mContext = context;
        this.mPhoneNum = phoneNum;
        this.mAction = action;
        this.mIsSms = issms;
    }

    public JiSMSCodeManager(Context context, String phoneNum, int action, int issms, OnSMSCodeListener listener) {
        this (context, phoneNum, action, issms);
        this.mListener = listener;
    }

    /**
     * 设置需要提交的电话号码
     */
    public void setPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
    }

    /**
     * 设置动作类型
     */
    public void setAction(int action) {
        this.mAction = action;
    }
    /**
     * 设置 issms 参数
     */
    public void setmIsSms(int isSms) {
        this.mIsSms = isSms;
    }

    /**
     * 验证码监听
     */
    public void setOnAppInfoListener(OnSMSCodeListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null instead of a parameter string when the phone number is null or empty. With a
     * number, the base parameters gain mobile, act and issms entries before encoding.
     */
    private String buildParam () {
        String params;
        if (TextUtils.isEmpty(mPhoneNum)) {
            params = null;
        } else {
            JiParameters jiParameters = JiBaseInfo.getBaseParams();
            jiParameters.add("mobile", mPhoneNum);
            jiParameters.add("act", mAction);
            jiParameters.add("issms", mIsSms);
            params = JiEnDeCode.buildUrlParam(jiParameters);
        }
        return params;
    }

    private void analyseRsp (String rsp) {
        String response = JiEnDeCode.decodeEx(rsp);
        // An empty decoded reply is reported as the generic server exception.
        if (TextUtils.isEmpty(response)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("icode");
                // errMsg is read before icode is checked, so a reply without errMsg fails with the
                // generic message even when icode is 1.
                String message = jsonObject.getString("errMsg");
                if (code != 1) {
                    doFailure(message);
                } else {
                    // A success code is not enough: "yzm" must also be non-empty, or the server's
                    // errMsg is reported as the failure.
                    String yzm = jsonObject.getString("yzm");
                    if (TextUtils.isEmpty(yzm)) {
                        doFailure(message);
                    } else {
                        doSuccess(yzm);
                    }
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();

        mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/SendSms.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Success and failure from parsing arrive on this new thread.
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
                // A null message means the request itself failed, not the server.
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

    private void doSuccess(String success) {
        if (mListener != null) {
            mListener.onSuccess(success);
        }
    }

    private void doFailure(String failure) {
        if (mListener != null) {
            mListener.onFailure(failure);
        }
    }

    /**
     * Cancelling does not stop a parsing thread that has already started.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * 回调接口
     */
    public interface OnSMSCodeListener {
        void onSuccess(String code);

        void onFailure(String failure);

    }
}
