/*
 * Requests the product list and a balance string from the server, then sorts the products into
 * three lists by their ftype. req() queues a Volley POST whose body getParams() builds from
 * buildParam(). analyseRsp() decodes and parses the reply on a new thread and ends in one call to
 * doSuccess() or doFailure() on the OnShopListener. Network errors bypass parsing and call
 * doFailure(null), and mRequest keeps the latest queued request for cancel().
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
import com.ralvarix.jilocker.data.JiShopListInfoData;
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

public class JiShopManager {

    private static final String TAG = JiShopManager.class.getSimpleName();
    /**
     * Null until set by the constructor or the setter; results are silently dropped while it is
     * null.
     */
    private OnShopListener mListener;
    private StringRequest mRequest;
    /**
     * Used only to look up the generic server exception message for failures.
     */
    private Context mContext;

    public JiShopManager(Context context) {
        mContext = context;
    }

    public JiShopManager(Context context, OnShopListener l) {
        this(context);
        mListener = l;
    }

    public void setOnShopRequestCompleteListener(OnShopListener listener) {
        mListener = listener;
    }

    /**
     * Sends only JiBaseInfo's base parameters with no extra fields, joined into one string by
     * JiEnDeCode.buildUrlParam.
     */
    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        String param = JiEnDeCode.buildUrlParam(params);

        return param;
    }

    private void analyseRsp(final String rsp) {
        String value = JiEnDeCode.decodeEx(rsp);
        // A null or empty decode result becomes the generic server exception message without any
        // parsing.
        if (TextUtils.isEmpty(value)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + value);
            }

            String errMsg;
            String bal;
            try {
                // The three lists are created before parsing, so doSuccess() always receives
                // non-null lists, which are empty when no product matches their ftype.
                ArrayList<JiShopListInfoData> shopHFListInfos = new ArrayList<JiShopListInfoData>();
                ArrayList<JiShopListInfoData> shopQBListInfos = new ArrayList<JiShopListInfoData>();
                ArrayList<JiShopListInfoData> shopZFBListInfos = new ArrayList<JiShopListInfoData>();
                JSONObject jsonObject = new JSONObject(value);
                int iCode = jsonObject.getInt("icode");
                if (iCode != 1) {
                    // errMsg is read only on this failure path, so a successful reply may omit it.
                    // A failure reply without errMsg throws and reports the generic message
                    // instead.
                    errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // The balance stays a string and is passed to the listener unchanged.
                    bal = jsonObject.getString("bal");
                    JSONArray arr = jsonObject.getJSONArray("pro");
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            JiShopListInfoData shopListInfoData = new JiShopListInfoData();
                            // Every key below is read with a strict getter. One product that is
                            // missing any field, or that has a non-numeric pid, sy, yx, ftype or
                            // type, sends the whole reply into the catch block, and no list is
                            // delivered.
                            int pid = obj.getInt("pid");
                            String title = obj.getString("title");
                            String subtitle = obj.getString("subtitle");
                            String price = obj.getString("price");
                            int sy = obj.getInt("sy");
                            int yx = obj.getInt("yx");
                            String logo = obj.getString("logo");
                            int ftype = obj.getInt("ftype");
                            int type = obj.getInt("type");
                            shopListInfoData.setPid(pid);
                            shopListInfoData.setTitle(title);
                            shopListInfoData.setSubtitle(subtitle);
                            shopListInfoData.setPrice(price);
                            shopListInfoData.setSy(sy);
                            shopListInfoData.setYx(yx);
                            shopListInfoData.setLogo(logo);
                            shopListInfoData.setFtype(ftype);
                            shopListInfoData.setType(type);
                            // Products are routed by ftype: 1 goes to the first list, 2 to the
                            // second and 3 to the third. Any other value is parsed but dropped;
                            // for example, ftypes 1, 3 and 5 give lists of sizes 1, 0 and 1.
                            if (ftype == 1) {
                                shopHFListInfos.add(shopListInfoData);
                            } else if (ftype == 2) {
                                shopQBListInfos.add(shopListInfoData);
                            } else if (ftype == 3) {
                                shopZFBListInfos.add(shopListInfoData);
                            }
                        }
                    }

                    doSuccess(shopHFListInfos, shopQBListInfos, shopZFBListInfos, bal);
                }

            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST,
                "http://data.lockscreen-app.example/Listproduct.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // Parsing runs on this freshly started thread, so onSuccess and onFailure from
                // analyseRsp() are called on a background thread.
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
                JiLog.printExceptionStackTrace(volleyError);
                // Transport failures carry a null message rather than text.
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

    private void doSuccess(ArrayList<JiShopListInfoData> hfDataList,
            ArrayList<JiShopListInfoData> qbDataList,
            ArrayList<JiShopListInfoData> zfbDataList, String bal) {
        if (mListener != null) {
            mListener.onSuccess(hfDataList, qbDataList, zfbDataList, bal);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * onSuccess gets the ftype 1, 2 and 3 lists in that order, plus the balance string. onFailure
     * gets null for transport errors and the server or generic text otherwise.
     */
    public interface OnShopListener {
        void onSuccess(ArrayList<JiShopListInfoData> hfDataList,
                ArrayList<JiShopListInfoData> qbDataList,
                ArrayList<JiShopListInfoData> zfbDataList, String bal);

        void onFailure(String msg);
    }

    /**
     * Only the latest request is cancelled. A reply already handed to its parsing thread still
     * calls the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

}
