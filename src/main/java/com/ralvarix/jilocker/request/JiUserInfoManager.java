/*
 * Fetches one user's profile by numeric uid and hands it to an optional listener as a
 * JiProfilesData. req queues a POST whose body getParams builds from JiBaseInfo's base parameters,
 * with uid swapped for mUId, so the uid must be positive by send time. The response is decoded and
 * parsed on a newly started thread, and the JSON fields are copied one by one into a new profile
 * object. Any decode or parse problem becomes a generic localized failure, and a network error
 * becomes a null-message failure.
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
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiProfilesData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiUserInfoManager {
    private static final String TAG = JiUserInfoManager.class.getSimpleName();
    private Context mContext;
    private OnUserInfoListener mListener;
    /**
     * This stays 0 when a constructor without uid is used, until setUId is called. buildParam
     * rejects values of 0 or below.
     */
    private int mUId;

    private StringRequest mRequest;

    public JiUserInfoManager(Context context) {
        mContext = context;
    }

    public JiUserInfoManager(Context context, int uid) {
        this(context);
        this.mUId = uid;
    }

    public JiUserInfoManager(Context context, OnUserInfoListener l) {
        this(context);
        this.mListener = l;
    }

    public JiUserInfoManager(Context context, int uid, OnUserInfoListener l) {
        this(context, uid);
        this.mListener = l;
    }

    public void setUId(int uid) {
        mUId = uid;
    }

    public void setOnAppInfoListener(OnUserInfoListener listener) {
        this.mListener = listener;
    }

    private String buildParam() {
        String result = null;
        // A uid of zero or below is only logged, and the method returns null instead of a
        // parameter string.
        if (mUId <= 0) {
            JiLog.error(TAG, "uid <= 0.");
        } else {
            JiParameters param = JiBaseInfo.getBaseParams();
            // Drops any uid carried by the base parameters before adding mUId, so the request
            // names the requested user and not the one from the base set.
            param.remove("uid");
            param.add("uid", mUId);
            result = JiEnDeCode.buildUrlParam(param);
        }
        return result;
    }

    private void analyseRsp(String param) {
        String result = JiEnDeCode.decodeEx(param);
        if (TextUtils.isEmpty(result)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + result);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int icode;
                icode = jsonObject.getInt("icode");
                if (icode != 1) {
                    String errMsg = jsonObject.getString("errMsg");
                    doFailure(errMsg);
                } else {
                    // Every key read below is required. One missing or mistyped field throws
                    // JSONException, so no partial profile is ever delivered.
                    JiProfilesData data = new JiProfilesData();
                    // The id comes from the requested mUId, not from the response.
                    data.setId(mUId);
                    data.setState(jsonObject.getInt("state"));
                    data.setUpId(jsonObject.getInt("upid"));
                    // The same "username" value fills both the login name and the phone number.
                    data.setLoginName(jsonObject.getString("username"));
                    data.setPhoneNum(jsonObject.getString("username"));
                    data.setSex(jsonObject.getInt("sex"));
                    data.setWeixin(jsonObject.getString("weixin"));
                    data.setBirthday(jsonObject.getString("birthday"));
                    data.setRealName(jsonObject.getString("realname"));
                    data.setBank(jsonObject.getString("bank"));
                    data.setBankAcc(jsonObject.getString("bankcode"));
                    data.setNickname(jsonObject.getString("nickname"));
                    data.setAvatarUrl(jsonObject.getString("avatarurl"));
                    data.setInterest(jsonObject.getString("avocation"));
                    data.setJob(jsonObject.getString("job"));
                    doSuccess(data);
                    return;
                }
            } catch (JSONException e) {
				JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        mRequest = new StringRequest(Method.POST, "http://data.lockapp.example/GetUser.ashx", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // Each response gets its own parse thread, so onSuccess and onFailure can run off
                // the main thread.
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
                // A null message marks a network or HTTP failure, as opposed to server or parse
                // errors, which always carry text.
                doFailure(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // buildParam runs here at send time, so a setUId made after req but before sending
                // is the value used. The string is encoded and sent as "data" with "code" set to
                // "0".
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

    private void doSuccess(JiProfilesData data) {
        if (mListener != null) {
            mListener.onSuccess(data);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Stops callback delivery for the latest request. A parse thread already running still reports
     * to the listener.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * onSuccess receives a newly built profile on each call. onFailure may receive null after a
     * network error.
     */
    public interface OnUserInfoListener {
        void onSuccess(JiProfilesData data);

        void onFailure(String errMsg);
    }
}
