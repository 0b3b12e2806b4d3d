/*
 * initDatas asks the adapter for each view with nothing to reuse and adds the views in order to
 * the container that getContainer finds or makes. Each view gets a click handler that reports its
 * index, and the strip then scrolls back to its start.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip that shows every view of an adapter side by side and reports taps by
 * position. The rows go into the single child from the layout (a horizontal LinearLayout), or
 * into one made here when the layout gives none.
 */
public class JiHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    private OnItemClickListener mOnItemClickListener;

    public JiHorizontalScrollView(Context context) {
        super(context);
    }

    public JiHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the strip with one view per adapter item. The strip is short, so every view is
     * made at once and none is recycled.
     */
    public void initDatas(BaseAdapter adapter) {
        ViewGroup container = getContainer();
        // Earlier rows are dropped, so a second call replaces the strip instead of adding to it.
        container.removeAllViews();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, container);
            // pos is captured for each row, so each tap reports its own index.
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after initDatas still works.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
        scrollTo(0, 0);
    }

    private ViewGroup getContainer() {
        // The first child is used only when it is a ViewGroup.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            return (ViewGroup) getChildAt(0);
        }
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Wraps its width so the strip can grow past the screen and scroll, and fills the height.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return container;
    }
}
