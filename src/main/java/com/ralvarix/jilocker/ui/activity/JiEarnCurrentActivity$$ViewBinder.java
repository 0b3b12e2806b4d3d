/*
 * Attaches JiEarnCurrentActivity's twelve view fields and two click handlers to views found by
 * resource id. Each field is looked up with findRequiredView and then cast to the field's declared
 * type, so a missing id or wrong view type fails during bind rather than later. The title back
 * button and the "more" button get debouncing listeners that forward to onClickFinish and
 * onClickMore. unbind nulls every view field but does not detach the listeners.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiEarnCurrentActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiEarnCurrentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The chart view is bound first; the activity later reads its size after layout.
    view = finder.findRequiredView(source, R.id.earn_info_canvas, "field 'mEarnInfoCanvas'");
    target.mEarnInfoCanvas = finder.castView(view, R.id.earn_info_canvas, "field 'mEarnInfoCanvas'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // The layout's line/left/right ids map to earning categories as follows: line1 is quest and
    // right, line2 is browse and invite, line3 is share and profile, and line4 is event and
    // friend. The activity fills each with a different detailArray index.
    view = finder.findRequiredView(source, R.id.earn_detail_line1left_tv, "field 'mQuestEarnTv'");
    target.mQuestEarnTv = finder.castView(view, R.id.earn_detail_line1left_tv, "field 'mQuestEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line1right_tv, "field 'mRightEarnTv'");
    target.mRightEarnTv = finder.castView(view, R.id.earn_detail_line1right_tv, "field 'mRightEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line2left_tv, "field 'mBrowseEarnTv'");
    target.mBrowseEarnTv = finder.castView(view, R.id.earn_detail_line2left_tv, "field 'mBrowseEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line2right_tv, "field 'mInviteEarnTv'");
    target.mInviteEarnTv = finder.castView(view, R.id.earn_detail_line2right_tv, "field 'mInviteEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line3left_tv, "field 'mShareEarnTv'");
    target.mShareEarnTv = finder.castView(view, R.id.earn_detail_line3left_tv, "field 'mShareEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line3right_tv, "field 'mProfileEarnTv'");
    target.mProfileEarnTv = finder.castView(view, R.id.earn_detail_line3right_tv, "field 'mProfileEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line4left_tv, "field 'mEventEarnTv'");
    target.mEventEarnTv = finder.castView(view, R.id.earn_detail_line4left_tv, "field 'mEventEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_line4right_tv, "field 'mFriendEarnTv'");
    target.mFriendEarnTv = finder.castView(view, R.id.earn_detail_line4right_tv, "field 'mFriendEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_today_tv, "field 'mTodayEarnTv'");
    target.mTodayEarnTv = finder.castView(view, R.id.earn_detail_today_tv, "field 'mTodayEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_detail_increase_tv, "field 'mEarnPercentTv'");
    target.mEarnPercentTv = finder.castView(view, R.id.earn_detail_increase_tv, "field 'mEarnPercentTv'");
    // The target field is final so the anonymous listeners can call it. The debouncing base class
    // drops rapid repeat taps before doClick runs.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.earn_more_btn, "method 'onClickMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickMore();
      }
    });
  }

  /**
   * Clears the same twelve fields that bind assigned; none of the clicked views were stored.
   */
  @Override public void unbind(T target) {
    target.mEarnInfoCanvas = null;
    target.mTitle = null;
    target.mQuestEarnTv = null;
    target.mRightEarnTv = null;
    target.mBrowseEarnTv = null;
    target.mInviteEarnTv = null;
    target.mShareEarnTv = null;
    target.mProfileEarnTv = null;
    target.mEventEarnTv = null;
    target.mFriendEarnTv = null;
    target.mTodayEarnTv = null;
    target.mEarnPercentTv = null;
  }
}
