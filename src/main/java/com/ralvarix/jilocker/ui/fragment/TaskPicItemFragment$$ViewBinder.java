/*
 * Binds the fragment's reminder image and list views to the views with those ids under the given
 * root, and clears both fields again in unbind. The image also gets a click listener that forwards
 * to onClickReminder, so bind must run before either field or the click is used.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class TaskPicItemFragment$$ViewBinder<T extends TaskPicItemFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method; it appears in the error raised when no
    // view with this id is found.
    view = finder.findRequiredView(source, R.id.task_item_no_iv, "field 'mReminderIv' and method 'onClickReminder'");
    target.mReminderIv = finder.castView(view, R.id.task_item_no_iv, "field 'mReminderIv'");
    // A debouncing listener collapses rapid repeated taps into one onClickReminder call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReminder();
      }
    });
    view = finder.findRequiredView(source, R.id.tasklist_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.tasklist_rv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mReminderIv = null;
    target.mRecyclerView = null;
  }
}
