/*
 * Binds JiWeixinNoticeActivity's title text into mTitle and wires the back and search buttons to
 * onClickBack and onClickFind through debouncing listeners. bind requires all three views to exist
 * in the layout. unbind only nulls mTitle and leaves the button listeners in place.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiWeixinNoticeActivity$$ViewBinder<T extends JiWeixinNoticeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // The two buttons are looked up only to attach listeners and are never stored in a field.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    view = finder.findRequiredView(source, R.id.weixin_notice_btn, "method 'onClickFind'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickFind();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
