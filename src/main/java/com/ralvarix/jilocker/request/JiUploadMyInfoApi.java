/*
 * Uploads a caller-supplied string to the URL given at construction and reports the outcome as
 * Android Messages sent to a caller-supplied Handler. The caller calls setHandle and setData, then
 * uploadData with a type tag. uploadData returns false without sending when there is no network.
 * Responses are decoded and parsed directly in the Volley callback, with no extra thread. Every
 * outcome is one Message: what is HANDLE_OK or HANDLE_ERROR, arg1 carries the type, and obj
 * carries money on success or the server's errMsg when one was parsed.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiUploadMyInfoApi {

    /**
     * This comes from JiVolleyRequestManager at construction and is shared with the other request
     * classes, so it is never stopped here.
     */
    RequestQueue mRequestQueue;

    private StringRequest mRequest;

    private String baseUrl;

    private Context context;

    private static final String TAG = JiUploadMyInfoApi.class.getSimpleName();
    // 接口请求成功后，在handler中执行的操作。
    private static final int HANDLE_OK = 0;

    /**
     * Used by every failure path. obj holds the server errMsg only when the response parsed as
     * JSON with icode and errMsg present. Otherwise it is null.
     */
    private static final int HANDLE_ERROR = -1;

    /**
     * This is read when a response arrives rather than captured per request, so arg1 always
     * reflects the type from the latest uploadData call.
     */
    private int mType;

    /**
     * Must be set before any response or error arrives, because every path sends to it without a
     * check. The messages run on this handler's looper thread.
     */
    private Handler handler;

    /**
     * Must be non-null by the time Volley builds the body, because getParams calls getBytes on it.
     * It is read at send time, not when uploadData is called.
     */
    private String data;

    public JiUploadMyInfoApi(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        mRequestQueue = JiVolleyRequestManager.getRequestQueue();
    }

    /**
     * Returns false only when JiCommonUtils reports no connection. true means the request was
     * queued, not that it succeeded.
     */
    public boolean uploadData(final int type) {
        boolean result = true;
        mType = type;

        if (!JiCommonUtils.isNetworkConnected(context)) {
            result = false;
        } else {
            // This overwrites mRequest, so destoryRequestQueue only reaches the latest upload.
            mRequest = new StringRequest(Method.POST, baseUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    analyseRespaonse(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    JiLog.printExceptionStackTrace(volleyError);
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.arg1 = mType;
                    handler.sendMessage(msg);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String data1 = data;
                    String data2 = JiEnDeCode.encode(data1.getBytes());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("data", data2);
                    map.put("code", "0");
                    // Both the raw and the encoded body are logged on every send, with no debug
                    // flag checked.
                    Log.e(TAG, "data1=" + data1);
                    Log.e(TAG, "data2=" + data2);
                    return map;
                }
            };
            mRequestQueue.add(mRequest);
        }
        return result;
    }

    private void analyseRespaonse(String param) {
        if (TextUtils.isEmpty(param)) {
            Message msg = Message.obtain();
            msg.what = HANDLE_ERROR;
            msg.arg1 = mType;
            handler.sendMessage(msg);
        } else {
            // An empty response, a null or empty decoded byte array, or an empty decoded string
            // each produce HANDLE_ERROR with obj left null. new String uses the platform default
            // charset.
            byte[] data = JiEnDeCode.decode(param);
            if (data != null && data.length != 0) {
                String result = new String(data);
                if (TextUtils.isEmpty(result)) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.arg1 = mType;
                    handler.sendMessage(msg);
                } else {
                    JiLog.error(TAG, "onResponse: " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int icode = jsonObject.getInt("icode");
                        // Because errMsg is read before icode is checked, every response must
                        // carry errMsg. A response without it goes to the JSONException branch
                        // even when icode and return are 1.
                        String errMsg = jsonObject.getString("errMsg");
                        if (icode != 1) {
                            // 更新失败
                            Message msg = Message.obtain();
                            msg.what = HANDLE_ERROR;
                            msg.obj = errMsg;
                            msg.arg1 = mType;
                            handler.sendMessage(msg);
                        } else {
                            int success = jsonObject.getInt("return");
                            // With icode 1, only return 1 is success, and then "money" is also
                            // required. Any other return value sends errMsg as a failure.
                            if (success == 1) {
                                String money = jsonObject.getString("money");
                                Message msg = Message.obtain();
                                msg.what = HANDLE_OK;
                                msg.arg1 = mType;
                                msg.obj = money;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_ERROR;
                                msg.obj = errMsg;
                                msg.arg1 = mType;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors report no obj, so handlers cannot tell them apart from the
                        // empty-response cases.
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.arg1 = mType;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = Message.obtain();
                msg.what = HANDLE_ERROR;
                msg.arg1 = mType;
                handler.sendMessage(msg);
            }
        }
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * Cancels only the last request created by uploadData. The shared queue itself is left
     * running.
     */
    public void destoryRequestQueue() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
