/*
 * Receives callbacks that WeChat sends back to the app. Each launching or new Intent is passed to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. Requests from WeChat are
 * logged by type and then open JiLogoActivity as a new task with the activities above it cleared.
 * Responses to this app's own requests are forwarded with their errCode to a single static
 * listener, and the activity closes. Because the listener is static, whoever set it last receives
 * every response until it is replaced.
 */
package com.ralvarix.jilocker.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvarix.jilocker.ui.activity.JiLogoActivity;
import com.ralvarix.jilocker.utils.JiLog;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private static final String TAG = "WXEntryActivity";
    public static final String JI_WX_RSP = "com.ralvarix.jilocker.wx.rsp";

    private String mWeixinOpenid;
    private IWXAPI api;
    private Context mContext;

    public interface OnWeiXinShareListener {
        public void onWeiXinShareComplete(int errCode);
    }

    /**
     * Static, so a sender can set it before this activity exists. It holds a strong reference to
     * the listener until replaced.
     */
    private static OnWeiXinShareListener mOnWeiXinShareListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when this existing activity
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            JiLog.error(TAG, "onReq | COMMAND_GETMESSAGE_FROM_WX");
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            JiLog.error(TAG, "onReq | COMMAND_SHOWMESSAGE_FROM_WX");
            break;
        default:
            break;
        }
        Intent intent = new Intent(this, JiLogoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response type takes the default branch, so auth and share results reach the same
        // listener alike.
        switch (resp.getType()) {
        default:
            if(mOnWeiXinShareListener != null) {
                mOnWeiXinShareListener.onWeiXinShareComplete(resp.errCode);
            }
            finish();
            break;
        }

    }

    public static void setOnWeiXinShareListener(OnWeiXinShareListener listener) {
        mOnWeiXinShareListener = listener;
    }

}
