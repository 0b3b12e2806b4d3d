/*
 * Wires the fragment's list and reminder image once its layout is inflated: bind looks up both
 * required views, stores them in the target's fields and attaches click handlers that call back
 * into the fragment, and unbind clears the two fields.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;

public class TaskShareItemFragment$$ViewBinder<T extends TaskShareItemFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The item listener forwards the raw adapter position p2, so position 0 is the list's
        // header row; onClickListItem subtracts one for data rows.
        view = (View) finder.findRequiredView(source, R.id.task_use_lv, "field 'mListView' and method 'onClickListItem'");
        target.mListView = (JiPollToRefreshListView) finder.castView(view, R.id.task_use_lv, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        target.onClickListItem(p2);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.task_item_no_iv, "field 'mReminderIv' and method 'onClickReminder'");
        target.mReminderIv = (ImageView) finder.castView(view, R.id.task_item_no_iv, "field 'mReminderIv'");
        // Butter Knife's debouncing listener ignores clicks that follow too closely on an accepted
        // one.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClickReminder();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are released here; the listeners set in bind stay on the
        // views.
        target.mListView = null;
        target.mReminderIv = null;
    }
}
