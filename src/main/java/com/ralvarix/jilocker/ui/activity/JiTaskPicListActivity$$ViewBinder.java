/*
 * Connects the JiTaskPicListActivity fields to the views in its inflated layout, and routes
 * back-button taps to its onClickBack method. bind looks up each view by resource id in source,
 * casts it to the field's declared type and stores it on target. The string passed with each
 * lookup names the field or method, for error messages when a view is absent. A debounced click
 * listener is attached to the back button. unbind clears every field that bind set.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiTaskPicListActivity$$ViewBinder<T extends JiTaskPicListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taskpic_tab_rg, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.taskpic_tab_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.taskpic_tabone_tv, "field 'mOneTv'");
    target.mOneTv = finder.castView(view, R.id.taskpic_tabone_tv, "field 'mOneTv'");
    view = finder.findRequiredView(source, R.id.taskpic_tabtwo_tv, "field 'mTwoTv'");
    target.mTwoTv = finder.castView(view, R.id.taskpic_tabtwo_tv, "field 'mTwoTv'");
    view = finder.findRequiredView(source, R.id.taskpic_tabthree_tv, "field 'mThreeTv'");
    target.mThreeTv = finder.castView(view, R.id.taskpic_tabthree_tv, "field 'mThreeTv'");
    view = finder.findRequiredView(source, R.id.taskpic_tabfour_tv, "field 'mFourTv'");
    target.mFourTv = finder.castView(view, R.id.taskpic_tabfour_tv, "field 'mFourTv'");
    view = finder.findRequiredView(source, R.id.taskpic_switch_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.taskpic_switch_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // The back button is only used to attach the listener, so it gets no field on the target. The
    // debouncing listener drops rapid repeated taps, so a double tap calls onClickBack only once.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared. The click listener stays attached to the back button view.
    target.mRadioGroup = null;
    target.mOneTv = null;
    target.mTwoTv = null;
    target.mThreeTv = null;
    target.mFourTv = null;
    target.mViewPager = null;
    target.mTitle = null;
  }
}
