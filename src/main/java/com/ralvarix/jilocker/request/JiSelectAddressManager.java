/*
 * Fetches the user's saved address from the server and hands its fields to onGetAddressListener.
 * uploadAddress sends only the base parameters, which buildGetAddress builds when Volley calls
 * getParams, and queues the POST. analyseResponse decodes and parses the reply on its own thread
 * and calls either doSuccess with all eight values or doFailure. A missing field in a success
 * reply turns the whole result into a generic failure rather than a partial address.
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

public class JiSelectAddressManager {
    private static final String TAG = JiSelectAddressManager.class.getSimpleName();
    private Context mContext;
    /**
     * Receives one callback per delivered reply; if it is null, results are dropped.
     */
    private onGetAddressListener mListener;
    private StringRequest mRequest;

    /**
     * Network errors call onFailure with null, while server and parse errors pass text.
     */
    public interface onGetAddressListener {
        void onSuccess(String id, String realname, String address, String post, String mobile, String tel, String pri,
                        int nums);
        void onFailure(String failure);

    }

    public JiSelectAddressManager(Context context) {
        this.mContext = context;
    }

    public JiSelectAddressManager(Context context, onGetAddressListener listener) {
        this (context);
        this.mListener = listener;
    }

    public void setOnGetAddrComplite(onGetAddressListener listener) {
        this.mListener = listener;
    }

    private String buildGetAddress () {
        String params;
        JiParameters jiParameters = JiBaseInfo.getBaseParams();
        params = JiEnDeCode.buildUrlParam(jiParameters);
        return params;
    }

    /**
     * Each call replaces mRequest, so cancel() reaches only the latest request.
     */
    public void uploadAddress() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/ListAddr.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing results reach the listener on this new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                analyseResponse(response);
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                JiLog.printExceptionStackTrace(volleyError);
                // A null message marks a transport failure.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String params = buildGetAddress();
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

    private void analyseResponse(String rsp) {
        String response = JiEnDeCode.decodeEx(rsp);
        // An empty decoded reply becomes the generic server exception message.
        if (TextUtils.isEmpty(response)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                int icode = jsonObject.getInt("icode");
                // errMsg must be present in every reply, successes included; a missing key throws
                // into the generic failure.
                String message = jsonObject.getString("errMsg");
                // Any non-empty errMsg counts as failure even when icode is 1, so the icode check
                // below matters only when errMsg is empty, and then it reports that empty message.
                if (!TextUtils.isEmpty(message)) {
                    doFailure(message);
                } else if (icode != 1) {
                    doFailure(message);
                } else {
                    // These defaults reach the listener when a field is present but empty; for
                    // example, a blank tel arrives as an empty string.
                    String id = "";
                    String realname = "";
                    String address = "";
                    String post = "";
                    String mobile = "";
                    String tel = "";
                    String pri = "";
                    int nums = 0;
                    // getString throws when a key is absent, so every field must exist; the empty
                    // check only chooses between the server value and the default.
                    if (!TextUtils.isEmpty(jsonObject.getString("id"))) {
                        id = jsonObject.getString("id");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("realname"))) {
                        realname = jsonObject.getString("realname");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("address"))) {
                        address = jsonObject.getString("address");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("post"))) {
                        post = jsonObject.getString("post");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("mobile"))) {
                        mobile = jsonObject.getString("mobile");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("tel"))) {
                        tel = jsonObject.getString("tel");
                    }
                    // nums must be present and numeric or the whole parse fails; for a reply of 3,
                    // the listener receives 3.
                    if(jsonObject.getInt ("nums") != 0){
                        nums = jsonObject.getInt("nums");
                    }
                    // pri is read after nums, so a bad nums fails the parse before pri is looked
                    // at.
                    if(!TextUtils.isEmpty(jsonObject.getString("pri"))) {
                        pri = jsonObject.getString("pri");
                    }

                    doSuccess(id, realname, address, post, mobile, tel, pri, nums);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }


    private void doSuccess(String id, String realname, String address, String post, String mobile, String tel, String pri,
                            int nums) {
        if (mListener != null) {
            mListener.onSuccess(id, realname, address, post, mobile, tel, pri, nums);
        }
    }

    private void doFailure(String failure) {
        if (mListener != null) {
            mListener.onFailure(failure);
        }
    }

    /**
     * A parsing thread that has already started still delivers its callback.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

}
