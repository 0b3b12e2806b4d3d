/*
 * Sends an update-profile POST through the shared Volley queue and passes the parsed result to a
 * listener. req checks buildParam first, then queues a StringRequest whose getParams encodes
 * buildParam again when it is sent. Responses are parsed on a new thread, so listener calls from
 * analyseRsp run off the main thread, while network errors arrive on Volley's delivery thread.
 * mRequest holds only the latest request, and cancel acts on that one.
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
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiUpdateProfilesManager {
    /**
     * onSuccess gets the server's return code, the money value and errMsg; onFailure gets a
     * message, which is null for network errors.
     */
    public interface OnUpdateProfilesListener {
        public void onSuccess(int ret, float money, String errMsg);
        public void onFailure(String errMsg);
    }

    private Context mContext;
    private StringRequest mRequest;
    private OnUpdateProfilesListener mListener;
    private static final String TAG = JiUpdateProfilesManager.class.getSimpleName();

    public JiUpdateProfilesManager(Context context) {
        mContext = context;
    }

    public JiUpdateProfilesManager(Context context, OnUpdateProfilesListener listener) {
        this(context);
        mListener = listener;
    }

    /**
     * Replaces any listener given to the constructor; with none set, results are dropped.
     */
    public void setOnAppInfoListener(OnUpdateProfilesListener listener) {
        mListener = listener;
    }

    /**
     * 构造请求参数，目前返回 null
     */
    public String buildParam() {
        // req treats a null or empty result as a server exception and sends nothing.
        return null;
    }

    /**
     * 分析更新资料的响应结果
     */
    private void analyseRsp(final String rsp) {
        // An empty decode is reported with the generic server-exception string rather than a
        // server message.
        String realRsp = JiEnDeCode.decodeEx(rsp);
        if (TextUtils.isEmpty(realRsp)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + realRsp);
            }

            try {
                JSONObject jsonObject = new JSONObject(realRsp);
                int iCode = jsonObject.getInt("icode");
                String errMsg = jsonObject.getString("errMsg");
                // Only icode 1 is success; any other value passes the server's errMsg to
                // onFailure.
                if (iCode != 1) {
                    // 服务器异常
                    doFailure(errMsg);
                } else {
                    // The JSON double is narrowed to float, so large or very precise values lose
                    // precision.
                    float money = (float) jsonObject.getDouble("money");
                    int ret = jsonObject.getInt("return");
                    doSuccess(ret, money, errMsg);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        if (TextUtils.isEmpty(buildParam())) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }

        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        // The anonymous subclass supplies the form body through getParams, which Volley calls when
        // it sends the request.
        mRequest = new StringRequest(Request.Method.POST, "http://data.update-server.example/UpdataInfo.ashx", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                // Parsing is moved off the delivery thread, so listeners must post to the main
                // thread themselves before touching UI.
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
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String plainParam = buildParam();
                // Uses encode, not encode64, with the platform default charset, and sends code "0"
                // beside the data field.
                String encodedParam = JiEnDeCode.encode(plainParam.getBytes());

                Map<String, String> map = new HashMap<String, String>();
                map.put("data", encodedParam);
                map.put("code", "0");

                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, plainParam);
                    JiLog.error(TAG, encodedParam);
                }
                return map;
            }
        };

        // Each call overwrites mRequest, so cancel stops only the most recent request.
        requestQueue.add(mRequest);
    }

    private void doSuccess(int ret, float money, String errMsg) {
        if (mListener != null) {
            mListener.onSuccess(ret, money, errMsg);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    public void cancel() {
        if (mRequest != null)
            mRequest.cancel();
    }
}
