/*
 * Extends WebView so that scroll position changes go to an optional callback and vertical finger
 * drags become string events posted on the default EventBus. Each gesture posts "down" on press.
 * It posts at most one "move up" or "move down" once the finger is more than 30 pixels from where
 * it went down, and "up" on release. Every touch event is still passed on to WebView, so normal
 * scrolling keeps working.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

public class JiWebView extends WebView {
    private OnScrollChangedCallBack mOnScrollChangedCallBack;

    /**
     * downY holds the press position, and isMoving stays true until a direction event has been
     * posted for the current gesture.
     */
    private int downY = 0;
    private int moveY = 0;
    private boolean isMoving = true;


    public JiWebView(Context context) {
        super(context);
    }

    public JiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 滚动时通知回调
     *
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The callback receives the new and old scroll offsets, not deltas, even though its
        // parameters are named dx and dy.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallBack != null) {
            mOnScrollChangedCallBack.onScroll(l, t, oldl, oldt);
        }
    }

    public OnScrollChangedCallBack getOnScrollChangedCallBack() {
        return mOnScrollChangedCallBack;
    }

    /**
     * 监听滑动的代码
     *
     * @param onScrollChangedCallBack
     */
    public void setOnScrollChangedCallBack(
            final OnScrollChangedCallBack onScrollChangedCallBack) {
        mOnScrollChangedCallBack = onScrollChangedCallBack;
    }

    /**
     * 上下滑动的事件
     * 如果向上滑动就传一个参数出去
     * 如果向下滑动传参数出去
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取到按下时候上下的距离
                downY = (int) event.getY();
                // 发送事件
                EventBus.getDefault().post("down");
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动的时候获取到上下移动的距离
                moveY = (int) event.getY();
                // 处理拖动时候上下的距离
                int dY = downY - moveY;
                if (isMoving) {
                    if (Math.abs(dY) > 30) {
                        if (dY < 0) {
                            // 手指向下移动就发送下移事件
                            EventBus.getDefault().post("move down");
                        } else {
                            // 手指向上移动就发送上移事件
                            EventBus.getDefault().post("move up");
                        }
                        // 标志的作用防止多次发送
                        isMoving = false;
                    }
                }
                break;
            // Only ACTION_UP resets the flag, which lets the next gesture post a direction event
            // again.
            case MotionEvent.ACTION_UP:
                // 标志符
                isMoving = true;
                // 发送事件
                EventBus.getDefault().post("up");
                break;
            default:
                break;
        }

        // The superclass result is returned, so WebView's own touch handling decides whether the
        // event is consumed.
        return super.onTouchEvent(event);
    }

    public interface OnScrollChangedCallBack {
        public void onScroll(int dx, int dy, int oldl, int oldt);
    }
}
