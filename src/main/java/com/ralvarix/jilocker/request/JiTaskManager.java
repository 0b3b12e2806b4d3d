/*
 * Loads one page of tasks of a chosen kind from the server and passes them, with the server's
 * "comp" value, to OnTaskListener. The kind is fixed at construction and the page is set by
 * setCurrentPage(); buildParam() reads both when Volley asks getParams() for the POST body.
 * analyseRsp() decodes and parses the reply on a new thread and requires more fields per task as
 * the kind moves from DOING to UNDO to DONE. Network errors skip parsing and report
 * doFailure(null).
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
import com.ralvarix.jilocker.data.JiTaskInfoData;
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

public class JiTaskManager {

    /**
     * These values are sent as the "type" parameter, and they also decide which optional per-task
     * fields analyseRsp() reads.
     */
    public static final int TYPE_REQ_DOING = 1;
    public static final int TYPE_REQ_UNDO = 2;
    public static final int TYPE_REQ_DONE = 3;

    private static final String TAG = JiTaskManager.class.getSimpleName();
    private OnTaskListener mListener;
    private StringRequest mRequest;
    private Context mContext;
    private int mTaskType;

    /**
     * Starts at 0 and stays there until setCurrentPage() is called; it is sent as "page" with each
     * request.
     */
    private int mPage;

    public JiTaskManager(Context context, int type) {
        mContext = context;
        mTaskType = type;
    }

    public JiTaskManager(Context context, int type, OnTaskListener l) {
        this(context, type);
        mListener = l;
    }

    public void setOnTaskRequestCompleteListener(OnTaskListener listener) {
        mListener = listener;
    }

    private String buildParam() {
        if (mTaskType == 0) {
            return null;
        }

        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("type", mTaskType);
        // mPage is read here when the body is built, not when req() is called.
        params.add("page", mPage);

        String param = JiEnDeCode.buildUrlParam(params);
        return param;
    }

    private void analyseRsp(String rsp) {
        String value = JiEnDeCode.decodeEx(rsp);
        if (TextUtils.isEmpty(value)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + value);
            }

            String errMsg;
            // Stays null when the "task" array is empty, so onSuccess can receive a null list on a
            // successful reply. Callers must check for null before iterating.
            ArrayList<JiTaskInfoData> taskInfoList = null;
            try {
                JSONObject jsonObject = new JSONObject(value);
                int iCode = jsonObject.getInt("icode");
                // errMsg is read before the icode check, so a reply without errMsg fails even when
                // icode is 1.
                errMsg = jsonObject.getString("errMsg");
                if (iCode != 1) {
                    doFailure(errMsg);
                } else {
                    // "comp" is read as an int and passed on unchanged as isLastPage.
                    int isLastPage = jsonObject.getInt("comp");
                    JSONArray arr1 = jsonObject.getJSONArray("task");
                    if (arr1.length() > 0) {
                        taskInfoList = new ArrayList<JiTaskInfoData>();
                        for (int i = 0; i < arr1.length(); i++) {
                            JSONObject object = arr1.getJSONObject(i);
                            JiTaskInfoData taskInfo = new JiTaskInfoData();
                            // These eight keys are read with strict getters for every task, so one
                            // task missing any of them aborts the whole page into the catch block.
                            taskInfo.setTaskId(object.getInt("id"));
                            taskInfo.setAduserid(object.getInt("aduserid"));
                            taskInfo.setTitle(object.getString("title"));
                            taskInfo.setLogo(object.getString("logo"));
                            taskInfo.setPrice(object.getString("price"));
                            taskInfo.setBal(object.getString("bal"));
                            taskInfo.setPkg(object.getString("pkg"));
                            taskInfo.setTime(object.getInt("time"));

                            // gourl is read only for UNDO and DONE. For example, a type 1 reply
                            // without gourl parses fine, but a type 2 reply without it fails.
                            if (mTaskType == JiTaskManager.TYPE_REQ_UNDO || mTaskType == JiTaskManager.TYPE_REQ_DONE) {
                                taskInfo.setGoUrl(object.getString("gourl"));
                            }

                            // DONE tasks also require stime, etime, state and daily; other kinds
                            // leave those fields unset.
                            if (mTaskType == JiTaskManager.TYPE_REQ_DONE) {
                                taskInfo.setsTime(object.getString("stime"));
                                taskInfo.seteTime(object.getString("etime"));
                                taskInfo.setState(object.getInt("state"));
                                taskInfo.setDaily(object.getString("daily"));
                            }

                            taskInfoList.add(taskInfo);
                        }
                    }

                    doSuccess(taskInfoList, isLastPage);
                }

            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Request.Method.POST, "http://data.lockscreen-app.example/ListMiniTasks.ashx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Parsing runs on this new thread, so listener callbacks from analyseRsp()
                        // arrive on a background thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                analyseRsp(s);
                            }
                        }).start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        JiLog.printExceptionStackTrace(volleyError);
                        // Network errors pass a null message.
                        doFailure(null);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String param = buildParam();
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

    private void doSuccess(ArrayList<JiTaskInfoData> info, int isLastPage) {
        if (mListener != null) {
            mListener.onSuccess(info, isLastPage);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    public interface OnTaskListener {
        /**
         * info may be null on success when the page has no tasks, and isLastPage is the raw "comp"
         * value.
         */
        void onSuccess(ArrayList<JiTaskInfoData> info, int isLastPage);

        void onFailure(String msg);
    }

    /**
     * Only the latest request is cancelled. A reply already passed to its parsing thread still
     * reaches the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Has no range check. For the value to be sent, set it before the request body is built.
     */
    public void setCurrentPage(int currentPage) {
        mPage = currentPage;
    }
}
