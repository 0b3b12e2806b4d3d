/*
 * Fetches one ad's data with Volley POSTs, parses the JSON into JiAppInfoData and reports to an
 * OnAppInfoListener. asyncTaskDetailReq fills only the task slots, while asyncAllInfoReq also
 * fills the app record. Both send the base parameters plus the ad id, encoded as "data" with
 * "code" set to "0". Both parse the reply on a new thread. Tasks are placed into five fixed slots
 * by their depend code, and mRequest keeps the latest request so cancel can stop it.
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
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get App Info.
 */
public class JiAppInfoManager {
    private static final String TAG = JiAppInfoManager.class.getSimpleName();

    /**
     * Sent as "adid" in every request this instance makes.
     */
    private int mAdId;
    /**
     * May be null; each do* helper checks for that, so results are dropped when no listener is
     * set.
     */
    private OnAppInfoListener mListener;
    /**
     * Each async*Req call replaces it, so cancel reaches only the latest request.
     */
    private StringRequest mRequest;
    /**
     * Used to read the server-exception string on failure paths, so it must be non-null when those
     * paths run.
     */
    private Context mContext;

    /**
     * Success and parse-failure callbacks arrive on the worker thread that parsed the reply, not
     * on the thread that sent the request.
     */
    public interface OnAppInfoListener {
        /**
         * ret holds the "errcode" of the task whose depend is 103, or 0 when there is no such
         * task.
         */
        public void onTaskDetailSuccess(JiAppInfoData infoData, int ret);
        public void onTaskDetailFailure(String errMeg);
        public void onAllInfoSuccess(JiAppInfoData info, int ret);
        public void onAllInfoFailure(String errMeg);
    }

    /**
     * Builds without a listener, so call setOnAppInfoListener before sending a request.
     */
    public JiAppInfoManager(Context context, int adId) {
        mContext = context;
        mAdId = adId;
    }

    public JiAppInfoManager(Context context, int adId, OnAppInfoListener listener) {
        this(context, adId);

        mListener = listener;
    }

    public void setOnAppInfoListener(OnAppInfoListener listener) {
        mListener = listener;
    }

