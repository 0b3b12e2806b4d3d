/*
 * Connects the FAQ screen's title, web view and five topic tabs to the activity's fields, and
 * wires those tabs plus the title back button to click handlers. bind finds each required view by
 * id, casts it into the target field and, for the tabs, attaches a debouncing listener that calls
 * the matching handler. unbind only nulls the seven fields, leaving listeners on the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiFAQActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiFAQActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.faq_wb, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.faq_wb, "field 'mWebView'");
    // This view serves both as a field and as a click target, so one lookup feeds both the cast
    // and the listener. The description string names both for any error message.
    view = finder.findRequiredView(source, R.id.faq_download_tv, "field 'mDownload' and method 'onClickDownload'");
    target.mDownload = finder.castView(view, R.id.faq_download_tv, "field 'mDownload'");
    // The debouncing listener ignores a repeat tap arriving before the first has been handled, so
    // the page receives one scroll command per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDownload();
      }
    });
    view = finder.findRequiredView(source, R.id.faq_account_tv, "field 'mAccount' and method 'onClickAccount'");
    target.mAccount = finder.castView(view, R.id.faq_account_tv, "field 'mAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.faq_task_tv, "field 'mTask' and method 'onClickTask'");
    target.mTask = finder.castView(view, R.id.faq_task_tv, "field 'mTask'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTask();
      }
    });
    view = finder.findRequiredView(source, R.id.faq_invite_tv, "field 'mInvite' and method 'onClickInvite'");
    target.mInvite = finder.castView(view, R.id.faq_invite_tv, "field 'mInvite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInvite();
      }
    });
    view = finder.findRequiredView(source, R.id.faq_shop_tv, "field 'mShop' and method 'onClickShop'");
    target.mShop = finder.castView(view, R.id.faq_shop_tv, "field 'mShop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickShop();
      }
    });
    // The back button has no field, only the finish handler.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mWebView = null;
    target.mDownload = null;
    target.mAccount = null;
    target.mTask = null;
    target.mInvite = null;
    target.mShop = null;
  }
}
