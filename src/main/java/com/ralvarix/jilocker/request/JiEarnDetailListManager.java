/*
 * Requests one page of earning entries of a given type and delivers them as JiEarnDetailListData
 * items together with a comp value. The type comes from the constructor and the page from
 * setCurrentPage(). buildParam() adds both to the base parameters when Volley asks getParams() for
 * the body. The encoded body is sent as data with code 0. The reply is decoded and parsed on a
 * worker thread, and results or errors reach OnEarnListListener through doSuccess and doFailure,
 * which do nothing when no listener is set.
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
import com.ralvarix.jilocker.data.JiEarnDetailListData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiEarnDetailListManager {
    private static final String TAG = JiEarnDetailListManager.class.getSimpleName();
    /**
     * Values meant for the type field; the constructor accepts any int and sends it unchanged.
     */
    public static final int EARN_TYPE_TODAY = 0;
    public static final int EARN_TYPE_YESTERDAY = 1;
    private Context mContext;
    private int mEarnType;
    private StringRequest mRequest;
    private OnEarnListListener mListener;
    /**
     * Starts at 0 until setCurrentPage() is called. The manager never advances it, so a caller
     * that pages must set the next page before each req().
     */
    private int mPage;

    public JiEarnDetailListManager(Context context, int earnType) {
        mContext = context;
        mEarnType = earnType;
    }

    public JiEarnDetailListManager(Context context, int earnType, OnEarnListListener listener) {
        this(context, earnType);
        mListener = listener;
    }

    public void setOnInviteListener(OnEarnListListener listener) {
        mListener = listener;
    }

    /**
     * Called from getParams(), so mEarnType and mPage are read when the body is built, not at the
     * moment req() was called.
     */
    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("type", mEarnType);
        params.add("page", mPage);
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    private void analyseRsp(String param) {
        String rsp = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(rsp)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + rsp);
            }
            try {
                JSONObject jsonObject = new JSONObject(rsp);
                int icode = jsonObject.getInt("icode");
                // Only icode 1 counts as success; errMsg is read only on the failure path.
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // comp is read before the list and handed to the listener unchanged; if comp
                    // is missing, the whole reply fails.
                    int comp = jsonObject.getInt("comp");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    ArrayList<JiEarnDetailListData> listDatas = new ArrayList<>();
                    // An empty list array gives an empty ArrayList and still calls onSuccess. If
                    // any single entry lacks subtype, moneys or adname, a JSONException is thrown
                    // and every entry parsed so far is dropped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JiEarnDetailListData data = new JiEarnDetailListData();
                        int subtype = object.getInt("subtype");
                        // The amount is kept as the server's string, so no number conversion or
                        // rounding happens here.
                        String money = object.getString("moneys");
                        String adname = object.getString("adname");
                        data.setSubType(subtype);
                        data.setMoney(money);
                        data.setAdname(adname);
                        listDatas.add(data);
                    }
                    doSuccess(listDatas, comp);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://api.server.example/ListMoneysDetails.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs on a new thread, so listener callbacks arrive on that
                        // worker thread rather than on Volley's delivery thread.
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
                // A null message marks a transport failure, as opposed to a failure reason sent by
                // the server.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String, String> map = new HashMap<>();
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

    private void doSuccess(ArrayList<JiEarnDetailListData> listDatas, int comp) {
        if (mListener != null) {
            mListener.onSuccess(listDatas, comp);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling only stops a response that has not been delivered yet; once analyseRsp has
     * started on its thread, the listener is still called.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public void setCurrentPage(int currentPage) {
        mPage = currentPage;
    }

    public interface OnEarnListListener {
        public void onSuccess(ArrayList<JiEarnDetailListData> listDatas, int comp);

        public void onFailure(String errMsg);
    }
}
