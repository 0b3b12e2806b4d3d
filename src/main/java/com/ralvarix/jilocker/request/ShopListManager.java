/*
 * Requests one page of the product list for a type fixed at construction and returns the parsed
 * items together with the response's "bal" string and "comp" integer. The caller sets the page
 * with setmPage and calls req. The body is built in getParams from JiBaseInfo's base parameters
 * plus type and page, so it reflects their values at send time. Responses are decoded and parsed
 * on a newly started thread before the optional listener is told. Any decode or JSON problem
 * discards the whole page and reports generic localized text.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class ShopListManager {
    private static final String TAG = ShopListManager.class.getSimpleName();
    private Context mContext;
    private OnShopListener mListener;
    /**
     * This is 0 until setmPage is called. It is read only when the request body is built.
     */
    private int mPage;
    /**
     * Fixed by the constructor, since no setter exists. It is sent as the "type" parameter on
     * every request from this instance.
     */
    private int mRequestType;

    private StringRequest mRequest;

    public ShopListManager(Context context, int type) {
        mContext = context;
        mRequestType = type;
    }

    public ShopListManager(Context context, int type, OnShopListener l) {
        this(context, type);
        mListener = l;
    }

    public void setOnShopRequestCompleteListener(OnShopListener listener) {
        mListener = listener;
    }

    private String buildParam() {
        JiParameters params = JiBaseInfo.getBaseParams();
        // type and page are added to a base set fetched fresh on each call. For example, type 2
        // and page 3 add type=2 and page=3 to whatever JiBaseInfo supplies.
        params.add("type", mRequestType);
        params.add("page", mPage);
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    private void analyseRsp(String param) {
        String result = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + result);
            }
            try {
                JSONObject jsonObject;
                int icode;
                // The list exists before parsing, so a response with an empty "pro" array still
                // reaches onSuccess with an empty list.
                ArrayList<JiShopListInfoData> shopListInfos = new ArrayList<JiShopListInfoData>();
                jsonObject = new JSONObject(result);
                icode = jsonObject.getInt("icode");
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // "bal", "comp" and "pro" are required even when there are no products. If one
                    // is missing, the exception branch reports the generic failure.
                    String bal = jsonObject.getString("bal");
                    int comp = jsonObject.getInt("comp");
                    JSONArray arr = jsonObject.getJSONArray("pro");
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // Each element must hold all nine keys with the expected types. If one
                            // element fails, the whole page is abandoned, including items already
                            // parsed.
                            JSONObject obj = arr.getJSONObject(i);
                            JiShopListInfoData shopListInfoData = new JiShopListInfoData();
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
                            shopListInfos.add(shopListInfoData);
                        }
                    }
                    // Items reach the listener in the same order as the server's array.
                    doSuccess(shopListInfos, bal, comp);
                    return;
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Method.POST, "http://data.lockapp.example/Listproduct.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // Parsing runs on a new thread per response, so listener callbacks do not run on
                // the thread that delivered the response.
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
                // Network and HTTP errors pass null, which is how listeners distinguish them from
                // server and parse failures.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is built at send time: the parameter string is encoded and sent as
                // "data" with "code" set to "0", and it is logged only when JiConsts.DEBUG is set.
                String data1 = buildParam();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String, String> map = new HashMap<String, String>();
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

    private void doSuccess(ArrayList<JiShopListInfoData> hfDataList, String bal, int comp) {
        if (mListener != null) {
            mListener.onSuccess(hfDataList, bal, comp);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Stops delivery for the latest request only. A parse thread that was already started still
     * reports to the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Takes effect on the next request body that is built, so call it before req when paging.
     */
    public void setmPage(int page) {
        this.mPage = page;
    }

    /**
     * onSuccess receives a new list per response together with the raw "bal" string and "comp"
     * integer. onFailure may receive null after a network error.
     */
    public interface OnShopListener {
        void onSuccess(ArrayList<JiShopListInfoData> shopListInfos, String bal, int comp);

        void onFailure(String errMsg);
    }
}
