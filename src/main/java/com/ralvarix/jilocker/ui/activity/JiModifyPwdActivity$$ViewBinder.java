/*
 * Connects JiModifyPwdActivity to its layout. bind finds each view by id in source, casts it into
 * the activity field of the same role, and routes clicks on the eye icon, back button and submit
 * button to the activity's methods. unbind later clears the field references.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiModifyPwdActivity$$ViewBinder<T extends JiModifyPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.modify_pass_oldword_et, "field 'mOldPassEt'");
    target.mOldPassEt = finder.castView(view, R.id.modify_pass_oldword_et, "field 'mOldPassEt'");
    view = finder.findRequiredView(source, R.id.modify_pass_newword_et, "field 'mNewPassEt'");
    target.mNewPassEt = finder.castView(view, R.id.modify_pass_newword_et, "field 'mNewPassEt'");
    view = finder.findRequiredView(source, R.id.modify_pass_snewword_et, "field 'mSNewPassEt'");
    target.mSNewPassEt = finder.castView(view, R.id.modify_pass_snewword_et, "field 'mSNewPassEt'");
    // The eye icon is both a field, so the activity can swap its image, and a click target that
    // toggles password visibility.
    view = finder.findRequiredView(source, R.id.modify_passcode_eye_iv, "field 'mModifyEyeIv' and method 'onClickEye'");
    target.mModifyEyeIv = finder.castView(view, R.id.modify_passcode_eye_iv, "field 'mModifyEyeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickEye();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickBack();
      }
    });
    // The submit button is not kept in a field. Its click runs getPassword, which validates the
    // input and sends the change.
    view = finder.findRequiredView(source, R.id.modify_pass_comment_btn, "method 'getPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.getPassword();
      }
    });
  }

  /**
   * Nulls only the five view fields. The listeners added in bind remain attached to their views.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mOldPassEt = null;
    target.mNewPassEt = null;
    target.mSNewPassEt = null;
    target.mModifyEyeIv = null;
  }
}
