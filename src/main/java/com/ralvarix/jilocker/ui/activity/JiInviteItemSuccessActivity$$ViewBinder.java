/*
 * Binds JiInviteItemSuccessActivity's title text, tab group, two tab text views and pager from a
 * view source into its fields, and wires the title bar's back button to onClickBack through a
 * debounced click listener that filters rapid repeat clicks. unbind clears the five stored fields.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiInviteItemSuccessActivity$$ViewBinder<T extends JiInviteItemSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its description text if the id is missing, and castView converts the
    // found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.invite_success_tab_rg, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.invite_success_tab_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.invite_success_tabdown_tv, "field 'mRadioTvD'");
    target.mRadioTvD = finder.castView(view, R.id.invite_success_tabdown_tv, "field 'mRadioTvD'");
    view = finder.findRequiredView(source, R.id.invite_success_tabpackage_tv, "field 'mRadioTvP'");
    target.mRadioTvP = finder.castView(view, R.id.invite_success_tabpackage_tv, "field 'mRadioTvP'");
    view = finder.findRequiredView(source, R.id.invite_success_switch_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.invite_success_switch_vp, "field 'mViewPager'");
    // The back button only gets a listener and is not stored, so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  /**
   * Clearing the fields drops the activity's references to its bound views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mRadioGroup = null;
    target.mRadioTvD = null;
    target.mRadioTvP = null;
    target.mViewPager = null;
  }
}
