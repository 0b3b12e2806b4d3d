// Stand-in for the JPush push SDK: no push service runs; lets the app's calls run.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here, whereas the JPush SDK's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
