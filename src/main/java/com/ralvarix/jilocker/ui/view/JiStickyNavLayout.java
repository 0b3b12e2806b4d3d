/*
 * Lays out a top view, a bar and a content view in one column and scrolls the whole column by its
 * own scroll offset, between 0 and the top view's height. Touches go to the children until a
 * vertical drag should move the layout instead. onInterceptTouchEvent then takes the gesture, and
 * onTouchEvent turns finger moves into scrollBy and the release into an OverScroller fling that
 * computeScroll plays out. Every offset goes through scrollTo, which clamps it and keeps the
 * optional to-top image in step.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvarix.jilocker.ui.activity.JiTaskShareListActivity;
import com.ralvarix.jilocker.ui.fragment.TaskShareItemFragment;

import de.greenrobot.event.EventBus;

/**
 * A vertical layout of three children: a top view, a navigation bar and the content (a pager of
 * lists). The layout itself scrolls until the top view is gone and the bar sticks at the top; the
 * content is as tall as the space under the bar. Scrolling up hides the top view before the list
 * moves; scrolling down shows it again once the list under the finger is at its first row.
 * While the top view is hidden the "to top" image shows; a tap on it scrolls back and posts
 * "first" (the lists go to their first row) and "up" (the tab grid folds back).
 */
public class JiStickyNavLayout extends LinearLayout {

    private View mTopView;
    private View mNavView;
    private View mContentView;
    private ImageView mToTopView;

    /**
     * Plays the fling after a release; a new touch or a tap on the to-top image stops it.
     */
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * mDownX and mDownY hold where the gesture started and drive the slop and direction tests;
     * mLastY is the y of the last move already applied to the scroll.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * True once this layout owns the gesture; returning it from onInterceptTouchEvent keeps the
     * rest of the gesture here.
     */
    private boolean mDragging;

    public JiStickyNavLayout(Context context) {
        this(context, null);
    }

    public JiStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Children are taken by position, so the XML must list the top view, the bar and the content
     * in that order.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 3) {
            throw new IllegalStateException("JiStickyNavLayout needs a top view, a nav view and a content view");
        }
        mTopView = getChildAt(0);
        mNavView = getChildAt(1);
        mContentView = getChildAt(2);
    }

    /**
     * The tap aborts any fling first; otherwise computeScroll would keep moving the layout away
     * from 0 after the jump. updateToTopView runs at once so the image matches the current offset
     * without waiting for the next scroll.
     */
    public void setToTopImageView(ImageView toTopView) {
        mToTopView = toTopView;
        mToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mScroller.abortAnimation();
                scrollTo(0, 0);
                EventBus.getDefault().post(TaskShareItemFragment.SHOW_FIRST_ITEM);
                EventBus.getDefault().post(JiTaskShareListActivity.STICKY_NAV_LAYOUT_UP);
            }
        });
        updateToTopView();
    }

    /**
     * Zero while the top view is gone or not yet inflated. That shrinks the scroll range to
     * nothing and keeps the to-top image hidden.
     */
    private int getTopHeight() {
        return mTopView == null || mTopView.getVisibility() == GONE ? 0 : mTopView.getMeasuredHeight();
    }

    /**
     * LinearLayout first measures every child as usual. The content is then measured again to
     * exactly the height left under the bar, so the children together stand one top view taller
     * than the layout, and that surplus is the scroll range. Example: layout 1000, bar 100 and top
     * 300 give content 900 and offsets 0 to 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentView == null) {
            return;
        }
        // The content fills what is under the bar once the top view has scrolled away.
        int height = Math.max(0, getMeasuredHeight() - mNavView.getMeasuredHeight());
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout places the children by their measured heights, so the content starts
        // right under the bar.
        super.onLayout(changed, l, t, r, b);
        // The top view may have shrunk since the last scroll.
        if (getScrollY() > getTopHeight()) {
            scrollTo(0, getTopHeight());
        }
    }

    /**
     * Every scroll path passes here: View.scrollBy calls scrollTo, and computeScroll feeds fling
     * positions in, so offsets never leave 0 to the top height. Example: with a top of 300, -20
     * becomes 0 and 350 becomes 300.
     */
    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(getTopHeight(), y));
        super.scrollTo(x, y);
        updateToTopView();
    }

    private void updateToTopView() {
        if (mToTopView != null) {
            // The image shows only when the top view has height and is fully scrolled away; with
            // height 0 it stays hidden even at offset 0.
            boolean hidden = getTopHeight() > 0 && getScrollY() >= getTopHeight();
            mToTopView.setVisibility(hidden ? VISIBLE : GONE);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the fling runs. Each frame applies its position
        // through the clamping scrollTo and asks for another frame, so the animation stops on its
        // own once the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                // A touch stops a running fling so the finger catches the content where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a mostly vertical move past the touch slop counts; horizontal swipes, such
                // as a pager's, stay with the children.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean topShown = getScrollY() < getTopHeight();
                    // Up (dy < 0) while part of the top view shows: the layout scrolls before the
                    // list does. Down while the layout is scrolled: the gesture is taken only when
                    // the view under the finger cannot scroll up, so the list first returns to its
                    // first row.
                    if ((dy < 0 && topShown)
                            || (dy > 0 && getScrollY() > 0 && !canScrollUpAt(this, ev.getX(), ev.getY()))) {
                        startDrag(ev.getY());
                    }
                }
                break;
            default:
                break;
        }
        // When true, the framework sends the child a cancel and routes the remaining events of the
        // gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker per gesture, recycled in endDrag. For an intercepted gesture the samples
        // start with the moves after the interception.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the touch lands on nothing that takes it, e.g. the totals.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                // Returning true here is what makes the later moves of this gesture come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that started on the layout itself becomes a drag after the slop in
                // either direction.
                if (!mDragging) {
                    if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                        return true;
                    }
                    startDrag(ev.getY());
                }
                // A finger moving up raises the offset and hides more of the top view. Example:
                // mLastY 500 and y 480 give scrollBy(0, 20). scrollTo clamps, so moves beyond the
                // range have no effect.
                scrollBy(0, Math.round(mLastY - ev.getY()));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        // The finger's velocity is negated because a downward fling (positive y
                        // velocity) must lower the offset. The fling is bounded to 0 through the
                        // top height, and slow releases just stop.
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getTopHeight());
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * mLastY is reset to the current y so the first scroll step does not jump by the slop already
     * travelled. Ancestors are told not to intercept for the rest of the gesture.
     */
    private void startDrag(float y) {
        mDragging = true;
        mLastY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Runs on up and on cancel, so each gesture starts with a fresh tracker.
     */
    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Whether some view under the point (in parent's coordinates) can still scroll up, i.e. the
     * list there is not at its first row.
     */
    private static boolean canScrollUpAt(ViewGroup parent, float x, float y) {
        // Children are tried from last to first, the order in which they are drawn on top, and the
        // first one under the point decides.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // The point moves into the child's coordinates by adding the parent's scroll and
            // subtracting the child's position. Example: parent scrolled 300, y 200 and content
            // top 400 give cy 100.
            float cx = x + parent.getScrollX() - child.getLeft();
            float cy = y + parent.getScrollY() - child.getTop();
            if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                if (child.canScrollVertically(-1)) {
                    return true;
                }
                // A child that cannot scroll up may still hold one that can, such as a list inside
                // a pager page, so the search goes down one level at a time.
                return child instanceof ViewGroup && canScrollUpAt((ViewGroup) child, cx, cy);
            }
        }
        return false;
    }
}
