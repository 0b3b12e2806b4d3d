/*
 * Asks the server for a single command and carries it out by starting JiCoreService with a
 * matching action. The singleton builds the base parameters plus a random number, encodes them and
 * POSTs them as "data" with "code" set to "0". analyzeAliveRsp decodes the reply and requires
 * icode 1. It then maps the integer "return" field to exit-and-clear, register, ad update or
 * nothing. asyncReq parses the reply on a new thread and returns at once. syncReq adds up failures
 * into the value it returns.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiSyncHttpClient;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测服务器配置信息.
 */
public class JiAliveApi {
    public static final String TAG = JiAliveApi.class.getSimpleName();

    /**
     * Values of the response's "return" field, each mapped to one command in analyzeAliveRsp's
     * switch.
     */
    private static final int STH_REENTRY = -1;
    private static final int STH_NOTHING = 0;
    private static final int STH_REG = 1;
    private static final int STH_AD = 2;

    /** 执行计数. */
    class Count {
        int count = 0;

        Count(int c) {
            count = c;
        }
    }

    /**
     * Application context, set once when the singleton is built and used for every startService
     * call.
     */
    private static Context mContext;
    private static JiAliveApi mInstance = null;

    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized JiAliveApi getInstance() {
        if (null == mInstance) {
            mInstance = new JiAliveApi();
        }

        return mInstance;
    }

    private JiAliveApi() {
        mContext = JiApplication.getAppContext();
    }

    /**
     * 解析出内容后执行命令.
     */
    private void cmdReEntry() {
        // A negative stored profile id makes the method return without changing anything.
        int uid = JiConfig.getProfilesId();

        if (uid < 0) {
            JiLog.error(TAG, "current uid < 0, ignore.");
            return;
        }

        JiLog.error(TAG, "uid Invalid. cmdReEntry. uid=" + JiConfig.getProfilesId());

        //
        // 清理信息.重新入驻系统.
        //
        JiConfig.setLoginMode(-1);
        // Login mode and registration status are both reset to -1 and the profile data cleared
        // before the service is told to exit, so the stored state is already reset when the exit
        // action arrives.
        JiConfig.setRegStatus(-1);
        JiConfig.cleanProfilesInfo();

        //
        // 停止应用所有功能.
        //
        Intent stopIntent = new Intent(mContext, JiCoreService.class);
        stopIntent.setAction("ralvarix.jilocker.intent.action.STH_EXIT");
        mContext.startService(stopIntent);
    }

    private void cmdReg() {
        // Starts the register action with no network or state checks.
        Intent regIntent = new Intent(mContext, JiCoreService.class);
        regIntent.setAction("ralvarix.jilocker.intent.action.STH_REG");
        mContext.startService(regIntent);
    }

    private void cmdAD() {
        // Needs any connection, and also needs Wi-Fi when the only-Wi-Fi flag is 1. With the flag
        // at 1 on mobile data it returns without starting the service; with the flag at 0 the same
        // connection starts it.
        if (! JiCommonUtils.isNetworkConnected(null)) {
            JiLog.trace(TAG, "no network");
            return;
        } else if (1 == JiConfig.getOnlyWifiUpdateADFlag()) {
            if (! JiCommonUtils.isWifiConnected(null)) {
                JiLog.trace(TAG, "no wifi, not exe cmdAD");
                return;
            }
        }

        Intent adIntent = new Intent(mContext, JiCoreService.class);
        adIntent.setAction("ralvarix.jilocker.intent.action.STH_AD");
        mContext.startService(adIntent);
    }

    /**
     * 构建获取配置信息时提交的参数.
     */
    private String buildAliveParam() {
        // Base parameters plus "randnum", joined into a URL-style string. Callers still encode the
        // result before sending it.
        JiParameters params = JiBaseInfo.getBaseParams();

        params.add("randnum", JiConfig.getAdRandomNum());

        String param = JiEnDeCode.buildUrlParam(params);

        return param;
    }

    /**
     * Returns 1 when the decoded text is empty, when icode is not 1, or when "return" is an
     * unknown value. It returns 0 once a known command has been carried out.
     */
    private int analyzeAliveRsp(String rsp) {
        int errcode = 0;
        int value = 0;
        String errMsg;

        String data = JiEnDeCode.decodeEx(rsp);

        // An empty result means decodeEx produced nothing usable from the raw body.
        if (TextUtils.isEmpty(data)) {
            JiLog.error(TAG, "param is err.");
            return 1;
        }

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, "onResponse: " + data);
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            errcode = jsonObject.getInt("icode");
            errMsg = jsonObject.getString("errMsg");
            // icode 1 is the only success value; any other value is logged together with errMsg.
            if (errcode != 1) {
                JiLog.error(TAG, "iCode=" + errcode + ". errMsg=" + errMsg);
                return 1;
            }

