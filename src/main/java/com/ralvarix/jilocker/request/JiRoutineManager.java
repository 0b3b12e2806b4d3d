/*
 * Submits an ad id and a money amount to a routine-update endpoint and reports the server's return
 * code. Both values are fixed at construction and added to the base parameters in buildParam.
 * Volley calls buildParam through getParams when it writes the POST body, and the encoded string
 * goes in the "data" field beside "code" "0". A successful reply is decoded and parsed on its own
 * thread by analyseRsp, ending in one onSuccess or onFailure call, while transport errors report
 * failure with a null message.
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

/**
 * 提交广告ID和金额到例行更新接口
 */
public class JiRoutineManager {

    private static final String TAG = JiRoutineManager.class.getSimpleName();
    private Context mContext;
    private OnRoutineListener mListener;
    private StringRequest mRequest;
    /**
     * Sent as the "adid" parameter; it has no setter, so a different ad needs a new manager.
     */
    private int mAdid;
    /**
     * Sent unchanged as text under "money"; no format is checked here.
     */
    private String mMoney;

    public JiRoutineManager(Context context, int adid, String money) {
        this.mContext = context;
        this.mAdid = adid;
        this.mMoney = money;
    }

    public JiRoutineManager(Context context, int adid, String money, OnRoutineListener listener) {
        this (context, adid, money);
        this.mListener = listener;
    }

    /**
     * 设置回调监听
     */
    public void setOnInviteListener(OnRoutineListener listener) {
        // Replaces any listener given to the constructor; if it is set to null, results are
        // dropped.
        this.mListener = listener;
    }

    private String buildParam () {
        String params;
        JiParameters jiParameters = JiBaseInfo.getBaseParams();
        jiParameters.add("adid", mAdid);
        jiParameters.add("money", mMoney);
        params = JiEnDeCode.buildUrlParam(jiParameters);
        return params;
    }

    private void analyseRsp (String rsp) {
        String response = JiEnDeCode.decodeEx(rsp);
        // Empty decoded text is treated as a server exception, with no parse attempt.
        if (TextUtils.isEmpty(response)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("icode");
                // Success needs icode 1; otherwise errMsg is reported, and a missing errMsg throws
                // into the generic failure path.
                if (code != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // The "return" value is passed through as it stands; a missing or non-numeric
                    // value ends in the generic failure.
                    int code1 = jsonObject.getInt("return");
                    doSuccess(code1);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();

        mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/UpdateRoutine.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Listener calls from parsing run on this thread, not on the thread that
                        // delivered the response.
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
                // Null tells transport failures apart from server messages.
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

    private void doSuccess(int code) {
        if (mListener != null) {
            mListener.onSuccess(code);
        }
    }

    private void doFailure(String failure) {
        if (mListener != null) {
            mListener.onFailure(failure);
        }
    }

    /**
     * Only the last request from req() is cancelled, and only before its reply has been handed to
     * the parsing thread.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * 回调接口
     */
    public interface OnRoutineListener {
        void onSuccess(int rt);

        void onFailure(String failure);

    }
}
