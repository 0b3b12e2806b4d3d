/*
 * Submits an exchange order and reports the server's return status and order id through
 * OnOrderListener. The full constructor captures every order field. postOrderFormRequest adds them
 * to the base parameters, encodes them with JiEnDeCode and sends them as the data field of a
 * Volley POST. The reply is decoded and parsed on a new thread by analyseRsp, which ends in one
 * doSuccess or doFailure call. There are no setters for the order fields, so an instance made with
 * the context-only constructor sends zeros and nulls.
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
 * 提交兑换金额请求
 */
public class JiOrderExchangeManager {
    private static final String TAG = JiOrderExchangeManager.class.getSimpleName();
    private StringRequest mRequest;
    private Context mContext;
    private OnOrderListener mListener;
    /**
     * The order fields are set only by the full constructor and are read when Volley builds the
     * body.
     */
    private int mPid;
    private int mFtype;
    private int mType;
    private int mAddr;
    private String mZh;
    private String mName;
    private float mPrice;
    private int mNum;
    private float mBal;

    public void setOnOrderListener(OnOrderListener listener) {
        mListener = listener;
    }

    public JiOrderExchangeManager(Context context) {
        mContext = context;
    }

    /**
     * The listener set here can still be replaced with setOnOrderListener before the reply
     * arrives, since doSuccess and doFailure read mListener at callback time.
     */
    public JiOrderExchangeManager(Context context, OnOrderListener listener, int pid, int ftype, int type, String zh, String name, int addr, float price, int num, float balence) {
        mContext = context;
        mListener = listener;
        this.mPid = pid;
        mFtype = ftype;
        mType = type;
        this.mZh = zh;
        mName = name;
        this.mAddr = addr;
        this.mPrice = price;
        mNum = num;
        this.mBal = balence;
    }

    /***
     * volley请求提交订单数据
     */
    public void postOrderFormRequest() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        String url = "http://data.lockscreen.example/exchange.ashx";
        mRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Parsing runs on a new thread per reply, so success and parse-failure
                        // callbacks reach the listener off Volley's delivery thread.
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

                        // Unlike the other paths, transport errors are not logged here; the
                        // listener gets a null message.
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

                return param;
            }
        };
        requestQueue.add(mRequest);
    }

    /**
     * 传递给服务器的数据
     */
    private String buildParam() {
        // Fields are appended after the base parameters in a fixed order (pid, ftype, type, zh,
        // name, addr, price, num, bal), with price and bal added as floats.
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("pid", mPid);
        params.add("ftype", mFtype);
        params.add("type", mType);
        params.add("zh", mZh);
        params.add("name", mName);
        params.add("addr", mAddr);
        params.add("price", mPrice);
        params.add("num", mNum);
        params.add("bal", mBal);
        String urlParam = JiEnDeCode.buildUrlParam(params);
        return urlParam;
    }

    /**
     * 解析服务器返回的数据
     */
    private void analyseRsp(String param) {
        String src = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(src)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + src);
            }
            try {
                JSONObject jsonObject = new JSONObject(src);
                int icode = jsonObject.getInt("icode");

                // icode 1 counts as success whatever the return value is; returnStatus is passed
                // through for the listener to interpret.
                if (icode == 1) {
                    // Both return and oid must be present on success; a missing key throws and
                    // ends as the generic server error.
                    int returnStatus = jsonObject.getInt("return");
                    int oid = jsonObject.getInt("oid");
                    doSuccess(returnStatus, oid);
                } else {
                    //icode不为1的时候返回errmsg
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JsonException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    /**
     * 访问服务器失败
     */
    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * 提交订单成功
     */

    private void doSuccess(int returnStatus, int oid) {
        if (mListener != null) {
            mListener.onSuccess(returnStatus, oid);
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Stops delivery of a pending reply only; a reply already being parsed still reaches the
        // listener.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public interface OnOrderListener {
        public void onSuccess(int returnStatus, int oid);

        public void onFailure(String errMsg);
    }
}