    /**
     * 根据听到的内容设置任务信息.
     */
    private void setTaskDetail(JiAppInfoData jiAppInfoData, int idx,
                               String title, String price, int depend,
                               String other, int time, String doState, boolean isFinish) {
        // The slot is chosen by the depend code (101 to slot 0 through 105 to slot 4), not by
        // array position, and idx does not affect it. A task with depend 103 at index 0 fills slot
        // 2. A repeated depend overwrites the earlier task, and any other code is ignored.
        if (jiAppInfoData != null) {
            switch (depend) {
                case 101: {
                    jiAppInfoData.setTaskTitle0(title);
                    jiAppInfoData.setTaskMoney0(price);
                    jiAppInfoData.setTaskDepend0(depend);
                    jiAppInfoData.setTaskOther0(other);
                    jiAppInfoData.setTaskMonitorTime0(time);
                    jiAppInfoData.setTaskDoState0(doState);
                    jiAppInfoData.setTaskFinish0(isFinish);

                    break;
                }

                case 102: {
                    jiAppInfoData.setTaskTitle1(title);
                    jiAppInfoData.setTaskMoney1(price);
                    jiAppInfoData.setTaskDepend1(depend);
                    jiAppInfoData.setTaskOther1(other);
                    jiAppInfoData.setTaskMonitorTime1(time);
                    jiAppInfoData.setTaskDoState1(doState);
                    jiAppInfoData.setTaskFinish1(isFinish);

                    break;
                }

                case 103: {
                    jiAppInfoData.setTaskTitle2(title);
                    jiAppInfoData.setTaskMoney2(price);
                    jiAppInfoData.setTaskDepend2(depend);
                    jiAppInfoData.setTaskOther2(other);
                    jiAppInfoData.setTaskMonitorTime2(time);
                    jiAppInfoData.setTaskDoState2(doState);
                    jiAppInfoData.setTaskFinish2(isFinish);

                    break;
                }

                case 104: {
                    jiAppInfoData.setTaskTitle3(title);
                    jiAppInfoData.setTaskMoney3(price);
                    jiAppInfoData.setTaskDepend3(depend);
                    jiAppInfoData.setTaskOther3(other);
                    jiAppInfoData.setTaskMonitorTime3(time);
                    jiAppInfoData.setTaskDoState3(doState);
                    jiAppInfoData.setTaskFinish3(isFinish);

                    break;
                }

                case 105: {
                    jiAppInfoData.setTaskTitle4(title);
                    jiAppInfoData.setTaskMoney4(price);
                    jiAppInfoData.setTaskDepend4(depend);
                    jiAppInfoData.setTaskOther4(other);
                    jiAppInfoData.setTaskMonitorTime4(time);
                    jiAppInfoData.setTaskDoState4(doState);
                    jiAppInfoData.setTaskFinish4(isFinish);

                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * 构建服务器请求参数.
     */
    private String buildParam() {
        // The same base parameters as the other requests, plus this instance's ad id.
        JiParameters params = JiBaseInfo.getBaseParams();

        params.add("adid", mAdId);

        String param = JiEnDeCode.buildUrlParam(params);

        return param;
    }

    /**
     * Get App任务进度.
     */
    private void analyseTaskDetailRsp(final String rsp) {
        // Parses the task-progress reply and reports success or failure to the listener.
        String data = JiEnDeCode.decodeEx(rsp);

        if (TextUtils.isEmpty(data)) {
            doTaskDetailFailure(mContext.getString(R.string.global_server_exception));
            return;
        }

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, "onResponse: " + data);
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            int errcode = jsonObject.getInt("icode");
            String errMsg = jsonObject.getString("errMsg");
            if (errcode != 1) {
                doTaskDetailFailure(errMsg);
                return;
            }

            // Stays null only when the "hd" array is null, and it is passed to the listener as it
            // stands.
            JiAppInfoData jiAppInfoData = null;
            // Starts true and is ANDed with each task's flag, so an empty "hd" array gives true.
            boolean isAllTaskFinished = true;
            // When several tasks have depend 103, the last one read sets this value.
            int happybackerror = 0;

            //
            // 解析多个任务.
            //
            JSONArray hdTasArray = jsonObject.getJSONArray("hd");

            if (hdTasArray != null) {
                jiAppInfoData = new JiAppInfoData();

                //
                // 最多解析 5 个任务.
                //
                for (int i = 0; i < hdTasArray.length() && i < 5; i++) {
                    JSONObject tmpJsonObject = hdTasArray.getJSONObject(i);

                    String title = tmpJsonObject.getString("title");
                    String price = tmpJsonObject.getString("price");
                    int depend = tmpJsonObject.getInt("depend");
                    String other = tmpJsonObject.getString("other");
                    if (depend == 103) {
                        happybackerror = tmpJsonObject.getInt("errcode");
                    }
                    // Converts seconds to milliseconds, so 30 becomes 30000.
                    int monitorTime = tmpJsonObject.getInt("monitorTime") * 1000;

                    String doState = tmpJsonObject.getString("doState");

                    boolean isFinish = (tmpJsonObject.getInt("isFin") == 1);

                    isAllTaskFinished = isAllTaskFinished && isFinish;

                    setTaskDetail(jiAppInfoData, i, title, price, depend, other,
                            monitorTime, doState, isFinish);
                }

                // The overall finished flag is derived here from the tasks; the all-info reply
                // reads a top-level "isFin" instead.
                jiAppInfoData.setTaskFinish(isAllTaskFinished);
            }

            doTaskDetailSuccess(jiAppInfoData, happybackerror);
        } catch (JSONException e) {
            JiLog.error(TAG, "JSONException" + e);
            // Any missing or mistyped field is reported with the generic server-exception message.
            doTaskDetailFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    /**
     * Get App任务进度. Volley实现.
     */
    public void asyncTaskDetailReq() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();

        // 发送post请求
        mRequest = new StringRequest(Request.Method.POST, "http://data.service.example/GetAdvJL.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analyseTaskDetailRsp(s);
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                JiLog.printExceptionStackTrace(volleyError);
                // Network errors pass null as the message, while parse failures pass a string, so
                // the listener must accept null.
                doTaskDetailFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // POST请求的参数设置
                String param = buildParam();
                String data = JiEnDeCode.encode(param.getBytes());

                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                params.put("code", "0");

                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, param);
                    JiLog.error(TAG, data);
                }

                return params;
            }
        };
        // Only enqueues the request; the results come later through the listener.
        queue.add(mRequest);
    }

    /**
     * 解析所有信息请求的响应.
     */
    private void analyseAllInfoRsp(final String rsp) {
        // Parses the full app record and its tasks into one new JiAppInfoData.
        String data = JiEnDeCode.decodeEx(rsp);

        if (TextUtils.isEmpty(data)) {
            doAllInfoFailure(mContext.getString(R.string.global_server_exception));
            return;
        }

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, "onResponse: " + data);
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            int errcode = jsonObject.getInt("icode");
            String errMsg = jsonObject.getString("errMsg");
            if (errcode != 1) {
                doAllInfoFailure(errMsg);
                return;
            }

            //
            // 取得接收时间.
            //
            long receiveTime = JiBaseInfo.getCurrentTimeMillis();

