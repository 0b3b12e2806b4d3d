/*
 * Binds the earn-detail screen's views into a JiEarnDetailListActivity. bind looks up five
 * required views by id and casts each into a field of the target. It then sends clicks on the back
 * button to onClickFinish through a debouncing listener. unbind sets the same five fields back to
 * null, so the fields are usable only between the two calls.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiEarnDetailListActivity$$ViewBinder<T extends JiEarnDetailListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the member that ButterKnife reports in its error when a
    // required view is missing from the layout.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.earn_detail_tab_rg, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.earn_detail_tab_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.earn_detail_switch_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.earn_detail_switch_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.earn_detail_tabdown_tv, "field 'mRadioTvD'");
    target.mRadioTvD = finder.castView(view, R.id.earn_detail_tabdown_tv, "field 'mRadioTvD'");
    view = finder.findRequiredView(source, R.id.earn_detail_tabpackage_tv, "field 'mRadioTvP'");
    target.mRadioTvP = finder.castView(view, R.id.earn_detail_tabpackage_tv, "field 'mRadioTvP'");
    // The back button is looked up only for its click and is never stored in a field.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickFinish();
      }
    });
  }

  /**
   * Clears only the field references; the click listener set in bind stays on the back button
   * view.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mRadioGroup = null;
    target.mViewPager = null;
    target.mRadioTvD = null;
    target.mRadioTvP = null;
  }
}
