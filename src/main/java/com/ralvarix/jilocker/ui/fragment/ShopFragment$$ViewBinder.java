/*
 * Connects a ShopFragment to its inflated layout. bind looks up each required view by id in the
 * source, casts it to the type of the target field and stores it there. It then gives four tab
 * image views click listeners that call the fragment's tab methods. unbind clears the same twelve
 * view fields but leaves the click listeners on the views. bind needs the full layout to exist,
 * because a missing id or a view of the wrong type stops binding with an exception.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiDragTopLayout;
import com.ralvarix.jilocker.ui.view.JiPicSlideView;

/**
 * Works for ShopFragment or any subtype T, so a subclass reuses the same field assignments.
 */
public class ShopFragment$$ViewBinder<T extends com.ralvarix.jilocker.ui.fragment.ShopFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that ShopFragment.onCreateView passes in. Each quoted string only
   * names the field or method in the error raised when its id is missing or the view has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shop_tab_rg, "field 'mTypeTabRg'");
    target.mTypeTabRg = finder.castView(view, R.id.shop_tab_rg, "field 'mTypeTabRg'");
    view = finder.findRequiredView(source, R.id.shop_huafei_tv, "field 'mHuafeiTv'");
    target.mHuafeiTv = finder.castView(view, R.id.shop_huafei_tv, "field 'mHuafeiTv'");
    view = finder.findRequiredView(source, R.id.shop_qbi_tv, "field 'mQbiTv'");
    target.mQbiTv = finder.castView(view, R.id.shop_qbi_tv, "field 'mQbiTv'");
    view = finder.findRequiredView(source, R.id.shop_zhifubao_tv, "field 'mZhifubaoTv'");
    target.mZhifubaoTv = finder.castView(view, R.id.shop_zhifubao_tv, "field 'mZhifubaoTv'");
    view = finder.findRequiredView(source, R.id.shop_more_tv, "field 'mMoreTv'");
    target.mMoreTv = finder.castView(view, R.id.shop_more_tv, "field 'mMoreTv'");
    view = finder.findRequiredView(source, R.id.shop_huafei_rb, "field 'mHuafeiRb'");
    target.mHuafeiRb = finder.castView(view, R.id.shop_huafei_rb, "field 'mHuafeiRb'");
    view = finder.findRequiredView(source, R.id.shop_qbi_rb, "field 'mQbiRb'");
    target.mQbiRb = finder.castView(view, R.id.shop_qbi_rb, "field 'mQbiRb'");
    view = finder.findRequiredView(source, R.id.shop_zhifubao_rb, "field 'mZhifubaoRb'");
    target.mZhifubaoRb = finder.castView(view, R.id.shop_zhifubao_rb, "field 'mZhifubaoRb'");
    view = finder.findRequiredView(source, R.id.shop_more_rb, "field 'mMoreRb'");
    target.mMoreRb = finder.castView(view, R.id.shop_more_rb, "field 'mMoreRb'");
    view = finder.findRequiredView(source, R.id.shop_switch_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.shop_switch_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.shop_picslide_vp, "field 'mPicSlideVp'");
    target.mPicSlideVp = finder.castView(view, R.id.shop_picslide_vp, "field 'mPicSlideVp'");
    view = finder.findRequiredView(source, R.id.drag_layout, "field 'mDragTopLayout'");
    target.mDragTopLayout = finder.castView(view, R.id.drag_layout, "field 'mDragTopLayout'");
    // The four tab image views have no field. Each one only gets a listener that forwards to the
    // matching fragment method, onClickTabOne through onClickTabFour.
    view = finder.findRequiredView(source, R.id.shop_tab_one_iv, "method 'onClickTabOne'");
    // DebouncingOnClickListener drops further clicks until its queued re-enable runs on the main
    // thread, so rapid repeated taps call the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickTabOne();
      }
    });
    view = finder.findRequiredView(source, R.id.shop_tab_two_iv, "method 'onClickTabTwo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickTabTwo();
      }
    });
    view = finder.findRequiredView(source, R.id.shop_tab_three_iv, "method 'onClickTabThree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickTabThree();
      }
    });
    view = finder.findRequiredView(source, R.id.shop_tab_four_iv, "method 'onClickTabFour'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickTabFour();
      }
    });
  }

  /**
   * Nulls only the view fields set in bind; the click listeners stay on the views and still hold a
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.mTypeTabRg = null;
    target.mHuafeiTv = null;
    target.mQbiTv = null;
    target.mZhifubaoTv = null;
    target.mMoreTv = null;
    target.mHuafeiRb = null;
    target.mQbiRb = null;
    target.mZhifubaoRb = null;
    target.mMoreRb = null;
    target.mViewPager = null;
    target.mPicSlideVp = null;
    target.mDragTopLayout = null;
  }
}
