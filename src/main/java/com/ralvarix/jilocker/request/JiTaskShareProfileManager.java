/*
 * Asks the server for the user's two income figures and a message count, and passes them to an
 * OnTaskShareProfileListener. taskShareProfileRequest queues a Volley POST whose body is just the
 * encoded base parameters. The decoded reply is parsed on a fresh thread, where an icode of 1
 * leads to onSuccess and anything else leads to onFailure.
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
 * Description: 分享任务信息查询管理类
 */
public class JiTaskShareProfileManager {

    private static final String TAG = JiTaskShareProfileManager.class.getSimpleName();
    private Context mContext;
    private StringRequest mRequest;
    /**
     * This listener is the only output channel; with none set, every result and error is
     * discarded.
     */
    private OnTaskShareProfileListener mListener;

    /**
     * income1 and income2 are narrowed to float, msgNumber comes from "number", and transport
     * errors arrive as a null hint.
     */
    public interface OnTaskShareProfileListener {
        void onSuccess(float income1, float income2, int msgNumber);
        void onFailure(String error_hint);
    }

    /**
     * Replaces any listener given to the constructor.
     */
    public void setOnShareTaskListListener(OnTaskShareProfileListener listener) {
        this.mListener = listener;
    }

    public JiTaskShareProfileManager(Context ctx) {
        this.mContext =ctx;
    }

    public JiTaskShareProfileManager(Context ctx, OnTaskShareProfileListener listener) {
        this.mContext = ctx;
        this.mListener = listener;
    }

    /**
     * Queued unconditionally; cancel stops only the request stored by the latest call.
     */
    public void taskShareProfileRequest() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        Response.Listener<String> sucListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analyseRsp(response);
                    }
                }).start();
            }
        };

        // Network failures are not logged; the listener receives null instead of a message.
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                doFailure(null);
            }
        };

        mRequest = new StringRequest(Request.Method.POST,
                "http://data.server.example/ListShareMoneys.ashx", sucListener, errListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Encodes the base parameters into "data" with a fixed "code" of "0"; Volley calls
                // this when it builds the body.
                String plain_post_data = buildParam();
                String en_post_data = JiEnDeCode.encode(plain_post_data.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", en_post_data);
                map.put("code", "0");
                return map;
            }
        };
        requestQueue.add(mRequest);
    }

    /**
     * 构造请求参数
     */
    private String buildParam() {
        // No request-specific keys are added; the request is identified by its endpoint alone.
        JiParameters params = JiBaseInfo.getBaseParams();
        return JiEnDeCode.buildUrlParam(params);
    }

    /**
     * 解析服务器返回的数据
     * @param json 需要解析的字符串
     */
    private void analyseRsp(final String json) {

        // An empty decode result is reported as the localized generic server error.
        String json_data = JiEnDeCode.decodeEx(json);

        if(TextUtils.isEmpty(json_data)) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }

        if(JiConsts.DEBUG) {
            JiLog.error(TAG, "onResponse: " + json_data);
        }

        try {
            JSONObject jsonObject = new JSONObject(json_data);
            int icode = jsonObject.getInt("icode");
            // errMsg is read only when icode is not 1.
            if(icode != 1) {
                String errorMsg = jsonObject.getString("errMsg");
                doFailure(errorMsg);
            }
            else {
                // Narrowing to float keeps about seven significant digits; for example 1234567.89
                // becomes 1234567.875.
                float income1 = (float) jsonObject.getDouble("income1");
                float income2 = (float) jsonObject.getDouble("income2");
                // A missing income or number key throws, so success is reported only when all
                // three values are present.
                int number = jsonObject.getInt("number");

                doSuccess(income1, income2, number);
            }
        } catch (JSONException e) {
            JiLog.error(TAG, "JSONException" + e);
            doFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    /**
     * Called on the parsing thread, so listeners must switch threads themselves before touching
     * UI.
     */
    private void doSuccess(float income1, float income2, int msgNumber) {
        if(mListener != null) {
            mListener.onSuccess(income1, income2, msgNumber);
        }
    }

    private void doFailure(String error_hint) {
        if(mListener != null) {
            mListener.onFailure(error_hint);
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // A reply already passed to the worker thread is still parsed and delivered after cancel.
        if(mRequest != null) {
            mRequest.cancel();
        }
    }
}
