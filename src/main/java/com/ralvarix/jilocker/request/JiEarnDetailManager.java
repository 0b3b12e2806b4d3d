/*
 * Fetches the user's earnings summary with a POST that carries only the base parameters, and turns
 * the reply into one JiEarnDetailData. req() queues the request, and Volley calls getParams() to
 * build the encoded data field. A successful reply is decoded and parsed on a new thread, and
 * onSuccess or onFailure is then called on that thread. Transport errors are logged and reported
 * with a null message. The summary combines several numeric income values, text fields for
 * percent, news, exp and level, and two arrays of amounts.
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
import com.ralvarix.jilocker.data.JiEarnDetailData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiEarnDetailManager {
    private static final String TAG = JiEarnDetailManager.class.getSimpleName();
    private Context mContext;
    private StringRequest mRequest;
    private OnEarnDetailListener mListener;

    public JiEarnDetailManager(Context context) {
        mContext = context;
    }

    public JiEarnDetailManager(Context context, OnEarnDetailListener listener) {
        this(context);
        mListener = listener;
    }

    /**
     * No manager-specific fields are added; the body is just the base parameters in URL-parameter
     * form, which getParams() encodes afterwards.
     */
    private String buildParam() {
        JiParameters parameters = JiBaseInfo.getBaseParams();
        String res = JiEnDeCode.buildUrlParam(parameters);
        return res;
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
                int iCode = jsonObject.getInt("icode");
                // errMsg is read before icode is checked, so a reply without errMsg fails through
                // the JSONException branch even when icode is 1.
                String errMsg = jsonObject.getString("errMsg");
                if (iCode != 1) {
                    doFailure(errMsg);
                } else {
                    JiEarnDetailData earnDetailData = new JiEarnDetailData();
                    // Each value goes to the setter that matches its JSON key, whatever the local
                    // variable is called: pincome goes to setPincome, cincome to setCincome and
                    // tincome to setTincome. Keep each key with its setter when you edit this.
                    double currentIncome = jsonObject.getDouble("pincome");
                    double todayIncome = jsonObject.getDouble("cincome");
                    double totalIncome = jsonObject.getDouble("tincome");
                    double poolIncome = jsonObject.getDouble("pool");
                    String percent = jsonObject.getString("percent");
                    String hotNews = jsonObject.getString("hotnews");
                    String userExp = jsonObject.getString("exp");
                    String userLevel = jsonObject.getString("level");
                    String userLevelPic = jsonObject.getString("levelimg");
                    // Both arrays must be present, even if empty; a missing one raises
                    // JSONException and the whole summary is reported as failure.
                    JSONArray detailJsonArray = jsonObject.getJSONArray("incomes");
                    JSONArray weekJsonArray = jsonObject.getJSONArray("hincome");
                    earnDetailData.setPincome(currentIncome);
                    earnDetailData.setTincome(totalIncome);
                    earnDetailData.setCincome(todayIncome);
                    earnDetailData.setPool(poolIncome);
                    earnDetailData.setPercent(percent);
                    earnDetailData.setHotnews(hotNews);
                    earnDetailData.setExp(userExp);
                    earnDetailData.setLevel(userLevel);
                    earnDetailData.setLevelimg(userLevelPic);
                    List<Double> weekList = new ArrayList<>();
                    for (int i = 0; i < weekJsonArray.length(); i++) {
                        // Elements are read with getString, which also turns JSON numbers into
                        // text, and are then parsed with Double.valueOf, so 12.5 and "12.5" both
                        // become 12.5.
                        weekList.add(Double.valueOf(weekJsonArray.getString(i)));
                    }
                    // The list keeps the element order of the hincome array, and incomes below
                    // does the same.
                    earnDetailData.setHincome(weekList);
                    List<Double> detailList = new ArrayList<>();
                    for (int i = 0; i < detailJsonArray.length(); i++) {
                        detailList.add(Double.valueOf(detailJsonArray.getString(i)));
                    }
                    earnDetailData.setIncomes(detailList);
                    // This runs on the worker thread started in req(), so a listener that updates
                    // views has to switch to the main thread itself.
                    doSuccess(earnDetailData);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JsonException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://api.server.example/ListMoneys.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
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
                // A null message marks a transport failure, so the listener cannot confuse it with
                // a reason sent by the server.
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

    private void doSuccess(JiEarnDetailData data) {
        if (mListener != null) {
            mListener.onSuccess(data);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling only stops a response that has not been delivered yet; once the worker thread is
     * running, the listener is still called.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public interface OnEarnDetailListener {
        public void onSuccess(JiEarnDetailData data);

        public void onFailure(String errMsg);
    }

}
