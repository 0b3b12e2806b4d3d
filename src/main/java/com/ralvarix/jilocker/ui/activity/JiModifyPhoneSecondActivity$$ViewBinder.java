/*
 * Connects JiModifyPhoneSecondActivity to its layout. bind looks up each view by id in source,
 * casts it into the matching activity field, and attaches click handlers that forward to the
 * activity's methods. unbind later drops the field references. Both code-request buttons are
 * stored in fields and also wired to clicks, while the back and submit buttons are only wired to
 * clicks.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiModifyPhoneSecondActivity$$ViewBinder<T extends JiModifyPhoneSecondActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from source, so
    // the layout must contain every id used below. The description string only feeds that message.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.setphone_telenum_et, "field 'mTelenumEt'");
    target.mTelenumEt = finder.castView(view, R.id.setphone_telenum_et, "field 'mTelenumEt'");
    view = finder.findRequiredView(source, R.id.setphone_checkcode_et, "field 'mCheckcodeEt'");
    target.mCheckcodeEt = finder.castView(view, R.id.setphone_checkcode_et, "field 'mCheckcodeEt'");
    view = finder.findRequiredView(source, R.id.setphone_checkcode_btn, "field 'mGetCodeBtn' and method 'clickCheckCodeSms'");
    target.mGetCodeBtn = finder.castView(view, R.id.setphone_checkcode_btn, "field 'mGetCodeBtn'");
    // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a
    // double tap triggers one code request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickCheckCodeSms();
      }
    });
    view = finder.findRequiredView(source, R.id.register_getcode_sound_btn, "field 'mGetVoiceBtn' and method 'clickCheckCodeVoice'");
    target.mGetVoiceBtn = finder.castView(view, R.id.register_getcode_sound_btn, "field 'mGetVoiceBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickCheckCodeVoice();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.setphone_comment_btn, "method 'onClickComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickComment();
      }
    });
  }

  /**
   * Clears only the five view fields. The click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mTelenumEt = null;
    target.mCheckcodeEt = null;
    target.mGetCodeBtn = null;
    target.mGetVoiceBtn = null;
  }
}
