/*
 * Wires JiMainActivity to its layout. bind looks up each required view in source, stores the title
 * text and guide image in the target's fields, and attaches debouncing click listeners that call
 * onEarnGuideClick, onBottomLayoutClick and onSettingClick. The four bottom layouts are fetched
 * twice: once for the shared click handler and once to fill mBottomLls in order 1 to 4, which the
 * activity indexes by tab. unbind only clears the three fields and leaves the listeners attached.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiMainActivity$$ViewBinder<T extends JiMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the given description in its message, when the id is missing
    // from the layout, so a renamed id breaks binding at startup rather than at first use.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.earn_guide_bg_iv, "field 'mEarnGuideIv' and method 'onEarnGuideClick'");
    target.mEarnGuideIv = finder.castView(view, R.id.earn_guide_bg_iv, "field 'mEarnGuideIv'");
    // The debouncing listener drops rapid repeated taps, so one quick double tap cannot advance
    // the guide by two pictures.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEarnGuideClick();
      }
    });
    // All four bottom layouts share one handler, which receives the clicked view so the activity
    // can tell them apart by id.
    view = finder.findRequiredView(source, R.id.main_bottom1_ll, "method 'onBottomLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBottomLayoutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom2_ll, "method 'onBottomLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBottomLayoutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom3_ll, "method 'onBottomLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBottomLayoutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom4_ll, "method 'onBottomLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBottomLayoutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_setting_ll, "method 'onSettingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    // The array order here gives mBottomLls indices 0 to 3 the same meaning as the activity's
    // fragment array and btnIndex.
    target.mBottomLls = ButterKnife.Finder.arrayOf((LinearLayout) finder.findRequiredView(source, R.id.main_bottom1_ll, "field 'mBottomLls'"), (LinearLayout) finder.findRequiredView(source, R.id.main_bottom2_ll, "field 'mBottomLls'"), (LinearLayout) finder.findRequiredView(source, R.id.main_bottom3_ll, "field 'mBottomLls'"), (LinearLayout) finder.findRequiredView(source, R.id.main_bottom4_ll, "field 'mBottomLls'"));
  }

  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mEarnGuideIv = null;
    target.mBottomLls = null;
  }
}
