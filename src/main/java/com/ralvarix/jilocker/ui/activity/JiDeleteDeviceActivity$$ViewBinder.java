/*
 * Binds JiDeleteDeviceActivity's views and click handlers by resource id. bind must run after the
 * target's layout is set. A missing id fails through findRequiredView. The back button and the
 * confirm button each get a debouncing listener that calls the target's own method. unbind clears
 * only the three view fields and leaves the listeners in place.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiDeleteDeviceActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiDeleteDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.del_device_telenum_et, "field 'mTelenum'");
    target.mTelenum = finder.castView(view, R.id.del_device_telenum_et, "field 'mTelenum'");
    view = finder.findRequiredView(source, R.id.del_device_checkcode_et, "field 'mCheckcode'");
    target.mCheckcode = finder.castView(view, R.id.del_device_checkcode_et, "field 'mCheckcode'");
    // The view local is reused for the click targets, since only their listeners are kept and no
    // field holds them.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.del_device_comment_btn, "method 'onClickComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickComment();
      }
    });
  }

  /**
   * The two click targets are never stored in fields, so only the three bound fields need clearing
   * here.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mTelenum = null;
    target.mCheckcode = null;
  }
}
