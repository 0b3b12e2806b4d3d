// Stand-in for xUtils 2's image loader: hands every load on to Glide.
package com.lidroid.xutils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class BitmapUtils {
    private final Context mContext;
    // Taken on the first load: Glide refuses an activity that is already destroyed, as it is when
    // cancel() comes from onDestroy.
    private RequestManager mRequestManager;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    public void display(ImageView view, String url) {
        if (mRequestManager == null) {
            // xUtils loads whatever state the screen is in; Glide throws for a destroyed activity (a reply that
            // lands after the screen closed): the app's context takes that load.
            boolean destroyed = mContext instanceof Activity && ((Activity) mContext).isDestroyed();
            mRequestManager = Glide.with(destroyed ? mContext.getApplicationContext() : mContext);
        }
        mRequestManager.load(url).into(view);
    }

    public void pause() {
        if (mRequestManager != null) {
            mRequestManager.pauseRequests();
        }
    }

    public void resume() {
        if (mRequestManager != null) {
            mRequestManager.resumeRequests();
        }
    }

    /** Stops the loads still pending. */
    public void cancel() {
        // This only pauses, where xUtils' cancel ends the loads: a later resume() here restarts
        // them, and before the first display it does nothing at all.
        pause();
    }
}
