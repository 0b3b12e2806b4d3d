/*
 * Connects the picture-gallery screen's grid, folder-chooser label and title to the activity's
 * fields, and routes taps on the chooser, the confirm label and the back button to the activity's
 * three click methods. bind resolves each id under the source and fails with the quoted
 * description if a view is missing or has the wrong type; unbind nulls only the three fields, so
 * the listeners stay attached to their views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiPicGalleryActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiPicGalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.piclist_gridview, "field 'mGridView'");
    target.mGridView = (GridView) finder.castView(view, R.id.piclist_gridview, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.piclist_choose_dir_tv, "field 'mPopTv' and method 'onClickChoose'");
    target.mPopTv = (TextView) finder.castView(view, R.id.piclist_choose_dir_tv, "field 'mPopTv'");
    // The chooser view is both a field and a click target, so the listener goes on the same view
    // just cast into mPopTv.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClickChoose();
      }
    });
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.piclist_total_ok_tv, "method 'onClickOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClickOk();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mGridView = null;
    target.mPopTv = null;
    target.mTitle = null;
  }
}
