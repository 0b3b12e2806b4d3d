/*
 * Wires the download screen's views to its fields and its back button to its close method, looking
 * up each view under the source by id and casting it to the declared field type. bind must run
 * before the activity touches any of these fields; unbind clears them again but leaves the click
 * listener on the back button in place.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiMyDownloadActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiMyDownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout,
    // and castView does the same when the found view is not of the field's type, so a layout
    // change shows up at bind time instead of as a later null.
    view = finder.findRequiredView(source, R.id.download_tab_rg, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) finder.castView(view, R.id.download_tab_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.download_tabdown_tv, "field 'mRadioTvD'");
    target.mRadioTvD = (TextView) finder.castView(view, R.id.download_tabdown_tv, "field 'mRadioTvD'");
    view = finder.findRequiredView(source, R.id.download_tabpackage_tv, "field 'mRadioTvP'");
    target.mRadioTvP = (TextView) finder.castView(view, R.id.download_tabpackage_tv, "field 'mRadioTvP'");
    view = finder.findRequiredView(source, R.id.download_switch_vp, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.download_switch_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitleTv'");
    target.mTitleTv = (TextView) finder.castView(view, R.id.title_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClickFinish();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRadioGroup = null;
    target.mRadioTvD = null;
    target.mRadioTvP = null;
    target.mViewPager = null;
    target.mTitleTv = null;
  }
}
