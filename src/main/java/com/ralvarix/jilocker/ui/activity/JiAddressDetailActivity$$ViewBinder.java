/*
 * Connects the address-detail screen's views to its activity. bind looks up each required view by
 * id in the source and casts it into the matching field of the target. It also attaches debounced
 * click listeners that forward taps on the region label, back button and confirm button to
 * onClickSetZoom, onClickBack and commitUpData. unbind clears the six view fields again, but the
 * listeners stay attached to the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiAddressDetailActivity$$ViewBinder<T extends JiAddressDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description goes into the error the finder raises when the id is missing, so each
    // description names the field or method that needed the view.
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.add_detail_name_et, "field 'mNameEt'");
    target.mNameEt = finder.castView(view, R.id.add_detail_name_et, "field 'mNameEt'");
    view = finder.findRequiredView(source, R.id.add_detail_phonenum_et, "field 'mPhoneNumEt'");
    target.mPhoneNumEt = finder.castView(view, R.id.add_detail_phonenum_et, "field 'mPhoneNumEt'");
    view = finder.findRequiredView(source, R.id.add_detail_addressnum_et, "field 'mAddressNumEt'");
    target.mAddressNumEt = finder.castView(view, R.id.add_detail_addressnum_et, "field 'mAddressNumEt'");
    // This view is both stored in mZoomEt and wired for clicks, so its lookup description names
    // both the field and the method.
    view = finder.findRequiredView(source, R.id.add_detail_zoom_tv, "field 'mZoomEt' and method 'onClickSetZoom'");
    target.mZoomEt = finder.castView(view, R.id.add_detail_zoom_tv, "field 'mZoomEt'");
    // Debouncing drops taps arriving in quick succession, so a double tap opens the region picker
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSetZoom();
      }
    });
    view = finder.findRequiredView(source, R.id.address_detailaddr_et, "field 'mDetailAddressEt'");
    target.mDetailAddressEt = finder.castView(view, R.id.address_detailaddr_et, "field 'mDetailAddressEt'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.address_detail_ok, "method 'commitUpData'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.commitUpData();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mNameEt = null;
    target.mPhoneNumEt = null;
    target.mAddressNumEt = null;
    target.mZoomEt = null;
    target.mDetailAddressEt = null;
  }
}
