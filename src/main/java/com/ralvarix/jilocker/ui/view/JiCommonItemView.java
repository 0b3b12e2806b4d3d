/*
 * A reusable list-row view inflated from a layout holding an icon, a title, a tip text, a right
 * arrow and a second icon called Aa. Callers fill the row through the setters, which write
 * straight to the child views, and they toggle the arrow and the Aa icon between shown and removed
 * from layout.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;

public class JiCommonItemView extends LinearLayout {

    private ImageView mItemIcon;
    private TextView mItemTitle;
    private TextView mItemTip;
    private ImageView mItemArrow;
    private ImageView mItemAa;

    /**
     * This constructor does not inflate the layout, so every child field stays null and any setter
     * would throw NullPointerException; inflation from XML uses the two-argument constructor
     * below.
     */
    public JiCommonItemView(Context context) {
        super(context, null);
    }

    public JiCommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View currentView = LayoutInflater.from(context).inflate(R.layout.common_item_layout, this);
        mItemIcon = (ImageView) currentView.findViewById(R.id.common_item_icon_iv);
        mItemTitle = (TextView) currentView.findViewById(R.id.common_item_title_tv);
        mItemTip = (TextView) currentView.findViewById(R.id.common_item_tip_tv);
        mItemArrow = (ImageView) currentView.findViewById(R.id.common_item_arrow_iv);
        mItemAa = (ImageView) currentView.findViewById(R.id.common_item_aa_iv);
    }

    public void setItemIcon(int resourceId) {
        mItemIcon.setImageResource(resourceId);
    }

    public void setItemTitle(String text) {
        mItemTitle.setText(text);
    }

    public void setItemTitleById(int resourceId) {
        mItemTitle.setText(resourceId);
    }

    public void setItemTip(String text) {
        mItemTip.setText(text);
    }

    public void setItemTipById(int resourceId) {
        mItemTip.setText(resourceId);
    }

    public void setItemTipColor(int color) {
        mItemTip.setTextColor(color);
    }

    /**
     * Acts only when the arrow is GONE, so an arrow left INVISIBLE by other code stays invisible;
     * the hidden variant likewise acts only on VISIBLE, and the Aa methods follow the same rule.
     */
    public void showRightArrow() {
        if (mItemArrow.getVisibility() == View.GONE) {
            mItemArrow.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenRightArrow() {
        if (mItemArrow.getVisibility() == View.VISIBLE) {
            mItemArrow.setVisibility(View.GONE);
        }
    }

    public void showAaIcon() {
        if (mItemAa.getVisibility() == View.GONE) {
            mItemAa.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenAaIcon() {
        if (mItemAa.getVisibility() == View.VISIBLE) {
            mItemAa.setVisibility(View.GONE);
        }
    }

    public void setAaIcon(int resourceId) {
        mItemAa.setImageResource(resourceId);
    }

    /**
     * Exposes the tip view for changes the setters do not cover, such as click handling.
     */
    public TextView getItemTipTextView() {
        return mItemTip;
    }

    /**
     * The size is read in scaled pixels, so 14 means 14sp and follows the user's font scale.
     */
    public void setItemTipSize(float size) {
        mItemTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

}
