/*
 * A compound quantity control inflated from a layout with a minus button, a plus button and an
 * editable count. It keeps no count or limits of its own. The caller attaches click listeners to
 * the three children, reads or writes the value through the EditText from getCountText, and swaps
 * the button backgrounds to show whether adding or subtracting is allowed.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;

public class JiChangeGoodCount extends LinearLayout {

    private TextView mSubBtn;
    private TextView mAddBtn;
    private EditText mCount;

    public JiChangeGoodCount(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_change_good_count, this);
        mSubBtn = (TextView) findViewById(R.id.id_good_count_sub);
        mAddBtn = (TextView) findViewById(R.id.id_good_count_add);
        mCount = (EditText) findViewById(R.id.id_good_count);
    }

    public void setAddButtonListener(OnClickListener listener) {
        mAddBtn.setOnClickListener(listener);
    }

    public void setSubButtonListener(OnClickListener listener) {
        mSubBtn.setOnClickListener(listener);
    }

    public void setCountListener(OnClickListener listener) {
        mCount.setOnClickListener(listener);
    }

    /**
     * Only the background image changes; the view stays clickable and its listener still fires, so
     * callers must check limits themselves.
     */
    public void setSubButtonDisable() {
        mSubBtn.setBackgroundResource(R.mipmap.bg_tv_sub_disable);
    }

    public void setSubButtonAble() {
        mSubBtn.setBackgroundResource(R.mipmap.bg_tv_sub);
    }

    public void setAddButtonDisable() {
        mAddBtn.setBackgroundResource(R.mipmap.bg_tv_add_disable);
    }

    public void setAddButtonAble() {
        mAddBtn.setBackgroundResource(R.mipmap.bg_tv_add);
    }

    public EditText getCountText() {
        return mCount;
    }

}
