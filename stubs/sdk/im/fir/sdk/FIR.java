// Stand-in for the FIR crash-report SDK: reports nothing; lets the app's call run.
package im.fir.sdk;

import android.content.Context;

public class FIR {
    public static void init(Context context) {
    }
}