            JiAppInfoData jiAppInfoData = new JiAppInfoData();

            //
            // json解析到数据结构中.
            //
            jiAppInfoData.setAdId(jsonObject.getInt("id"));
            jiAppInfoData.setGoUrl(jsonObject.getString("go"));
            jiAppInfoData.setPackageName(jsonObject.getString("pn"));
            // The server gives the size in KB, so 250 becomes 256000 bytes.
            jiAppInfoData.setSize(jsonObject.getLong("size") * 1024); // 单位byte
            jiAppInfoData.setSupportVersion(jsonObject.getString("sv"));
            jiAppInfoData.setTitle(jsonObject.getString("title"));
            jiAppInfoData.setSubTitle(jsonObject.getString("ftitle"));
            // The price arrives as a double and is narrowed to float.
            jiAppInfoData.setTotalRewards((float) jsonObject.getDouble("price"));
            jiAppInfoData.setIconUrl(jsonObject.getString("logo"));

            jiAppInfoData.setPicSUrl(jsonObject.getString("small"));
            jiAppInfoData.setPicLUrl(jsonObject.getString("big"));
            jiAppInfoData.setIntroduction(jsonObject.getString("jieshao"));
            jiAppInfoData.setExplanation(jsonObject.getString("shuoming"));

            //
            // 设置接收时间.
            //
            jiAppInfoData.setReceiveTime(receiveTime);

            //
            // 是否任务都完成.
            //
            jiAppInfoData.setTaskFinish(jsonObject.getInt("isFin") == 1);

            //
            // 解析多个任务.
            //
            JSONArray hdArray = jsonObject.getJSONArray("hd");

            // Stays 0 unless a task with depend 103 supplies its "errcode"; the last such task
            // wins.
            int happybackerror = 0;

            if (hdArray != null) {
                //
                // 最多解析 5 个任务.
                //
                for (int i = 0; i < hdArray.length() && i < 5; i++) {
                    // Same five-task limit and slot mapping by depend as the task-detail parse.
                    JSONObject tmpJsonObject = hdArray.getJSONObject(i);

                    String title = tmpJsonObject.getString("title");
                    String price = tmpJsonObject.getString("price");
                    int depend = tmpJsonObject.getInt("depend");
                    if (depend == 103) {
                        happybackerror = tmpJsonObject.getInt("errcode");
                    }

                    String other = tmpJsonObject.getString("other");

                    // Seconds to milliseconds, as in the task-detail parse.
                    int monitorTime = tmpJsonObject.getInt("monitorTime") * 1000;

                    String doState = tmpJsonObject.getString("doState");

                    boolean isFinish = (tmpJsonObject.getInt("isFin") == 1);

                    setTaskDetail(jiAppInfoData, i, title, price, depend, other,
                            monitorTime, doState, isFinish);
                }
            }

            // The receive time, flags and tasks are all set before the listener sees the object.
            doAllInfoSuccess(jiAppInfoData, happybackerror);
        } catch (JSONException e) {
            JiLog.error(TAG, "JSONException" + e);
            // Any missing field, including one among the first five tasks, fails the whole record.
            doAllInfoFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    /**
     * 获取所有信息.Volley.
     */
    public void asyncAllInfoReq() {
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();

        // 发送post请求
        mRequest = new StringRequest(Request.Method.POST, "http://data.service.example/GetMiniTasks.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analyseAllInfoRsp(s);
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                JiLog.printExceptionStackTrace(volleyError);
                // The listener receives null here, as on the task-detail error path.
                doAllInfoFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // POST请求的参数设置
                String param = buildParam();
                // Encoded at send time, like the task-detail request.
                String data = JiEnDeCode.encode(param.getBytes());

                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                params.put("code", "0");

                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, param);
                    JiLog.error(TAG, data);
                }

                return params;
            }
        };
        // Stored in mRequest before it is enqueued, so cancel can reach it.
        queue.add(mRequest);
    }

    private void doTaskDetailSuccess(JiAppInfoData info, int ret) {
        if (mListener != null) {
            mListener.onTaskDetailSuccess(info, ret);
        }
    }

    private void doTaskDetailFailure(String errMeg) {
        if (mListener != null) {
            mListener.onTaskDetailFailure(errMeg);
        }
    }

    private void doAllInfoSuccess(JiAppInfoData info, int ret) {
        if (mListener != null) {
            mListener.onAllInfoSuccess(info, ret);
        }
    }

    private void doAllInfoFailure(String errMeg) {
        if (mListener != null) {
            mListener.onAllInfoFailure(errMeg);
        }
    }

    /**
     * Volley stops delivering a cancelled request, but a reply already handed to its parsing
     * thread still reaches the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

}
