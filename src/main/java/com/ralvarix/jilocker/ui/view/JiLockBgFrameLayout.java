/*
 * Paints one or two background drawables over the whole view before the children draw. The owner
 * sets the drawable list once and then feeds position and degree from the pager; onDraw reads all
 * three, so a change in them shows on the next draw.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Root of the lock screen. Behind its children it draws the background of the ad page in view,
 * cross-faded into the next page's background while the pager moves: mPosition is the page the
 * pager reports and mDegree (0..1) how far it has moved towards the next one. The drawables are
 * indexed like the pages.
 */
public class JiLockBgFrameLayout extends FrameLayout {

    /**
     * Alpha of the current drawable; the next page's alpha is this value times mDegree.
     */
    private static final int FULL_ALPHA = 255;

    private ArrayList<Drawable> mDrawableLists;
    private float mDegree;
    private int mPosition;

    public JiLockBgFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public JiLockBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    public void setmDrawableLists(ArrayList<Drawable> drawableLists) {
        mDrawableLists = drawableLists;
        invalidate();
    }

    public void setmDegree(float degree) {
        // Clamped so the alpha worked out in onDraw stays within 0..255: a degree of 1.3 becomes
        // 1, one of -0.2 becomes 0.
        mDegree = Math.max(0f, Math.min(1f, degree));
    }

    public void setmPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawableLists == null || mDrawableLists.isEmpty()) {
            return;
        }
        Drawable current = getDrawable(mPosition);
        // On the last page this index is past the end and getDrawable returns null, so only the
        // current drawable is painted.
        Drawable next = getDrawable(mPosition + 1);
        // The current page is drawn opaque and the next one faded in over it, so the mix never
        // lets the plain background show through.
        if (current != null) {
            drawWithAlpha(canvas, current, FULL_ALPHA);
        }
        if (next != null && mDegree > 0f) {
            // Example: mDegree 0.4 gives round(255 * 0.4) = 102.
            drawWithAlpha(canvas, next, Math.round(FULL_ALPHA * mDegree));
        }
    }

    private Drawable getDrawable(int index) {
        if (index < 0 || index >= mDrawableLists.size()) {
            return null;
        }
        return mDrawableLists.get(index);
    }

    private void drawWithAlpha(Canvas canvas, Drawable drawable, int alpha) {
        // Bounds and alpha are set on every draw because the same drawable may be painted as
        // current with 255 and later as next with a lower alpha.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}
