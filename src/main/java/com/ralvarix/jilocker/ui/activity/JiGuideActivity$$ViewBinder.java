/*
 * Looks up the guide screen's pager, dot row and login button in the given source, stores them in
 * the activity's fields, and attaches debounced click listeners that call onClickLogin and
 * onClickSkip; unbind clears the three stored fields.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiGuideActivity$$ViewBinder<T extends JiGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.guide_vp, "field 'mGuideVP'");
    target.mGuideVP = finder.castView(view, R.id.guide_vp, "field 'mGuideVP'");
    view = finder.findRequiredView(source, R.id.guide_dot_ll, "field 'mDotLL'");
    target.mDotLL = finder.castView(view, R.id.guide_dot_ll, "field 'mDotLL'");
    // The login button is both stored and given a listener, so its description names the field and
    // the method; findRequiredView fails with this text if the id is absent.
    view = finder.findRequiredView(source, R.id.guide_btn_login, "field 'mLoginBtn' and method 'onClickLogin'");
    target.mLoginBtn = finder.castView(view, R.id.guide_btn_login, "field 'mLoginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    // The skip button only gets a listener and is not kept in a field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.guide_btn_skip, "method 'onClickSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSkip();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mGuideVP = null;
    target.mDotLL = null;
    target.mLoginBtn = null;
  }
}
