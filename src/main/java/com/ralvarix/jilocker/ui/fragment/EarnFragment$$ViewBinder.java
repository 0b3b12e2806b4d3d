/*
 * Connects the fragment's view fields and click handlers to views in its inflated layout,
 * following ButterKnife's binder contract. bind looks up each resource id through the Finder,
 * casts the view to the field's declared type and assigns it. For clickable ids it also installs a
 * listener that forwards to the matching handler method on the fragment. unbind clears the view
 * fields again, and bind has to run after the layout exists, which the fragment arranges by
 * calling ButterKnife.bind from onCreateView.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;
import com.ralvarix.jilocker.ui.view.JiHorizontalScrollView;
import com.ralvarix.jilocker.ui.view.JiRiseTextView;

/**
 * ButterKnife pairs this binder with EarnFragment by the $$ViewBinder suffix on the class name,
 * and the type bound lets it serve subclasses of the fragment as well.
 */
public class EarnFragment$$ViewBinder<T extends EarnFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed to ButterKnife.bind; findRequiredView throws if an id is
   * missing from it, and the description string names the field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: find the view, then castView, which fails with the field's name
    // if the view is not of the declared type.
    view = finder.findRequiredView(source, R.id.earn_userId_tv, "field 'mUserTeleId'");
    target.mUserTeleId = finder.castView(view, R.id.earn_userId_tv, "field 'mUserTeleId'");
    view = finder.findRequiredView(source, R.id.earn_user_tv, "field 'mUserNikcName'");
    target.mUserNikcName = finder.castView(view, R.id.earn_user_tv, "field 'mUserNikcName'");
    view = finder.findRequiredView(source, R.id.earn_avator_point, "field 'mPointIv'");
    target.mPointIv = finder.castView(view, R.id.earn_avator_point, "field 'mPointIv'");
    view = finder.findRequiredView(source, R.id.earn_current_tv, "field 'mCurrentEarnTv'");
    target.mCurrentEarnTv = finder.castView(view, R.id.earn_current_tv, "field 'mCurrentEarnTv'");
    view = finder.findRequiredView(source, R.id.earn_userFace_iv, "field 'mIconIv'");
    target.mIconIv = finder.castView(view, R.id.earn_userFace_iv, "field 'mIconIv'");
    // One view can carry both a field and a click handler, so the listener goes on the same view
    // that was just assigned to the field.
    view = finder.findRequiredView(source, R.id.earn_today_view, "field 'mEarnTodyView' and method 'onClickEarnToday'");
    target.mEarnTodyView = finder.castView(view, R.id.earn_today_view, "field 'mEarnTodyView'");
    // DebouncingOnClickListener drops a rapid second click, so a double tap calls onClickEarnToday
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnToday();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_total_view, "field 'mEarnTotalView' and method 'onClickEarnTotal'");
    target.mEarnTotalView = finder.castView(view, R.id.earn_total_view, "field 'mEarnTotalView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnTotal();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_undone_view, "field 'mEarnUndoneView' and method 'onClickEarnPool'");
    target.mEarnUndoneView = finder.castView(view, R.id.earn_undone_view, "field 'mEarnUndoneView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnPool();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_news_view, "field 'mEarnNewsView' and method 'onClickEarnUNews'");
    target.mEarnNewsView = finder.castView(view, R.id.earn_news_view, "field 'mEarnNewsView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnUNews();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_user_level_iv, "field 'mUserLevelIv' and method 'onClickLevel'");
    target.mUserLevelIv = finder.castView(view, R.id.earn_user_level_iv, "field 'mUserLevelIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickLevel();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_recommend_container_ll, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.earn_recommend_container_ll, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.earn_recommend_line_ll, "field 'mRecommendSmallLine'");
    target.mRecommendSmallLine = finder.castView(view, R.id.earn_recommend_line_ll, "field 'mRecommendSmallLine'");
    view = finder.findRequiredView(source, R.id.earn_scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.earn_scrollview, "field 'mScrollView'");
    // From here on the ids are bound for clicks only; no field keeps a reference to these views.
    view = finder.findRequiredView(source, R.id.earn_recommend_more_tv, "method 'onClickMoreTask'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickMoreTask();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_userinfo_rl, "method 'onClickUserInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickUserInfo();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_award_ll, "method 'onClickEarnAward'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnAward();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_sign_ll, "method 'onClickEarnSign'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickEarnSign();
        }
      });
    view = finder.findRequiredView(source, R.id.earn_quick_ll, "method 'onClickQuick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickQuick();
        }
      });
    // Setting a listener makes earn_current_rl clickable, so taps on it are consumed and reach
    // onClickNoClick instead of views behind it.
    view = finder.findRequiredView(source, R.id.earn_current_rl, "method 'onClickNoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickNoClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mUserTeleId = null;
    target.mUserNikcName = null;
    target.mPointIv = null;
    target.mCurrentEarnTv = null;
    target.mIconIv = null;
    target.mEarnTodyView = null;
    target.mEarnTotalView = null;
    target.mEarnUndoneView = null;
    target.mEarnNewsView = null;
    target.mUserLevelIv = null;
    target.mContainer = null;
    target.mRecommendSmallLine = null;
    target.mScrollView = null;
  }
}
