/*
 * Fetches a versioned content document with a GET and hands the parsed task list, the invite and
 * setting texts, the version and the cj value to an OnDocumentListener. documentRequest() queues
 * the request. A successful reply is decoded and parsed on a separate thread, while transport
 * errors call doFailure(null) directly. mDocVer is set only through the three-argument constructor
 * and stands for the version the caller already holds: a document is reported only when the
 * server's version is greater.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiDocumentManager {
    public static final String TAG = JiDocumentManager.class.getSimpleName();
    private Context mContext;
    private StringRequest mRequest;
    /**
     * Stays 0 with the one-argument constructor, so any server version above 0 counts as new.
     */
    private int mDocVer;
    private OnDocumentListener mListener;

    public void setOnDocumentListener(OnDocumentListener listener) {
        mListener = listener;
    }

    public JiDocumentManager(Context context) {
        mContext = context;
    }

    public JiDocumentManager(Context context, int version, OnDocumentListener listener) {
        mContext = context;
        mListener = listener;
        mDocVer = version;
    }


    public void documentRequest() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.GET, "http://api.server.example/GetJsonContent.ashx",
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
                // Unlike the POST managers, this error is not logged; the listener only gets a
                // null message.
                doFailure(null);
            }
        });
        requestQueue.add(mRequest);
    }

    private void analyseRsp(String param) {
        String result = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "response：" + result);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int icode = jsonObject.getInt("icode");
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    int version = jsonObject.getInt("version");
                    // When version is not greater than mDocVer, for example 3 from the server
                    // against a held 3, neither onSuccess nor onFailure is called, so callers must
                    // not wait for a callback in that case.
                    if (version > mDocVer) {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray taskArray = jsonObject.getJSONArray("task");
                        for (int i = 0; i < taskArray.length(); i++) {
                            JSONObject data = (JSONObject) taskArray.get(i);
                            // Each element is an object keyed by its own index: element 0 is read
                            // from task0 and element 1 from task1. An element keyed any other way
                            // throws JSONException, and the whole reply is reported as failure.
                            list.add(data.getString("task" + i));
                        }
                        String invite = jsonObject.getString("invite");
                        String setting = jsonObject.getString("setting");
                        // cj is passed to the listener as shareArticle.
                        int shareArticle = jsonObject.getInt("cj");
                        doSuccess(list, invite, setting, version, shareArticle);
                    }
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "Json exception" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    private void doSuccess(ArrayList<String> list, String invite, String setting,
                           int version, int shareArticle) {
        if (mListener != null) {
            mListener.onSuccess(list, invite, setting, version, shareArticle);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Cancelling only stops a response that has not been delivered yet; once the worker thread has
     * started, analyseRsp still calls the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }


    public interface OnDocumentListener {
        public void onSuccess(ArrayList<String> list, String invite, String setting, int version, int shareArticle);

        public void onFailure(String errMsg);
    }
}
