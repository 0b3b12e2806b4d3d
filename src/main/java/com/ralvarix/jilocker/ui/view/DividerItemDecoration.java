/*
 * Gives each row room on one side in getItemOffsets: below it when vertical, to its right when
 * horizontal. onDraw then paints the divider in that room, across the list's inner width or
 * height. The thickness is worked out once in the constructor from the theme drawable. Without a
 * theme divider, nothing is drawn and no room is taken.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView. The orientation is that of
 * its LinearLayoutManager (LinearLayoutManager.VERTICAL is 1).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The single theme attribute read for the drawable, at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;
    /**
     * Thickness in px; a divider without an intrinsic size (a plain colour) gets 1 px.
     */
    private int mSize;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // Only the two LinearLayoutManager orientations are accepted; anything else throws before
        // the orientation is stored.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
        if (mDivider != null) {
            // The intrinsic size along the list's direction is used. Example: a drawable 2 px high
            // gives 2 px, while a ColorDrawable reports -1 and so gets 1 px.
            mSize = Math.max(1, orientation == LinearLayoutManager.VERTICAL
                    ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin and follows the row's translation,
            // so it moves with animated rows. Example: a row ending at 100 with margin 4 gets a
            // divider from 104 to 104 plus mSize.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + mSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same as drawVertical, along the right edge and using the X translation.
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            final int right = left + mSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, rows get no extra room, matching onDraw, which draws nothing.
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }
}
