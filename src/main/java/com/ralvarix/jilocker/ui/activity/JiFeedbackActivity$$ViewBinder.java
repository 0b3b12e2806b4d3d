/*
 * Connects the feedback screen's title to a field and its four actions (mail, online service, back
 * and WeChat notice) to handler methods. bind looks up each required view by id and attaches a
 * debouncing click listener that calls the target method. Only the title becomes a field, so
 * unbind clears just that one reference.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiFeedbackActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiFeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mBraTitle'");
    target.mBraTitle = finder.castView(view, R.id.title_title_tv, "field 'mBraTitle'");
    // A missing id here fails bind with the quoted method name in the error.
    view = finder.findRequiredView(source, R.id.id_mail_feedback, "method 'onClickMailFeedback'");
    // Debouncing means a fast double tap opens the mail chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMailFeedback();
      }
    });
    view = finder.findRequiredView(source, R.id.id_online_service, "method 'onClickOnLineFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOnLineFeedback();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.id_weixin_service, "method 'onClickWeixinServer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickWeixinServer();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mBraTitle = null;
  }
}
