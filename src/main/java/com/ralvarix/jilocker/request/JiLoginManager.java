/*
 * Logs a user in with a stored user name and password and reports the server-assigned uid and mid
 * through OnLoginListener. The credentials come from a constructor or the setters, are added to
 * the base parameters in buildParam and are sent, encoded, as the data field of a Volley POST
 * built in req. The reply is decoded and parsed on a new thread. Success needs both icode 1 and
 * state equal to LOGIN_STATE_OK, and every other outcome becomes a single onFailure call. Both
 * credentials must be non-empty before req, because buildParam returns null otherwise.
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

public class JiLoginManager {
    private static final String TAG = JiLoginManager.class.getSimpleName();
    /**
     * 登录状态：
     * 0 没有此账号
     * 1 登录成功
     * 2 账号异常（未登录）
     * 3 密码正确，账号不匹配
     * 4 密码错误
     * 5 账号异常，设备被禁用
     */

    private static final int LOGIN_STATE_NO_ACC = 0;
    private static final int LOGIN_STATE_OK = 1;
    private static final int LOGIN_STATE_ABNORMAL = 2;
    private static final int LOGIN_STATE_ACC_UNMATCH = 3;
    private static final int LOGIN_STATE_PWD_ERROR = 4;
    private static final int LOGIN_STATE_DEV_FORBIDDEN = 5;
    /**
     * Latest request only; cancel acts on this one.
     */
    private StringRequest mRequest;
    /**
     * Read when Volley builds the body, so a setPassword or setUserName call made after req but
     * before sending changes what is sent.
     */
    private String mPassword;
    private String mUserName;
    private OnLoginListener mListener;
    private Context mContext;

    public JiLoginManager(Context context) {
        mContext = context;
    }

    public JiLoginManager(Context context, String userName, String pwd) {
        this(context);

        mUserName = userName;
        mPassword = pwd;
    }

    public JiLoginManager(Context context, OnLoginListener listener) {
        this(context);

        mListener = listener;
    }

    public JiLoginManager(Context context, String userName, String pwd, OnLoginListener listener) {
        this(context, userName, pwd);

        mListener = listener;
    }

    public void setPassword(String pwd) {
        mPassword = pwd;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * Sets the OnLoginListener that doSuccess and doFailure call.
     */
    public void setOnAppInfoListener(OnLoginListener listener) {
        mListener = listener;
    }

    /**
     * Returns null when either credential is null or empty. Otherwise it returns the base
     * parameters followed by username and pwd as a URL parameter string.
     */
    private String buildParam() {
        String ret = null;
        if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword)) {
            JiParameters jiParameters = JiBaseInfo.getBaseParams();
            jiParameters.add("username", mUserName);
            jiParameters.add("pwd", mPassword);

            ret = JiEnDeCode.buildUrlParam(jiParameters);
        }

        return ret;
    }

    private void analyseRsp(String s) {
        String src = JiEnDeCode.decodeEx(s);
        if (TextUtils.isEmpty(src)) {
            doFailure(mContext.getString(R.string.global_server_exception));
        } else {
            if (JiConsts.DEBUG) {
                JiLog.error(TAG, "onResponse: " + src);
            }
            try {
                JSONObject jsonObject = new JSONObject(src);
                int iCode = jsonObject.getInt("icode");
                // errMsg is required in every reply, even a successful one, since it is read
                // before icode; a missing key ends in the generic server error.
                String errMsg = jsonObject.getString("errMsg");
                if (iCode == 1) {
                    // Only LOGIN_STATE_OK leads to success. For example, icode 1 with state 4
                    // calls onFailure with the server's errMsg, exactly as states 0, 2, 3 and 5
                    // do, so the listener cannot tell them apart by code.
                    int state = jsonObject.getInt("state");
                    if (state == LOGIN_STATE_OK) {
                        // uid and mid are read only after the state check, so failed logins need
                        // not include them.
                        int uid = jsonObject.getInt("uid");
                        int mid = jsonObject.getInt("mid");

                        doSuccess(uid, mid);
                    } else {
                        doFailure(errMsg);
                    }

                } else {
                    doFailure(errMsg);
                }
            } catch (JSONException e) {
                JiLog.error(TAG, "JSONException" + e);
                doFailure(mContext.getString(R.string.global_server_exception));
            }
        }
    }

    public void req() {
        RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
        String url = "http://data.lockscreen.example/Login.ashx";

        mRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Parsing runs on a new thread, so success and parse failures reach the
                        // listener off Volley's delivery thread.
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
                        // A null message marks a transport error rather than a server reply.
                        doFailure(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String urlParam = buildParam();
                String ret = JiEnDeCode.encode(urlParam.getBytes());
                Map<String, String> param = new HashMap<String, String>();
                param.put("data", ret);
                param.put("code", "0");

                // Only the encoded payload is logged in debug builds, not the plain parameter
                // string that holds the credentials.
                if (JiConsts.DEBUG) {
                    JiLog.error(TAG, ret);
                }
                return param;
            }
        };
        requestQueue.add(mRequest);
    }

    private void doSuccess(int uid, int mid) {
        if (mListener != null) {
            mListener.onSuccess(uid, mid);
        }
    }

    private void doFailure(String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * A reply already handed to the parsing thread still reaches the listener after cancel.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public interface OnLoginListener {
        public void onSuccess(int uid, int mid);

        public void onFailure(String errMsg);
    }
}
