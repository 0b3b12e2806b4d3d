/*
 * Fetches one page of picture tasks for a task type from the server and hands the parsed list to
 * an OnTaskPicListListener. req first checks that buildParam yields a payload and reports failure
 * without any network call if it does not. Otherwise it queues a Volley POST whose getParams
 * rebuilds and encodes that payload. The raw reply is decoded and parsed on a newly started
 * thread, which then calls doSuccess or doFailure. The page must be set through setmPage before
 * the request body is built.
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
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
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

/**
 * Description: 任务大厅图片联网获取管理类
 */
public class JiTaskPicListManager {
    /**
     * Log tag used only for the debug dumps and JSON parse errors below.
     */
    private static final String TAG = JiTaskPicListManager.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the most recently queued request so cancel can reach it; each call to req overwrites
     * it.
     */
    private StringRequest mRequest;
    private OnTaskPicListListener mListener;

    /**
     * Sent as "page"; it is read when the body is built, not when req is called.
     */
    private int mPage;
    /**
     * Sent as "type"; the value 0 makes buildParam return null, so req fails before touching the
     * network.
     */
    private int mTaskPicType;

    /**
     * onSuccess gets a null list when the server returns an empty "task" array, plus the raw
     * "comp" value; onFailure gets a message, or null for transport errors.
     */
    public interface OnTaskPicListListener {
        void onSuccess(ArrayList<JiTaskPicAndShareInfoData> mTaskPicArrayList,int isLastPage);
        void onFailure(String error_hint);
    }

    /**
     * Leaves mTaskPicType at 0 and the listener null until setOnTaskPicListListener is called.
     */
    public JiTaskPicListManager(Context context) {
        this.mContext =context;
    }

    public JiTaskPicListManager(Context context, int tasktype) {
        this.mContext = context;
        this.mTaskPicType = tasktype;
    }

    public JiTaskPicListManager(Context context, int tasktype, OnTaskPicListListener listener) {
        this(context, tasktype);
        this.mListener = listener;
    }

    public void setOnTaskPicListListener(OnTaskPicListListener listener) {
        this.mListener = listener;
    }

    /**
     * 触发请求
     */
    public void req() {
        // buildParam is used here only as a precondition; a null or empty result is reported
        // synchronously on the caller's thread and nothing is queued.
        if(TextUtils.isEmpty(buildParam())) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();

        // Decoding and JSON parsing are moved off Volley's delivery thread, so every callback that
        // comes from analyseRsp arrives on this worker thread.
        Response.Listener<String> success = new Response.Listener<String>() {

            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analyseRsp(response);
                    }
                }).start();
            }
        };

        // Transport and HTTP errors are logged and reported with a null hint, so listeners must
        // accept a null message.
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JiLog.printExceptionStackTrace(error);
                doFailure(null);
            }
        };

        mRequest = new StringRequest(Request.Method.POST, "http://data.server.example/ListStdAlonePic.ashx", success, failure) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // buildParam runs again when Volley builds the body, so a page change made before
                // that moment is what gets sent; the plaintext is encoded and sent as "data" with
                // a fixed "code" of "0".
                String plain_post_data = buildParam();
                String en_post_data = JiEnDeCode.encode(plain_post_data.getBytes());
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", en_post_data);
                map.put("code", "0");
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, plain_post_data);
                    JiLog.error(TAG, en_post_data);
                }
                return map;
            }
        };

        requestQueue.add(mRequest);
    }

    /**
     * Combines the shared base parameters with type and page into a URL-style string; for type 0
     * it returns null instead.
     */
    public String buildParam() {
        String typepicparam=null;

        if(mTaskPicType == 0) {
            typepicparam = null;
        }
        else {

            JiParameters typepic = JiBaseInfo.getBaseParams();
            typepic.add("type", mTaskPicType);
            typepic.add("page",mPage);

            typepicparam= JiEnDeCode.buildUrlParam(typepic);
        }

        return typepicparam;
    }

    /**
     * 服务器响应分析
     * @param json 需要解析的字符串
     */
    private void analyseRsp(String json) {
        // Reverses the transport encoding; an empty result is treated the same as an unreachable
        // server.
        String dejson=JiEnDeCode.decodeEx(json);

        if(TextUtils.isEmpty(dejson)) {
            doFailure(mContext.getString(R.string.global_server_exception));
            return;
        }
        if(JiConsts.DEBUG) {
            JiLog.error(TAG, "onpicResponse: " + dejson);
        }

        String errMsg=null;
        ArrayList<JiTaskPicAndShareInfoData> mTaskPicInfoDatas=null;
        int iCode;
        int isLastPage;
        JSONArray msgTask;
        JiTaskPicAndShareInfoData mTaskPicInfoData;
        JSONObject msgTaskObj;

        try {
            final JSONObject jsonObject = new JSONObject(dejson);
            // An icode of 1 means success; errMsg is read unconditionally, so a reply without it
            // throws and ends in the catch block even on success.
            iCode = jsonObject.getInt("icode");
            errMsg=jsonObject.getString("errMsg");
            if (iCode != 1) {
                doFailure(errMsg);
            }
            else {
                // "comp" is forwarded unchanged as the isLastPage argument.
                isLastPage=jsonObject.getInt("comp");

                msgTask=jsonObject.getJSONArray("task");
                // The list stays null for an empty array; for example "task":[] with "comp":1
                // becomes onSuccess(null, 1).
                if(msgTask.length() > 0) {
                    mTaskPicInfoDatas = new ArrayList<JiTaskPicAndShareInfoData>();
                    // Each element must carry all eight keys; one missing key throws and discards
                    // the whole page, so no partial list is delivered.
                    for(int i=0;i < msgTask.length();i++) {
                        msgTaskObj = msgTask.getJSONObject(i);
                        mTaskPicInfoData = new JiTaskPicAndShareInfoData();
                        mTaskPicInfoData.setId(msgTaskObj.getInt("id"));
                        mTaskPicInfoData.setTitle(msgTaskObj.getString("title"));
                        mTaskPicInfoData.setFtitle(msgTaskObj.getString("ftitle"));
                        mTaskPicInfoData.setLogo(msgTaskObj.getString("logo"));
                        mTaskPicInfoData.setPrice(msgTaskObj.getString("price"));
                        mTaskPicInfoData.setGourl(msgTaskObj.getString("gourl"));
                        mTaskPicInfoData.setTime(msgTaskObj.getString("time"));
                        mTaskPicInfoData.setExplain(msgTaskObj.getString("explain"));
                        mTaskPicInfoDatas.add(mTaskPicInfoData);
                    }
                }
                doSuccess(mTaskPicInfoDatas, isLastPage);
            }

        } catch (JSONException e) {
            // Malformed JSON or any missing key ends here and is reported with the localized
            // generic server message.
            JiLog.error(TAG, "JSONException" + e);
            doFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    /**
     * When no listener is set, results are dropped silently; the same holds for doFailure.
     */
    private void doSuccess(ArrayList<JiTaskPicAndShareInfoData> dataList, int isLastPage) {
        if(mListener != null) {
            mListener.onSuccess(dataList, isLastPage);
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
        // Only the last queued request is cancelled; a reply already passed to the worker thread
        // is still parsed and delivered.
        if(mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Call this before req; a later value is still used if it is set before Volley builds the
     * body.
     */
    public void setmPage(int mPage) {
        this.mPage = mPage;
    }
}
