/*
 * Lays the panel at the top and the content at mContentTop below it, and measures the content to
 * exactly the remaining height, so changing mContentTop both moves and resizes the content.
 * onInterceptTouchEvent takes a vertical drag from the children only when the panel can move the
 * way the finger goes. onTouchEvent then moves the edge by each step of the finger through
 * setContentTop, which clamps it. On release, settle animates the edge to one end.
 */
package com.ralvarix.jilocker.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shop header that can be pushed away. It holds two children: the top panel (the banner) and the
 * content under it. A vertical drag moves the content over the panel, between right under it
 * (open) and the top edge (closed); on release it settles on the nearer end. The content keeps
 * the rest of the height, so its list is never cut off. Drags are taken only while the touch mode
 * is on, which the shop sets while its list is scrolled to the top.
 */
public class JiDragTopLayout extends FrameLayout {

    /**
     * Length of the settle animation in ms.
     */
    private static final long SETTLE_DURATION = 200L;

    private View mTopView;
    private View mContentView;
    /**
     * Top edge of the content: the panel height when open, 0 when closed; -1 until the first
     * layout opens it.
     */
    private int mContentTop = -1;
    private boolean mTouchMode = true;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;
    private ValueAnimator mSettleAnimator;

    public JiDragTopLayout(Context context) {
        this(context, null);
    }

    public JiDragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // How far a finger must move before a drag is taken, scaled for the screen.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchMode(boolean touchMode) {
        mTouchMode = touchMode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation fails at once with fewer than two children.
        if (getChildCount() < 2) {
            throw new IllegalStateException("JiDragTopLayout needs a top view and a content view");
        }
        mTopView = getChildAt(0);
        mContentView = getChildAt(1);
    }

    private int getTopHeight() {
        return mTopView == null ? 0 : mTopView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTopView == null || mContentView == null) {
            return;
        }
        // On the first measure, or when the panel has shrunk below the saved edge, the edge goes
        // to the panel height, which is open. For example, -1 with a 300 px panel becomes 300.
        if (mContentTop < 0 || mContentTop > getTopHeight()) {
            mContentTop = getTopHeight();
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Example: with 1000 px of inner height and the edge at 300, the content is measured 700
        // px high; when closed, it is 1000 px.
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mContentTop);
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTopView == null || mContentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int l = getPaddingLeft();
        int t = getPaddingTop();
        // The panel never moves. The content covers it as the edge rises because FrameLayout draws
        // the later child on top.
        mTopView.layout(l, t, l + mTopView.getMeasuredWidth(), t + mTopView.getMeasuredHeight());
        mContentView.layout(l, t + mContentTop, l + mContentView.getMeasuredWidth(),
                t + mContentTop + mContentView.getMeasuredHeight());
    }

    private void setContentTop(int contentTop) {
        // Clamped to 0 through the panel height. Layout is requested only on a real change, since
        // each change measures the content again.
        contentTop = Math.max(0, Math.min(getTopHeight(), contentTop));
        if (contentTop != mContentTop) {
            mContentTop = contentTop;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                // Each new gesture starts undecided.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The move must pass the slop and be steeper than it is wide.
                if (mTouchMode && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Up closes an open panel, down opens a closed one; other drags stay with the
                    // list.
                    boolean canClose = dy < 0 && mContentTop > 0;
                    boolean canOpen = dy > 0 && mContentTop < getTopHeight();
                    if (canClose || canOpen) {
                        startDrag(ev.getY());
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, which then gets
        // ACTION_CANCEL.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the touch lands on nothing that takes it, e.g. the banner's edge.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                // Taking the down only in touch mode is what lets the moves that follow reach this
                // view.
                return mTouchMode;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Moves within the slop are claimed but do nothing.
                    if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                        return true;
                    }
                    startDrag(ev.getY());
                }
                // Follows the finger by its change since the last event. Example: with the edge at
                // 300, a 20 px move up gives 280.
                setContentTop(mContentTop + Math.round(ev.getY() - mLastY));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * mLastY is reset to where the drag starts, so the slop already passed does not make the
     * content jump. A running settle is stopped so it does not fight the finger, and the parent is
     * asked not to take the gesture.
     */
    private void startDrag(float y) {
        mDragging = true;
        mLastY = y;
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void settle() {
        // The nearer end is chosen by the midpoint. With a 300 px panel, an edge at 151 opens to
        // 300 and an edge at 150 closes to 0.
        int target = mContentTop > getTopHeight() / 2 ? getTopHeight() : 0;
        mSettleAnimator = ValueAnimator.ofInt(mContentTop, target);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentTop((Integer) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer calls setContentTop once the view has left its
        // window.
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
