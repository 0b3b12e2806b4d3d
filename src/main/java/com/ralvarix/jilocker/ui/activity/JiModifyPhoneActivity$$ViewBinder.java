/*
 * Generated ButterKnife binder that finds JiModifyPhoneActivity's title, phone-number and
 * check-code views by id and links the back and confirm buttons to the activity's handlers. bind
 * has to run before the activity reads those fields. unbind clears only the three view fields,
 * while the click listeners stay attached to their views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiModifyPhoneActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiModifyPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.setphone_telenum_et, "field 'mTelenumEt'");
    target.mTelenumEt = finder.castView(view, R.id.setphone_telenum_et, "field 'mTelenumEt'");
    view = finder.findRequiredView(source, R.id.setphone_checkcode_et, "field 'mCheckcodeEt'");
    target.mCheckcodeEt = finder.castView(view, R.id.setphone_checkcode_et, "field 'mCheckcodeEt'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    // DebouncingOnClickListener ignores quick repeat taps and forwards to the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.setphone_comment_btn, "method 'onClickComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickComment();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mTelenumEt = null;
    target.mCheckcodeEt = null;
  }
}
