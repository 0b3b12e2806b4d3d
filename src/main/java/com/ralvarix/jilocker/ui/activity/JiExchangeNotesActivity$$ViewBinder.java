/*
 * Connects the exchange-notes screen's layout views to its fields and its back button to its close
 * handler. bind looks up each view by id in source, casts it to the field's type and stores it on
 * target, then hooks the title back button to onClickFinish. unbind clears the six view fields so
 * the activity no longer holds its views, but it leaves the click listener in place. Each lookup
 * is required: a layout missing one of these ids fails inside bind rather than leaving a null
 * field.
 */
package com.ralvarix.jilocker.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiExchangeNotesActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiExchangeNotesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exchange_note_tab_rg, "field 'mRadioGroup'");
    // castView converts to the declared field type, here RadioGroup; a view of another class at
    // this id fails here, with the quoted field name in the message.
    target.mRadioGroup = finder.castView(view, R.id.exchange_note_tab_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.exchange_note_tab_tv_1, "field 'mAllTv'");
    target.mAllTv = finder.castView(view, R.id.exchange_note_tab_tv_1, "field 'mAllTv'");
    view = finder.findRequiredView(source, R.id.exchange_note_tab_tv_2, "field 'mUnfinishedTv'");
    target.mUnfinishedTv = finder.castView(view, R.id.exchange_note_tab_tv_2, "field 'mUnfinishedTv'");
    view = finder.findRequiredView(source, R.id.exchange_note_tab_tv_3, "field 'mFinishedTv'");
    target.mFinishedTv = finder.castView(view, R.id.exchange_note_tab_tv_3, "field 'mFinishedTv'");
    view = finder.findRequiredView(source, R.id.exchange_note_switch_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.exchange_note_switch_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // The back button gets only a click handler, not a field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    // The debouncing listener drops a second tap that arrives before the first is handled, so
    // onClickFinish runs once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRadioGroup = null;
    target.mAllTv = null;
    target.mUnfinishedTv = null;
    target.mFinishedTv = null;
    target.mViewPager = null;
    target.mTitle = null;
  }
}
