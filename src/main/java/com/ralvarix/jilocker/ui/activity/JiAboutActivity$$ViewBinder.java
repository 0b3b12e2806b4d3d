/*
 * Wires a JiAboutActivity to its layout through ButterKnife. bind looks up each view by resource
 * id in source, stores three TextViews in the target's fields, and attaches click listeners that
 * forward to eight handler methods on the target. Every lookup is required, so binding fails if
 * the layout lacks any of these ids. unbind clears only the three fields, and the listeners stay
 * attached to the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiAboutActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiAboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears only in the error raised when the id is missing or the view
    // cannot be cast to the field's type.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // One lookup serves both the mProtocol field and the onClickProtocol listener, which is why
    // this description names both.
    view = finder.findRequiredView(source, R.id.about_ji_know_no_tv, "field 'mProtocol' and method 'onClickProtocol'");
    target.mProtocol = finder.castView(view, R.id.about_ji_know_no_tv, "field 'mProtocol'");
    // The debouncing listener ignores further clicks until its posted reset runs, so a quick
    // double tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProtocol();
      }
    });
    view = finder.findRequiredView(source, R.id.about_main_no_tv, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.about_main_no_tv, "field 'mVersion'");
    // The icon is looked up only to attach onClickSwitchLog; no field keeps it.
    view = finder.findRequiredView(source, R.id.about_main_icon_iv, "method 'onClickSwitchLog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchLog();
      }
    });
    view = finder.findRequiredView(source, R.id.about_list_rl_01, "method 'onClickWelcome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWelcome();
      }
    });
    view = finder.findRequiredView(source, R.id.about_list_rl_02, "method 'onClickIntroduce'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIntroduce();
      }
    });
    view = finder.findRequiredView(source, R.id.about_list_rl_03, "method 'onClickCooperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCooperation();
      }
    });
    view = finder.findRequiredView(source, R.id.about_list_rl_04, "method 'onClickJoinUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJoinUs();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.about_bottom_tv, "method 'onClickArticle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArticle();
      }
    });
  }

  /**
   * Only fields are cleared here; the listeners from bind still capture target until the views
   * themselves are discarded.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mProtocol = null;
    target.mVersion = null;
  }
}
