/*
 * Connects the shop detail screen's layout to a JiShopDetailInfoActivity through ButterKnife.
 * bind() looks up each view by id, casts it and stores it in the activity's matching field. For
 * the address row, the purchase button and the back button it also attaches click listeners that
 * call the activity's handler methods. unbind() clears the same fields so the activity no longer
 * holds those views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiShopDetailInfoActivity$$ViewBinder<T extends JiShopDetailInfoActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each view goes through two calls. findRequiredView locates it in source, and castView
     * converts it to the field's type. The quoted text only feeds error messages when a lookup or
     * cast fails.
     */
    @Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mBarTitle'");
		target.mBarTitle = finder.castView(view, R.id.title_title_tv, "field 'mBarTitle'");
		view = finder.findRequiredView(source, R.id.id_banner_image, "field 'mBannerImgIv'");
		target.mBannerImgIv = finder.castView(view, R.id.id_banner_image, "field 'mBannerImgIv'");
		view = finder.findRequiredView(source, R.id.id_good_name, "field 'mProductNameTv'");
		target.mProductNameTv = finder.castView(view, R.id.id_good_name, "field 'mProductNameTv'");
		view = finder.findRequiredView(source, R.id.id_good_count, "field 'mProductCountTv'");
		target.mProductCountTv = finder.castView(view, R.id.id_good_count, "field 'mProductCountTv'");
		view = finder.findRequiredView(source, R.id.id_good_exchange_count, "field 'mProductExchangeCountTv'");
		target.mProductExchangeCountTv = finder.castView(view, R.id.id_good_exchange_count, "field 'mProductExchangeCountTv'");
		view = finder.findRequiredView(source, R.id.id_good_unit_price_tv, "field 'mUnitPriceTv'");
		target.mUnitPriceTv = finder.castView(view, R.id.id_good_unit_price_tv, "field 'mUnitPriceTv'");
		view = finder.findRequiredView(source, R.id.id_good_des_tv, "field 'mProductDesTv'");
		target.mProductDesTv = finder.castView(view, R.id.id_good_des_tv, "field 'mProductDesTv'");
		view = finder.findRequiredView(source, R.id.id_good_use_info_tv, "field 'mProductUseInfoTv'");
		target.mProductUseInfoTv = finder.castView(view, R.id.id_good_use_info_tv, "field 'mProductUseInfoTv'");
		// The description names both the field and the click method, so a failure here points at
		// both uses of this id.
		view = finder.findRequiredView(source, R.id.id_good_address_layout, "field 'mProductAddressLl' and method 'onClickAddressLayout'");
		target.mProductAddressLl = finder.castView(view, R.id.id_good_address_layout, "field 'mProductAddressLl'");
		// ButterKnife's debouncing listener drops a second click that arrives right after the
		// first, so a double tap runs the activity method only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickAddressLayout();
			}
		});
		view = finder.findRequiredView(source, R.id.id_good_address, "field 'mProductAddressTv'");
		target.mProductAddressTv = finder.castView(view, R.id.id_good_address, "field 'mProductAddressTv'");
		view = finder.findRequiredView(source, R.id.id_product_info_pb, "field 'mProgressBar'");
		target.mProgressBar = finder.castView(view, R.id.id_product_info_pb, "field 'mProgressBar'");
		view = finder.findRequiredView(source, R.id.id_good_purchase_tv, "field 'mPurchaseGoodTv' and method 'onClickPurchareBtn'");
		target.mPurchaseGoodTv = finder.castView(view, R.id.id_good_purchase_tv, "field 'mPurchaseGoodTv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickPurchareBtn();
			}
		});
		// The back button gets only a click listener and no field, which is why unbind() has
		// nothing to clear for it.
		view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickFinish();
			}
		});
	}

    /**
     * Only the twelve fields are nulled. Listeners already set on the views are not removed.
     */
    @Override
	public void unbind(T target) {
		target.mBarTitle = null;
		target.mBannerImgIv = null;
		target.mProductNameTv = null;
		target.mProductCountTv = null;
		target.mProductExchangeCountTv = null;
		target.mUnitPriceTv = null;
		target.mProductDesTv = null;
		target.mProductUseInfoTv = null;
		target.mProductAddressLl = null;
		target.mProductAddressTv = null;
		target.mProgressBar = null;
		target.mPurchaseGoodTv = null;
	}

}
