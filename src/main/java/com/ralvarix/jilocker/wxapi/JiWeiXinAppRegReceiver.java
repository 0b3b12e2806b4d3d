/*
 * Registers the fixed app id with the WeChat SDK whenever this receiver gets a broadcast. It uses
 * a fresh IWXAPI created without an app id.
 */
package com.ralvarix.jilocker.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class JiWeiXinAppRegReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp("YOUR_WX_APP_ID");
    }
}
