/*
 * Posts an encoded parameter string to the picture-upload endpoint and hands the server's return
 * code and picture URL to an optional listener. req first calls buildParam as a guard: a null or
 * empty result is reported as a generic failure on the caller's thread, and nothing is sent.
 * Otherwise the request is queued, and buildParam runs again inside getParams when Volley builds
 * the body. Responses are decoded and parsed on a newly started thread, so callbacks arrive off
 * the delivering thread.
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
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiUploadPicManager {
    private static final String TAG = JiUploadPicManager.class.getSimpleName();

    private Context mContext;
    private OnLoadPicListener mListener;
    /**
     * Each req that passes the guard overwrites this, so cancel only reaches the latest upload.
     */
    private StringRequest mRequest;

    public JiUploadPicManager(Context context) {
        mContext = context;
    }

    public JiUploadPicManager(Context context, OnLoadPicListener listener) {
        this(context);
        mListener = listener;
    }

    public void setOnLoadPicListener(OnLoadPicListener l) {
        mListener = l;
    }

    public void req() {
        String param = buildParam();
        // The failure here is reported synchronously, before req returns. Network failures arrive
        // later on Volley's callback thread.
        if (TextUtils.isEmpty(param)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
            mRequest = new StringRequest(Method.POST, "http://data.lockapp.example/UploadTaskPic.ashx", new Response.Listener<String>() {
                @Override
                public void onResponse(final String s) {
                    // Parsing moves to a new thread per response, so the listener's onSuccess and
                    // onFailure may run on a background thread.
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
                    // A null message marks a transport or HTTP error, as distinct from a
                    // server-supplied errMsg.
                    doFailure(null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // buildParam is called a second time here rather than reusing the guard's
                    // value, so the body reflects its result at send time.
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
    }

    public String buildParam() {
        return null;
    }

    private void analyseRsp(String param) {
        String result = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onpicResponse: " + result);
            }
            try {
                int icode;
                JSONObject jsonObject = new JSONObject(result);
                icode = jsonObject.getInt("icode");
                // Unlike the update request, a response with icode 1 counts as success whatever
                // "return" holds. For example, {"icode":1,"return":0,"picurl":"u"} calls
                // onSuccess(0, "u"), so listeners must inspect ret themselves.
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    int ret;
                    ret = jsonObject.getInt("return");
                    // "picurl" is required whenever icode is 1. If it is missing, the exception
                    // branch reports the generic server-exception text.
                    String picurl = jsonObject.getString("picurl");
                    doSuccess(ret, picurl);
                    return;
                }
            } catch (JSONException e) {
				JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(int ret, String picurl) {
        if (mListener != null) {
            mListener.onSuccess(ret, picurl);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Volley will no longer deliver callbacks for the request. A parse thread already started
     * still notifies the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * ret is the server's raw "return" value. errMsg is null after network errors and localized
     * generic text after decode or JSON problems.
     */
    public interface OnLoadPicListener {
        void onSuccess(int ret, String picurl);

        void onFailure(String errMsg);
    }
}
