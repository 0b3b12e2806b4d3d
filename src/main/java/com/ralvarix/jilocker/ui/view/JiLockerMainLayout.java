/*
 * Sorts touches on the lock screen content into horizontal swipes it handles itself and vertical
 * ones it leaves to its children. onInterceptTouchEvent watches each gesture from its start and
 * takes it over once it turns sideways. onTouchEvent then measures the whole swipe on lift and
 * posts a message to the handler given by setMainHandler. A left swipe is posted only when
 * setLockState has set a nonzero ad type.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Content of the lock screen. It takes horizontal swipes for itself and leaves vertical ones to
 * its children (the ad pager). A swipe to the right of more than a quarter of the width sends
 * what=1 to the main handler (unlock), one to the left sends what=2 (open the ad), the values of
 * JiLockerMainActivity.HANDLE_RIGHT and HANDLE_LEFT.
 */
public class JiLockerMainLayout extends RelativeLayout {

    /**
     * Message codes the handler switches on; they must keep matching the activity's constants.
     */
    private static final int MSG_RIGHT = 1;
    private static final int MSG_LEFT = 2;

    private Handler mMainHandler;
    /**
     * Ad type of the page in view (1 app, 2 web, 3 share); 0 until the first ad is shown, and a
     * left swipe then has no ad to open.
     */
    private int mLockState;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;

    public JiLockerMainLayout(Context context) {
        this(context, null);
    }

    public JiLockerMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    public void setLockState(int adType) {
        mLockState = adType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // The move must pass the system touch slop and be more sideways than vertical:
                // with a slop of 24 px, dx 30 and dy 10 start a drag, while dx 30 and dy 40 do
                // not.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true the children get a cancel, and the rest of the gesture goes to
        // onTouchEvent with the start point recorded here.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch; the swipe is followed from here.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                mDragging = false;
                // Example: on a width of 1080 px the swipe must move more than 270 px, and further
                // sideways than vertically.
                if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        send(MSG_RIGHT);
                    } else if (mLockState != 0) {
                        send(MSG_LEFT);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                // True for every event, so this view keeps receiving the gesture up to its end.
                return true;
        }
    }

    private void send(int what) {
        // Without a handler the swipe is dropped.
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(what);
        }
    }
}
