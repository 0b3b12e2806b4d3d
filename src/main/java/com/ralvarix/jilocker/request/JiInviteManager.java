/*
 * Requests the invite-friends summary, three counts and a price string, and delivers it through
 * OnInviteListener. req posts only the base parameters, encoded by JiEnDeCode into a data field,
 * through the shared Volley queue. The reply is decoded and parsed on a new thread by analyseRsp,
 * which always ends in one doSuccess or doFailure call. No state is kept between requests except
 * the last request, which cancel uses.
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
 * An instance can call req repeatedly; each call replaces the request that cancel will reach.
 */
public class JiInviteManager {
    private static final String TAG = JiInviteManager.class.getSimpleName();

    private StringRequest mRequest;
    private OnInviteListener mListener;
    private Context mContext;

    public JiInviteManager(Context context) {
        mContext = context;
    }

    public JiInviteManager(Context context, OnInviteListener listener) {
        this(context);

        mListener = listener;
    }

    public void setOnInviteListener(OnInviteListener listener) {
        mListener = listener;
    }

    /**
     * Adds no fields of its own, so the request body is just the shared base parameters.
     */
    private String buildParam() {
        JiParameters jiParameters = JiBaseInfo.getBaseParams();

        return JiEnDeCode.buildUrlParam(jiParameters);
    }

    /**
     * 邀请好友界面请求网络数据
     */
    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        String url = "http://data.lockscreen.example/Invitation.ashx";

        mRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Parsing runs on its own thread, so onSuccess and parse failures reach
                        // the listener off the delivery thread, unlike the transport-error path
                        // below.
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
                        // A null message signals a network error rather than a server reply.
                        doFailure(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String urlParam = buildParam();
                String ret = JiEnDeCode.encode(urlParam.getBytes());
                Map<String, String> param = new HashMap<String, String>();
                param.put("data", ret);
                param.put("code", "0");

                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, urlParam);
                    JiLog.error(TAG, ret);
                }
                return param;
            }
        };
        requestQueue.add(mRequest);
    }

    private void analyseRsp(String s) {
        String src = JiEnDeCode.decodeEx(s);
        // An empty or undecodable reply yields the localized generic server error.
        if (TextUtils.isEmpty(src)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + src);
            }
            try {
                JSONObject jsonObject = new JSONObject(src);
                int iCode = jsonObject.getInt("icode");
                // All four fields must be present when icode is 1; any missing key throws and
                // becomes the generic server error rather than a partial success.
                if (iCode == 1) {
                    int num1 = jsonObject.getInt("num1");
                    int num2 = jsonObject.getInt("num2");
                    int num3 = jsonObject.getInt("num3");
                    String price = jsonObject.getString("price");

                    doSuccess(num1, num2, num3, price);
                } else {
                    // errMsg is read only on the failure branch, so success replies need not carry
                    // it.
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                }

            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(int num1, int num2, int num3, String price) {
        if (mListener != null) {
            mListener.onSuccess(num1, num2, num3, price);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancel does not stop a reply that is already being parsed on its worker thread.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public interface OnInviteListener {
        public void onSuccess(int num1, int num2, int num3, String price);

        public void onFailure(String errMsg);
    }
}
