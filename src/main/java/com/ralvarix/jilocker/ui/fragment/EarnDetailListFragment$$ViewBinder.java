/*
 * Binds the earn list fragment's views. It finds the pull-to-refresh list and the reminder image
 * by id, stores both in the fragment, and sends debounced clicks on the image to onClickReminder.
 * unbind clears both fields but leaves the click listener on the view.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;

public class EarnDetailListFragment$$ViewBinder<T extends EarnDetailListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.earn_list_use_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.earn_list_use_lv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.earn_item_no_iv, "field 'mReminderIv' and method 'onClickReminder'");
    target.mReminderIv = finder.castView(view, R.id.earn_item_no_iv, "field 'mReminderIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickReminder();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mReminderIv = null;
  }
}
