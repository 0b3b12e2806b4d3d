/*
 * Connects JiExchangeDetailActivity's view fields to the views of its layout and routes taps to
 * its click methods. bind looks up each id in turn, casts the view to the field's type and stores
 * it on the target. Four ids also get a debouncing click listener that calls the matching target
 * method, and two of those ids have no field at all. unbind clears the same fields afterwards,
 * while the listeners stay set on the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

/**
 * T is bounded by the activity type, so this class, in the same package, can reach the target's
 * package-private fields and click methods directly.
 */
public class JiExchangeDetailActivity$$ViewBinder<T extends JiExchangeDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, which in Butter Knife throws when the id is missing from
   * source. The quoted description names the field or method in that error, and the first missing
   * id stops binding, leaving the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView throws in Butter Knife when the found view is not of the field's type, so a field's
    // declared class must match the view class in the layout.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.exchange_detail_type_iv, "field 'mIconIv'");
    target.mIconIv = finder.castView(view, R.id.exchange_detail_type_iv, "field 'mIconIv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_type_tv, "field 'mAtitleTv'");
    target.mAtitleTv = finder.castView(view, R.id.exchange_detail_type_tv, "field 'mAtitleTv'");
    view = finder.findRequiredView(source, R.id.exchange_balance_tv, "field 'price1Tv'");
    target.price1Tv = finder.castView(view, R.id.exchange_balance_tv, "field 'price1Tv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_price_tv, "field 'price2Tv'");
    target.price2Tv = finder.castView(view, R.id.exchange_detail_price_tv, "field 'price2Tv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_username_tv, "field 'mZHTv'");
    target.mZHTv = finder.castView(view, R.id.exchange_detail_username_tv, "field 'mZHTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_usertele_tv, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.exchange_detail_usertele_tv, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_mytime_tv, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.exchange_detail_mytime_tv, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_duihao_iv, "field 'mDuihaoIv'");
    target.mDuihaoIv = finder.castView(view, R.id.exchange_detail_duihao_iv, "field 'mDuihaoIv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_duihao_tv, "field 'mIsokTv'");
    target.mIsokTv = finder.castView(view, R.id.exchange_detail_duihao_tv, "field 'mIsokTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_virtual_ll, "field 'mVirtualLl'");
    target.mVirtualLl = finder.castView(view, R.id.exchange_detail_virtual_ll, "field 'mVirtualLl'");
    view = finder.findRequiredView(source, R.id.exchange_detail_entity_ll, "field 'mEntityLl'");
    target.mEntityLl = finder.castView(view, R.id.exchange_detail_entity_ll, "field 'mEntityLl'");
    view = finder.findRequiredView(source, R.id.exchange_detail_code_tv, "field 'mExCodeTv'");
    target.mExCodeTv = finder.castView(view, R.id.exchange_detail_code_tv, "field 'mExCodeTv'");
    // This one view serves both a field and a click method, so the lookup description names both,
    // while the cast uses a field-only description.
    view = finder.findRequiredView(source, R.id.exchange_detail_code_btn, "field 'mExCodeBtn' and method 'onClickCopyExchangeCode'");
    target.mExCodeBtn = finder.castView(view, R.id.exchange_detail_code_btn, "field 'mExCodeBtn'");
    // The debouncing listener drops further clicks until the main thread re-enables it, so a fast
    // double tap runs onClickCopyExchangeCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCopyExchangeCode();
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_detail_shipcomp_tv, "field 'mShipCompTv'");
    target.mShipCompTv = finder.castView(view, R.id.exchange_detail_shipcomp_tv, "field 'mShipCompTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_shipid_tv, "field 'mShipidTv'");
    target.mShipidTv = finder.castView(view, R.id.exchange_detail_shipid_tv, "field 'mShipidTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_shipinfo_ll, "field 'mShipInfoLl'");
    target.mShipInfoLl = finder.castView(view, R.id.exchange_detail_shipinfo_ll, "field 'mShipInfoLl'");
    view = finder.findRequiredView(source, R.id.exchange_detail_name_rl, "field 'mNameRl'");
    target.mNameRl = finder.castView(view, R.id.exchange_detail_name_rl, "field 'mNameRl'");
    view = finder.findRequiredView(source, R.id.exchange_small_line, "field 'mSmallLine'");
    // mSmallLine is declared as a plain View, so the found view is stored with no cast.
    target.mSmallLine = view;
    view = finder.findRequiredView(source, R.id.exchange_detail_addr_tv, "field 'mAddrTv'");
    target.mAddrTv = finder.castView(view, R.id.exchange_detail_addr_tv, "field 'mAddrTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_addr_rl, "field 'mAddrRl'");
    target.mAddrRl = finder.castView(view, R.id.exchange_detail_addr_rl, "field 'mAddrRl'");
    view = finder.findRequiredView(source, R.id.exchange_detail_username_text_tv, "field 'mAccountTv'");
    target.mAccountTv = finder.castView(view, R.id.exchange_detail_username_text_tv, "field 'mAccountTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_mytell_tv, "field 'mTellTv'");
    target.mTellTv = finder.castView(view, R.id.exchange_detail_mytell_tv, "field 'mTellTv'");
    view = finder.findRequiredView(source, R.id.exchange_detail_btn, "field 'mExpBtn' and method 'onClickExchangeDetail'");
    target.mExpBtn = finder.castView(view, R.id.exchange_detail_btn, "field 'mExpBtn'");
    // Taps on the detail button go to onClickExchangeDetail, which checks mGoUrl at click time to
    // choose between opening a page and showing a toast.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickExchangeDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_detail_tell_tv, "field 'mDetailTellTv'");
    target.mDetailTellTv = finder.castView(view, R.id.exchange_detail_tell_tv, "field 'mDetailTellTv'");
    // The title row and the back button only carry click handlers and have no field, which is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.exchange_title_ll, "method 'onClickShopDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickShopDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
  }

  /**
   * Nulls each field that bind set, so the activity no longer holds the views; the click listeners
   * are not removed and stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mIconIv = null;
    target.mAtitleTv = null;
    target.price1Tv = null;
    target.price2Tv = null;
    target.mZHTv = null;
    target.mNameTv = null;
    target.mTimeTv = null;
    target.mDuihaoIv = null;
    target.mIsokTv = null;
    target.mVirtualLl = null;
    target.mEntityLl = null;
    target.mExCodeTv = null;
    target.mExCodeBtn = null;
    target.mShipCompTv = null;
    target.mShipidTv = null;
    target.mShipInfoLl = null;
    target.mNameRl = null;
    target.mSmallLine = null;
    target.mAddrTv = null;
    target.mAddrRl = null;
    target.mAccountTv = null;
    target.mTellTv = null;
    target.mExpBtn = null;
    target.mDetailTellTv = null;
  }
}
