// Stand-in for the WeChat open SDK. It plays the WeChat app on this device: it is installed, takes
// every share or authorization request and answers it as a user who went through with it would, by
// starting the app's <package>.wxapi.WXEntryActivity with the response in the intent's extras.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApp(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApp(context);
    }

    private static class WXApp implements IWXAPI {
        // A version that supports timeline sharing.
        private static final int SUPPORT_API = 0x21020001;
        private static final String EXTRA_TYPE = "wx_resp_type";
        private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
        private static final String EXTRA_TRANSACTION = "wx_resp_transaction";

        private final Context mContext;

        WXApp(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean openWXApp() {
            // Starts nothing, unlike the WeChat SDK, which opens the WeChat app.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Unlike the WeChat SDK, no checkArgs call is made: any message or authorization
            // request is accepted, whatever its fields.
            if (req == null || newResp(req.getType()) == null) {
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, 0);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp = newResp(intent.getIntExtra(EXTRA_TYPE, 0));
            if (resp == null) {
                return false;
            }
            // Always 0 here, with no authorization code set; real WeChat sends a nonzero errCode
            // when the user cancels or denies.
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        private static BaseResp newResp(int type) {
            switch (type) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                return new SendMessageToWX.Resp();
            case ConstantsAPI.COMMAND_SENDAUTH:
                return new SendAuth.Resp();
            default:
                return null;
            }
        }
    }
}
