/*
 * Sends a POST that removes the device identified by mMId and reports the outcome through
 * onDeleteDeviceListener. req() builds a StringRequest whose body is produced in getParams(): the
 * base parameters plus mid2 become a URL-parameter string, which is passed through
 * JiEnDeCode.encode and sent as the data field with code set to 0. A successful HTTP reply is
 * decoded and parsed on a new thread, so listener calls from analyseRsp run on that worker thread.
 * Transport errors go straight to doFailure with a null message.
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

public class JiDeleteDeviceManager {

    private static final String TAG = JiDeleteDeviceManager.class.getSimpleName();
    /**
     * Kept only so cancel() can reach the request queued by the last req() call; each req() call
     * replaces it.
     */
    private StringRequest mRequest;
    private Context mContext;
    /**
     * Sent as mid2 and read when Volley builds the body, so a setMId() call made after req() can
     * still change what is sent if the request has not been dispatched yet.
     */
    private String mMId;
    private JiDeleteDeviceManager.onDeleteDeviceListener mListener;

    public JiDeleteDeviceManager(Context context) {
        mContext = context;
    }

    public JiDeleteDeviceManager(Context context, String delId) {
        this(context);
        mMId = delId;
    }

    public JiDeleteDeviceManager(Context context, JiDeleteDeviceManager.onDeleteDeviceListener listener) {
        this(context);
        mListener = listener;
    }

    public JiDeleteDeviceManager(Context context, String delId, JiDeleteDeviceManager.onDeleteDeviceListener listener) {
        this(context, delId);
        mListener = listener;
    }

    public void setMId(String mId) {
        mMId = mId;
    }

    public void setOnDeleteDeviceListener(onDeleteDeviceListener listener) {
        mListener = listener;
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        String url = "http://api.server.example/Jiebang.ashx";
        mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Decoding and JSON parsing are moved off the delivery thread, so the listener is
                // called from this worker thread and not from the thread that received the
                // response.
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
                // A null message tells the listener that the request failed in transport, not with
                // a reason supplied by the server.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String data1 = buildUpDelDevice();
                String data2 = JiEnDeCode.encode(data1.getBytes());
                Map<String, String> map = new HashMap<>();
                map.put("data", data2);
                map.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, "data1=" + data1);
                    JiLog.error(TAG, "data2=" + data2);
                }
                return map;
            }
        };
        requestQueue.add(mRequest);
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
                // errMsg is read before icode is checked, so a reply without errMsg ends in the
                // JSONException branch even when icode is 1.
                String errMsg = jsonObject.getString("errMsg");
                // Any icode other than 1, for example 0 or -1, is reported as failure with the
                // server's errMsg; only 1 leads to reading success.
                if (icode != 1) {
                    doFailure(errMsg);
                } else {
                    int success = jsonObject.getInt("success");
                    doSuccess(success);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private String buildUpDelDevice() {
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("mid2", mMId);
        String result = JiEnDeCode.buildUrlParam(params);
        return result;
    }

    private void doSuccess(int success) {
        if (mListener != null) {
            mListener.onSuccess(success);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling only stops a response that Volley has not delivered yet; once onResponse has
     * started the worker thread, analyseRsp still runs and calls the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public interface onDeleteDeviceListener {

        public void onSuccess(int success);

        public void onFailure(String errMsg);

    }


}
