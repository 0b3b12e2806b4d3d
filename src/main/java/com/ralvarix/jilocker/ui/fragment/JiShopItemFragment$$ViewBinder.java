/*
 * Connects three views of the shop item fragment's layout to the fragment and wires up its click
 * handlers. bind looks up each required view in source, casts it and stores it on the target's
 * field. It then attaches the listeners, so the fields must be bound before the fragment reads
 * them. unbind clears the same three fields.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;

public class JiShopItemFragment$$ViewBinder<T extends JiShopItemFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_shop_item_lv, "field 'mListView' and method 'onItemClickListView'");
    target.mListView = finder.castView(view, R.id.fragment_shop_item_lv, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClickListView(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_shop_tell_tv, "field 'mTellReaderTv'");
    target.mTellReaderTv = finder.castView(view, R.id.fragment_shop_tell_tv, "field 'mTellReaderTv'");
    view = finder.findRequiredView(source, R.id.shop_item_no_iv, "field 'mReminderIv' and method 'onClickReminder'");
    target.mReminderIv = finder.castView(view, R.id.shop_item_no_iv, "field 'mReminderIv'");
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a burst of taps on the
    // reminder image triggers onClickReminder once.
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
    target.mListView = null;
    target.mTellReaderTv = null;
    target.mReminderIv = null;
  }
}
