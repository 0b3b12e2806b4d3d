/*
 * Requests one page of share tasks for a type and sort order, together with the category tabs and
 * a featured event, and delivers them through an OnShareTaskListListener. shareTaskListRequest
 * queues a Volley POST unconditionally. Its getParams encodes the output of buildParam, which is
 * built from the base parameters plus type, page and order. The reply is decoded and parsed on a
 * newly started thread into a task list, three tab lists kept in step, and one event record, and
 * all of them go out in a single onSuccess call. Page and sort must be set before the body is
 * built, because both are read at that moment.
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

public class JiTaskShareListManager {

    private static final String TAG = JiTaskShareListManager.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the last queued request so cancel can stop it; every call to shareTaskListRequest
     * replaces it.
     */
    private StringRequest mRequest;
    private OnShareTaskListListener mListener;

    /**
     * Sent as "type"; only the three-argument constructor sets it, otherwise it stays 0, and 0 is
     * sent like any other value.
     */
    private int mType;
    private int mPage;               //页码

    /**
     * Sent as "order"; read when the body is built, so set it before the request is dispatched.
     */
    private int mSort;

    public int getmSort() {
        return mSort;
    }

    public void setmSort(int mSort) {
        this.mSort = mSort;
    }

    /**
     * The three tab lists are parallel by index; eventInfo is never null; tabId is 0 when the
     * reply has no events; errors from the transport arrive as a null hint.
     */
    public interface OnShareTaskListListener {
        void onSuccess(ArrayList<JiTaskPicAndShareInfoData> shareTaskList,
                       ArrayList<String> tabNameList,
                       ArrayList<Integer> tabIdList,
                       ArrayList<String> tabImgPathList,
                       JiTaskPicAndShareInfoData eventInfo,
                       int tabId, int isLastPage);

        void onFailure(String error_hint);
    }

    public void setOnShareTaskListListener(OnShareTaskListListener listener) {
        this.mListener = listener;
    }

    public JiTaskShareListManager(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * The single-argument constructor leaves the type at 0 and needs setOnShareTaskListListener
     * before results can be seen.
     */
    public JiTaskShareListManager(Context ctx, int type, OnShareTaskListListener listener) {
        this.mContext = ctx;
        this.mType = type;
        this.mListener = listener;
    }

    /**
     * No precondition check here: the request is always queued, even with the default type, page
     * and sort.
     */
    public void shareTaskListRequest() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        // Parsing runs on a fresh thread, so onSuccess and the parse-time onFailure calls come
        // from that thread, not from Volley's delivery thread.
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

        // Network errors are neither logged nor described; the listener receives null.
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                doFailure(null);
            }
        };

        mRequest = new StringRequest(Request.Method.POST,
                "http://data.server.example/ListShareTasks.ashx", sucListener, errListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Recomputed when Volley asks for the body, then encoded into the "data" field
                // alongside a fixed "code" of "0".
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
        // Base parameters come first; type, page and order are appended as the only
        // request-specific keys.
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add("type", mType);
        params.add("page", mPage);  //页码

        //排序
        params.add("order", mSort);

        return JiEnDeCode.buildUrlParam(params);
    }

    /**
     * 解析服务器返回的数据
     * @param json 需要解析的字符串
     */
    private void analyseRsp(final String json) {
        // An empty decode result is reported as the generic server error before any JSON parsing.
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
            // errMsg is read only on this failure branch, so successful replies need not contain
            // it.
            if(icode != 1) {
                String errorMsg = jsonObject.getString("errMsg");
                doFailure(errorMsg);
            }
            else {
                //解析任务列表
                int tabID = 0;
                // tabID keeps 0 unless an event supplies "typeid".
                int isLastPage;
                int id;
                String title;
                String ftitle;
                String logo;
                String price;
                String optional;
                int number;
                int state;
                int istop;
                String date;
                ArrayList<JiTaskPicAndShareInfoData> mShareTaskInfoDatas =null;
                JSONArray tabPicArray;
                JiTaskPicAndShareInfoData mShareTaskInfoData;
                isLastPage = jsonObject.getInt("comp");
                // The list is created before the loop, so an empty "task" array yields an empty
                // list rather than null.
                mShareTaskInfoDatas = new ArrayList<JiTaskPicAndShareInfoData>();
                tabPicArray= jsonObject.getJSONArray("task");
                if (tabPicArray.length() > 0) {
                    // Every task needs all eleven keys, with "pic" stored as the big picture; one
                    // missing key throws and the whole reply becomes a generic failure.
                    for (int i = 0; i < tabPicArray.length(); i++) {
                        mShareTaskInfoData=new JiTaskPicAndShareInfoData();

                        JSONObject object = tabPicArray.getJSONObject(i);
                        id = object.getInt("id");
                        title = object.getString("title");
                        ftitle =object.getString("ftitle");
                        logo = object.getString("logo");
                        price = object.getString("price");
                        optional = object.getString("optional");
                        number = object.getInt("number");
                        state = object.getInt("state");
                        istop = object.getInt("istop");
                        date = object.getString("date");
                        String pic = object.getString("pic");

                        mShareTaskInfoData.setId(id);
                        mShareTaskInfoData.setTitle(title);
                        mShareTaskInfoData.setFtitle(ftitle);
                        mShareTaskInfoData.setLogo(logo);
                        mShareTaskInfoData.setPrice(price);
                        mShareTaskInfoData.setOptional(optional);
                        mShareTaskInfoData.setNumber(number);
                        mShareTaskInfoData.setState(state);
                        mShareTaskInfoData.setIstop(istop);
                        mShareTaskInfoData.setDate(date);
                        mShareTaskInfoData.setBigPic(pic);
                        mShareTaskInfoDatas.add(mShareTaskInfoData);

                    }

                }

                //解析分类TAB
                //get typelist json,use for tab name
                tabPicArray = jsonObject.getJSONArray("typelist");
                // The three lists are filled together, so index i in each describes the same tab;
                // two typelist entries give three lists of size 2.
                ArrayList<String> tabList = new ArrayList<>();
                ArrayList<Integer> tabIdList = new ArrayList<>();
                ArrayList<String> tabImgPathList = new ArrayList<>();
                if (tabPicArray.length() > 0) {
                    for (int i = 0; i < tabPicArray.length(); i++) {
                        JSONObject object = tabPicArray.getJSONObject(i);
                        tabList.add(object.getString("title"));
                        tabIdList.add(object.getInt("id"));
                        tabImgPathList.add(object.getString("pic"));
                    }
                }

                //Load event info
                JSONArray events = jsonObject.getJSONArray("events");
                // Both "typelist" and "events" must be present as arrays. eventInfo is created
                // even when "events" is empty, so the listener then gets an object with default
                // fields, and only the first event is read.
                JiTaskPicAndShareInfoData eventInfo = new JiTaskPicAndShareInfoData();
                if (events.length() > 0) {
                    int eventId = events.getJSONObject(0).getInt("id");
                    String eventTitle = events.getJSONObject(0).getString("title");
                    String eventFtitle = events.getJSONObject(0).getString("ftitle");
                    String eventLogo = events.getJSONObject(0).getString("logourl");
                    // The event's "typeid" is the only source of the tabId passed to the listener.
                    tabID = events.getJSONObject(0).getInt("typeid");
                    // The state and number locals from the task loop are reused here and now hold
                    // the event's values.
                    state = events.getJSONObject(0).getInt("state");
                    String eventPrice = events.getJSONObject(0).getString("price");
                    number = events.getJSONObject(0).getInt("number");
                    String eventOptional = events.getJSONObject(0).getString("optional");

                    eventInfo.setId(eventId);
                    eventInfo.setTitle(eventTitle);
                    eventInfo.setFtitle(eventFtitle);
                    eventInfo.setLogo(eventLogo);
                    eventInfo.setState(state);
                    eventInfo.setPrice(eventPrice);
                    eventInfo.setNumber(number);
                    eventInfo.setOptional(eventOptional);
                }

                // Runs on the worker thread, after all three arrays have parsed without error.
                doSuccess(mShareTaskInfoDatas, tabList,
                        tabIdList, tabImgPathList, eventInfo, tabID, isLastPage);

            }
        } catch (JSONException e) {
            JiLog.error(TAG, "JSONException" + e);
            doFailure(mContext.getString(R.string.global_server_exception));
        }
    }

    private void doSuccess(ArrayList<JiTaskPicAndShareInfoData> shareTaskList,
                           ArrayList<String> tabNameList,
                           ArrayList<Integer> tabIdList,
                           ArrayList<String> tabImgPathList,
                           JiTaskPicAndShareInfoData eventInfo,
                           int tabId, int isLastPage) {
        // Results are dropped when no listener is set.
        if(mListener != null) {
            mListener.onSuccess(shareTaskList,
                    tabNameList,
                    tabIdList,
                    tabImgPathList,
                    eventInfo,
                    tabId, isLastPage);
        }
    }

    private void doFailure(String error) {
        if(mListener != null) {
            mListener.onFailure(error);
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Cancels only the most recent request; a reply already handed to the worker thread is
        // still delivered.
        if(mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Sent as "page"; it is read at body-build time like the sort order.
     */
    public void setmPage(int mPage) {
        this.mPage = mPage;
    }
}
