/*
 * Looks up the activity's title text, list, coin-total text and reminder image by id in the
 * source, and stores them in the target's fields. It also sends list item clicks to
 * onListViewItemClick with the clicked position, and back-button clicks to onClickBack. unbind
 * clears the four view fields but leaves both listeners attached to their views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiDailyTaskActivity$$ViewBinder<T extends JiDailyTaskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // every bound id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.daily_item_no_iv, "field 'mReminderIv'");
    target.mReminderIv = finder.castView(view, R.id.daily_item_no_iv, "field 'mReminderIv'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.new_user_listview, "field 'mListView' and method 'onListViewItemClick'");
    target.mListView = finder.castView(view, R.id.new_user_listview, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position (p2) is forwarded; the parent, row view and row id are ignored.
          target.onListViewItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.daily_task_total_icons, "field 'mTotalIcons'");
    target.mTotalIcons = finder.castView(view, R.id.daily_task_total_icons, "field 'mTotalIcons'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    // The debouncing listener ignores a click that arrives too soon after one it has just handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mReminderIv = null;
    target.mTitleTv = null;
    target.mListView = null;
    target.mTotalIcons = null;
  }
}
