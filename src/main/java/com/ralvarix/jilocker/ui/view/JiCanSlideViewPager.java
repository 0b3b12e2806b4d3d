/*
 * A ViewPager whose paging by touch can be switched on and off at run time through one flag, which
 * is off by default. While the flag is false, the pager neither intercepts nor consumes touch
 * events, so a swipe never turns the page and the events go to the page contents instead.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JiCanSlideViewPager extends ViewPager {
    /**
     * Read on every touch event, so a change takes effect on the next gesture.
     */
    private boolean horizontalScrollable = false;

    public JiCanSlideViewPager(Context context) {
        super(context);

    }

    public JiCanSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!horizontalScrollable) {
            return false;
        } else {
            return super.onTouchEvent(ev); // 调用父类处理触摸事件
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!horizontalScrollable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev); // 调用父类处理触摸事件
        }
    }

    public boolean isHorizontalScrollable() {
        return horizontalScrollable;
    }

    public void setHorizontalScrollable(boolean horizontalScrollable) {
        this.horizontalScrollable = horizontalScrollable;
    }

}
