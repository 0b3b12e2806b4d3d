/*
 * Fetches a list of recommended products, each with a banner, ids and an extra URL, and returns it
 * in server order through OnSlidePicListener. req() queues a Volley POST whose body getParams()
 * builds from buildParams(). analyseResponse() decodes and parses the reply on a new thread and
 * ends in one doSuccess() or doFailure(). Transport errors report doFailure(null) without parsing,
 * and cancel() stops the request held in mRequest.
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

public class JiShopSlidePicManager {
    private static final String TAG = JiShopSlidePicManager.class
            .getSimpleName();
    public static boolean DEBUG = false;

    private OnSlidePicListener mListener;

    private Context mContext;

    private StringRequest mRequest;

    public interface OnSlidePicListener {
        /**
         * Receives a list built fresh for each reply in the order of the "pro" array. The list is
         * empty, not null, when that array is empty.
         */
        void onSuccess(ArrayList<JiShopListInfoData> shopListInfoList);

        /**
         * msg is null for network errors; otherwise it is the server's errMsg or the generic
         * server exception text.
         */
        void onFailure(String msg);
    }

    public JiShopSlidePicManager(Context context) {
        this.mContext = context;
    }

    public JiShopSlidePicManager(Context context, OnSlidePicListener l) {
        this(context);
        this.mListener = l;
    }

    public void setOnSlidePicListener(OnSlidePicListener listener) {
        mListener = listener;
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST,
                "http://data.lockscreen-app.example/GetRecommendProc.ashx", new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String s) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Parsing runs on this new thread, so listener callbacks from
                                // analyseResponse() arrive on a background thread.
                                analyseResponse(s);
                            }
                        }).start();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        JiLog.printExceptionStackTrace(volleyError);
                        // Transport failures pass a null message, which listeners must handle.
                        doFailure(null);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String param = buildParams();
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

    /**
     * Uses only the base parameters from JiBaseInfo, with nothing added, joined by
     * JiEnDeCode.buildUrlParam.
     */
    private String buildParams() {
        JiParameters params = JiBaseInfo.getBaseParams();
        String param = JiEnDeCode.buildUrlParam(params);
        return param;

    }

    private void analyseResponse(final String s) {
        String value = JiEnDeCode.decodeEx(s);
        // A null or empty decode result is treated as a server exception and never parsed.
        if (TextUtils.isEmpty(value)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse:" + value);
            }
            String errMsg;
            try {
                JSONObject jsonObject = new JSONObject(value);
                int iCode = jsonObject.getInt("icode");
                // errMsg is read before the icode check, so a reply missing it fails through the
                // catch block even when icode is 1.
                errMsg = jsonObject.getString("errMsg");
                if (iCode != 1) {
                    doFailure(errMsg);
                } else {
                    ArrayList<JiShopListInfoData> shopListInfoList = new ArrayList<JiShopListInfoData>();
                    // A missing "pro" array throws, so a success reply must always carry it, even
                    // when it is empty.
                    JSONArray pro = jsonObject.getJSONArray("pro");
                    for (int i = 0; i < pro.length(); i++) {
                        JSONObject dataObject = pro.getJSONObject(i);
                        JiShopListInfoData shoplistData = new JiShopListInfoData();
                        // All five keys are required for every element. A single malformed element
                        // aborts the whole list, and no partial result is delivered.
                        int pid = dataObject.getInt("pid");
                        String banner = dataObject.getString("banner");
                        // The keys here are "ftypeid" and "typeid", but they fill the same ftype
                        // and type fields that JiShopManager fills from "ftype" and "type".
                        int ftypeId = dataObject.getInt("ftypeid");
                        int typeId = dataObject.getInt("typeid");
                        String otherUrl = dataObject.getString("otherurl");
                        shoplistData.setPid(pid);
                        shoplistData.setBanner(banner);
                        shoplistData.setFtype(ftypeId);
                        shoplistData.setType(typeId);
                        shoplistData.setOtherUrl(otherUrl);
                        shopListInfoList.add(shoplistData);
                    }
                    doSuccess(shopListInfoList);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(ArrayList<JiShopListInfoData> shopListInfoList) {
        if (mListener != null) {
            mListener.onSuccess(shopListInfoList);
        }
    }

    private void doFailure(String msg) {
        if (mListener != null) {
            mListener.onFailure(msg);
        }
    }

    /**
     * Cancels only the latest request. Parsing that has already begun on its thread still ends in
     * a listener call.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

}
