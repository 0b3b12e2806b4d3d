/*
 * Fetches one page of the invite-success list from the server and hands the parsed rows to an
 * OnInviteItemListener. upLoadInviteSuccess builds a Volley POST whose body is produced lazily in
 * getParams from the base parameters plus mPage, then encoded by JiEnDeCode. The reply is decoded
 * and parsed on a fresh thread by analyseResponse, which ends in exactly one doSuccess or
 * doFailure call. upLoadAddress, fixed at construction, picks the endpoint and decides whether
 * each row carries state and price. Set the page and the listener before calling
 * upLoadInviteSuccess; mRequest keeps only the latest request for cancel.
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
import com.ralvarix.jilocker.data.JiInviteSuccessData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每条邀请成功人
 */
public class JiInviteItemManager {
    private static final String TAG = JiInviteItemManager.class.getSimpleName();

    /**
     * Holds only the most recent request; issuing another one overwrites it, so cancel reaches
     * just that one.
     */
    private StringRequest mRequest;
    private Context mContext;
    private int mPage;
    private OnInviteItemListener mListener;
    /**
     * Defaults to 0. A value of 1 selects the second list endpoint, and 0 is the only value for
     * which rows are parsed with state and price, so any other value gets the first endpoint
     * without those fields.
     */
    private int upLoadAddress;
    /**
     * 接收邀请成功数据失败
     */
    public static final int STATE_INSUC = 1;
    /**
     * 接收邀请成功数据成功
     */
    public static final int STATE_SUC = 0;

    public JiInviteItemManager(Context context) {
        mContext = context;
    }

    public JiInviteItemManager(Context context, OnInviteItemListener listener) {
        this(context);

        mListener = listener;
    }
    public JiInviteItemManager(Context context,int upLoadAddress, OnInviteItemListener listener) {
        this(context,listener);
        this.upLoadAddress = upLoadAddress;
    }

    public void setOnInviteListener(OnInviteItemListener listener) {
        mListener = listener;
    }

    /**
     * Reads mPage when it runs, which is when Volley asks for the body, not when
     * upLoadInviteSuccess is called.
     */
    private String buildItemInvite() {
        JiParameters jiParameters = JiBaseInfo.getBaseParams();

        jiParameters.add("page", mPage);

        return JiEnDeCode.buildUrlParam(jiParameters);
    }

    /**
     * 请求邀请成功的列表
     */
    public void upLoadInviteSuccess() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        String url;
        if (upLoadAddress == 1) {
            url = "http://data.lockscreen.example/Listinvite2.ashx";
        }else {
            url = "http://data.lockscreen.example/Listinvite.ashx";
        }
        mRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Decoding and JSON parsing run on a new thread per response, so success
                        // and parse-failure callbacks reach the listener off Volley's delivery
                        // thread, while transport errors below call doFailure directly on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                analyseResponse(s);
                            }
                        }).start();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        JiLog.printExceptionStackTrace(volleyError);
                        // A null message marks a transport error rather than a server reply, so
                        // onFailure must accept null.
                        doFailure(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The plain parameter string is encoded and sent as the single data field, with
                // code fixed at "0".
                String urlParam = buildItemInvite();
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

    private void analyseResponse(String s) {
        String src = JiEnDeCode.decodeEx(s);
        if (TextUtils.isEmpty(src)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + src);
            }
            try {
                JSONObject jsonObject = new JSONObject(src);
                // errMsg and comp are read before icode is checked, so a reply missing either key
                // fails with the generic server message even when icode is 1.
                int iCode = jsonObject.getInt("icode");
                String errMsg = jsonObject.getString("errMsg");
                int page = jsonObject.getInt("comp");
                if (iCode == 1) {
                    ArrayList<JiInviteSuccessData> successDatas = new ArrayList<JiInviteSuccessData>();
                    JSONArray arr = jsonObject.getJSONArray("detail");
                    for (int i = 0; i < arr.length(); i++) {
                        JiInviteSuccessData successData = new JiInviteSuccessData();
                        String dt = arr.getJSONObject(i).getString("dt");
                        // dt arrives as a numeric string, is parsed to a long and formatted with
                        // the year-month-day pattern before it is stored on the row.
                        String timeText = JiCommonUtils.formatTime(Long.parseLong(dt), "yyyy-MM-dd");
                        String tel = arr.getJSONObject(i).getString("tel");
                        if (upLoadAddress == 0) {
                            int state = arr.getJSONObject(i).getInt("state");
                            String price = arr.getJSONObject(i).getString("price");
                            successData.setDetailState(state);
                            successData.setDetailMoney(price);
                        }
                        successData.setDetailTime(timeText);
                        successData.setDetailPhonenum(tel);
                        successDatas.add(successData);
                    }

                    // comp is passed through unchanged as the page value, leaving paging decisions
                    // to the listener.
                    doSuccess(successDatas, page);
                } else {
                    doFailure(errMsg);
                }

            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(ArrayList<JiInviteSuccessData> successDatas, int page) {
        if (mListener != null) {
            mListener.onSuccess(successDatas, page);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling stops Volley from delivering a pending reply, but a reply already handed to the
     * parsing thread still reaches the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Must be set before Volley builds the body for the new page to be sent; calling it before
     * upLoadInviteSuccess guarantees that.
     */
    public void setCurrentPage(int currentPage) {
        mPage = currentPage;
    }

    public interface OnInviteItemListener {
        public void onSuccess(ArrayList<JiInviteSuccessData> successDatas, int page);

        public void onFailure(String errMsg);
    }
}