            value = jsonObject.getInt("return");

            //
            // 执行命令.
            //
            switch (value) {
                case STH_REENTRY: {
                    cmdReEntry();

                    break;
                }

                case STH_NOTHING: {
                    break;
                }

                case STH_REG: {
                    cmdReg();

                    break;
                }

                case STH_AD: {
                    cmdAD();

                    break;
                }

                // A command value outside -1..2, for example 3, counts as a failure and returns 1.
                default: {
                    return 1;
                }
            }
        } catch (JSONException e) {
            JiLog.printExceptionStackTrace(e);
        }

        return 0;
    }

    /**
     * 异步方式检测所有配置信息.
     */
    public int asyncReq() {
        // Returns -1 without sending when there is no connection. A return of 0 only means the
        // request was queued, not that it succeeded.
        String url = "http://data.service.example/hr.ashx";

        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            return -1;
        }

        String param = buildAliveParam();

        // 数据加密.
        String data = JiEnDeCode.encode(param.getBytes());

        RequestParams params = new RequestParams();
        params.put("data", data);
        params.put("code", "0");

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, param);
            JiLog.error(TAG, data);
        }

        JiAsyncHttpClient.post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] responseHeaders, byte[] strResponse) {
                switch (statusCode) {
                    case HttpStatus.SC_OK: {
                        if (strResponse == null || strResponse.length == 0) {
                            JiLog.error(TAG, "asyncReq.onSuccess | bytes is null");
                            return;
                        }

                        // Built with the platform default charset.
                        final String strUtf8Response = new String(strResponse);

                        // Decoding, JSON parsing and command dispatch run on a fresh thread, away
                        // from the HTTP callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                analyzeAliveRsp(strUtf8Response);
                            }
                        }).start();

                        break;
                    }

                    // Any status other than 200 is only logged, and no command runs.
                    default: {
                        JiLog.error(TAG, "asyncReq.onSuccess | statusCode=" + statusCode + ". ");
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] strResponse, Throwable e) {
                // A failure is only logged. The next connectivity broadcast that finds a
                // connection sends another request.
                JiLog.error(TAG, "asyncReq.onFailure | statusCode=" + statusCode + ". ");
            }
        });

        return 0;
    }

    /**
     * 同步方式检测所有配置信息.
     */
    public int syncReq() {
        // Counts failures: every error path in the handler adds to it.
        final Count count = new Count(0);
        String url = "http://data.service.example/hr.ashx";
        String param = buildAliveParam();

        // 数据加密.
        String data = JiEnDeCode.encode(param.getBytes());

        RequestParams params = new RequestParams();
        params.put("data", data);
        params.put("code", "0");

        if (JiConsts.DEBUG) {
            JiLog.error(TAG, param);
            JiLog.error(TAG, data);
        }

        // The returned total includes only the callbacks that have run by the time post returns.
        JiSyncHttpClient.post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] responseHeaders, byte[] strResponse) {
                switch (statusCode) {
                    case HttpStatus.SC_OK: {
                        if (strResponse == null || strResponse.length == 0) {
                            JiLog.error(TAG, "asyncReq.onSuccess | bytes is null");
                            // An empty 200 body counts as one failure.
                            count.count++;
                            return;
                        }

                        final String strUtf8Response = new String(strResponse);

                        int err = analyzeAliveRsp(strUtf8Response);
                        // Adds 0 for a handled command and 1 for a parse or icode failure. For
                        // example, icode 1 with return 2 leaves the total at 0.
                        count.count += err;

                        break;
                    }

                    default: {
                        JiLog.error(TAG, "syncReq.onSuccess | statusCode=" + statusCode + ". ");
                        // A status other than 200 counts as one failure.
                        count.count++;
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] strResponse, Throwable e) {
                JiLog.error(TAG, "syncReq.onFailure | statusCode=" + statusCode + ". ");
                // A transport failure counts as one failure.
                count.count++;
            }
        });

        // 0 means no failure was recorded.
        return count.count;
    }
}
