/*
 * Wires JiWebActivity's layout views into its fields and click handlers, and clears those fields
 * again. bind looks up each required view by id and casts it into the matching field. For
 * clickable views it also attaches a DebouncingOnClickListener that forwards to one activity
 * method, while unbind nulls only the fields. bind must run after the layout has been set, because
 * every lookup is required and fails when its view is absent.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiWebView;

public class JiWebActivity$$ViewBinder<T extends JiWebActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is found through finder against source, so the same code serves whatever source the
   * finder understands. The text passed with each id only names the field or method in the error
   * raised when that required view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'mTitleTop'");
    target.mTitleTop = finder.castView(view, R.id.title_tv, "field 'mTitleTop'");
    view = finder.findRequiredView(source, R.id.title_right_ib, "field 'mTitleShare' and method 'onClickWebShare'");
    target.mTitleShare = finder.castView(view, R.id.title_right_ib, "field 'mTitleShare'");
    // The share button in the title bar is both a field and a click target, so the one view is
    // cast into mTitleShare and then given a listener. The debouncing listener ignores a further
    // click until the current one has been handled, so a quick double tap runs onClickWebShare
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickWebShare();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_refresh_tv, "field 'mBottomRefresh' and method 'onClickWebViewRefresh'");
    target.mBottomRefresh = finder.castView(view, R.id.webview_refresh_tv, "field 'mBottomRefresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickWebViewRefresh();
        }
      });
    view = finder.findRequiredView(source, R.id.webProgress_pb, "field 'mWebProgressBar'");
    target.mWebProgressBar = finder.castView(view, R.id.webProgress_pb, "field 'mWebProgressBar'");
    view = finder.findRequiredView(source, R.id.webview_title_layout, "field 'mTitleLl'");
    target.mTitleLl = finder.castView(view, R.id.webview_title_layout, "field 'mTitleLl'");
    view = finder.findRequiredView(source, R.id.webview_bottom_layout, "field 'mBottomLl'");
    target.mBottomLl = finder.castView(view, R.id.webview_bottom_layout, "field 'mBottomLl'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.webview_off_line_ll, "field 'mOfflineLl'");
    target.mOfflineLl = finder.castView(view, R.id.webview_off_line_ll, "field 'mOfflineLl'");
    // The off-line image, the left title button and the back, forward and link texts are only
    // click targets. Their views are looked up and wired here but never stored in a field.
    view = finder.findRequiredView(source, R.id.webview_off_line_iv, "method 'onClickOffLine'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickOffLine();
        }
      });
    view = finder.findRequiredView(source, R.id.title_left_ib, "method 'onClickFinish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickFinish();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_back_tv, "method 'onClickWebViewBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickWebViewBack();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_forward_tv, "method 'onClickWebViewForward'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickWebViewForward();
        }
      });
    view = finder.findRequiredView(source, R.id.webview_link_tv, "method 'onClickWebViewLink'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickWebViewLink();
        }
      });
  }

  /**
   * Clears only the eight view fields set in bind. The click listeners stay attached to the views
   * and keep a reference to target until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.mTitleTop = null;
    target.mTitleShare = null;
    target.mBottomRefresh = null;
    target.mWebProgressBar = null;
    target.mTitleLl = null;
    target.mBottomLl = null;
    target.mWebView = null;
    target.mOfflineLl = null;
  }
}
