/*
 * Connects the order form screen's view fields and its two click handlers to the views of an
 * inflated layout, and clears those fields again on unbind. `bind` looks up each view by resource
 * id, casts it to the field's declared type and stores it on the target. It also attaches
 * debouncing click listeners to the back and commit views. `unbind` only nulls the fields, so the
 * listeners stay on the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiChangeGoodCount;

public class JiOrderFormActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiOrderFormActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required view: ButterKnife fails the bind when the id is absent, and the
   * quoted text names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView converts the found View to the field's type, such as the count widget or a
    // TextView, so a layout whose id points at a different widget class fails here.
    view = finder.findRequiredView(source, R.id.id_order_change_good_count, "field 'mChangeGoodCount'");
    target.mChangeGoodCount = finder.castView(view, R.id.id_order_change_good_count, "field 'mChangeGoodCount'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mBarTitleTv'");
    target.mBarTitleTv = finder.castView(view, R.id.title_title_tv, "field 'mBarTitleTv'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "field 'mBarBack' and method 'onClickFinish'");
    target.mBarBack = finder.castView(view, R.id.title_back_ib, "field 'mBarBack'");
    // The debouncing listener lets one click through and ignores further clicks until the main
    // thread has moved on, so a fast double tap calls onClickFinish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.id_order_unit_price, "field 'mUnitPriceTv'");
    target.mUnitPriceTv = finder.castView(view, R.id.id_order_unit_price, "field 'mUnitPriceTv'");
    view = finder.findRequiredView(source, R.id.id_order_total_price, "field 'mTotalPriceTv'");
    target.mTotalPriceTv = finder.castView(view, R.id.id_order_total_price, "field 'mTotalPriceTv'");
    view = finder.findRequiredView(source, R.id.id_order_account_balance, "field 'mAccountBalanceTv'");
    target.mAccountBalanceTv = finder.castView(view, R.id.id_order_account_balance, "field 'mAccountBalanceTv'");
    view = finder.findRequiredView(source, R.id.id_order_commit, "field 'mOrderCommitBtn' and method 'onClickCommit'");
    target.mOrderCommitBtn = finder.castView(view, R.id.id_order_commit, "field 'mOrderCommitBtn'");
    // Same debouncing for commit, so a double tap does not run onClickCommit twice and post two
    // orders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCommit();
      }
    });
    view = finder.findRequiredView(source, R.id.id_order_good_name, "field 'mProductNameTv'");
    target.mProductNameTv = finder.castView(view, R.id.id_order_good_name, "field 'mProductNameTv'");
    view = finder.findRequiredView(source, R.id.id_limit_count_tv, "field 'mLimitCountTv'");
    target.mLimitCountTv = finder.castView(view, R.id.id_limit_count_tv, "field 'mLimitCountTv'");
  }

  /**
   * Drops the activity's references to the views; it neither removes the click listeners nor
   * touches the views themselves.
   */
  @Override public void unbind(T target) {
    target.mChangeGoodCount = null;
    target.mBarTitleTv = null;
    target.mBarBack = null;
    target.mUnitPriceTv = null;
    target.mTotalPriceTv = null;
    target.mAccountBalanceTv = null;
    target.mOrderCommitBtn = null;
    target.mProductNameTv = null;
    target.mLimitCountTv = null;
  }
}
