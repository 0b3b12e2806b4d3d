// Stand-in for xUtils 2: holds image loading back while a list scrolls or flings.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final BitmapUtils mBitmapUtils;
    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        mBitmapUtils = bitmapUtils;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            mBitmapUtils.resume();
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            if (mPauseOnScroll) {
                // Before the first image load this pause does nothing here, so loads started
                // mid-scroll still run, where xUtils would hold them.
                mBitmapUtils.pause();
            }
            break;
        case SCROLL_STATE_FLING:
            if (mPauseOnFling) {
                mBitmapUtils.pause();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
