/*
 * Builds a settings row by inflating its layout into itself, with setters for a title, an
 * introduction shown as hint text, a small point marker and a right arrow. Only the constructor
 * that takes an AttributeSet inflates the layout and finds the child views, so the setters need a
 * row created that way, as it is when inflated from XML.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;

/**
 * 设置界面Item
 */
public class JiSettingItemView extends LinearLayout {

    private static final String TAG = JiSettingItemView.class.getSimpleName();

    private TextView mTitleTv;
    private ImageView mPointIv;
    private TextView mIntroduceTv;
    private ImageView mArrowRIv;

    public JiSettingItemView(Context context) {
        super(context);
    }

    public JiSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the row's children directly to this
        // LinearLayout, so the lookups below can search the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.setting_item_layout, this);
        mTitleTv = (TextView) view.findViewById(R.id.setting_item_title_tv);
        mPointIv = (ImageView) view.findViewById(R.id.setting_item_point_iv);
        mIntroduceTv = (TextView) view.findViewById(R.id.setting_item_introduce);
        mArrowRIv = (ImageView) view.findViewById(R.id.setting_item_arrow_iv);
    }

    public void setTitle(int id) {
        mTitleTv.setText(id);
    }

    public void setTitle(String content) {
        mTitleTv.setText(content);
    }

    /**
     * Visibility changes only from GONE, so a point that is INVISIBLE stays INVISIBLE.
     */
    public void showPoint() {
        if (mPointIv.getVisibility() == View.GONE) {
            mPointIv.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenPoint() {
        if (mPointIv.getVisibility() == View.VISIBLE) {
            mPointIv.setVisibility(View.GONE);
        }
    }

    public void setIntroduceAndPoint(int id) {

    }

    /**
     * The introduction is set as a hint, so it shows only while the text view has no text of its
     * own.
     */
    public void setIntroduce(int id) {
        mIntroduceTv.setHint(id);
    }

    public void setIntroduce(String content) {
        mIntroduceTv.setHint(content);
    }

    public void showRightArrow() {
        if (mArrowRIv.getVisibility() == View.INVISIBLE) {
            mArrowRIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift;
     * showRightArrow likewise restores the arrow only from INVISIBLE.
     */
    public void hiddenRightArrow() {
        if (mArrowRIv.getVisibility() == View.VISIBLE) {
            mArrowRIv.setVisibility(View.INVISIBLE);
        }
    }
}
