/*
 * Wires the upload-picture screen's views and handlers into an activity through ButterKnife's
 * finder. bind looks up each required view by id, casts it into the matching field and attaches
 * listeners that call the activity's methods. unbind nulls those same fields. bind needs the
 * layout already set so the ids resolve. The back button gets only a listener, so unbind has
 * nothing of its own to clear for it.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiUploadPicActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiUploadPicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.uppic_tell_tv, "field 'mNoticeTv'");
    target.mNoticeTv = finder.castView(view, R.id.uppic_tell_tv, "field 'mNoticeTv'");
    view = finder.findRequiredView(source, R.id.uppic_ok_btn, "field 'mOkBtn' and method 'onClickOk'");
    target.mOkBtn = finder.castView(view, R.id.uppic_ok_btn, "field 'mOkBtn'");
    // The debouncing listener drops a second tap that lands before the first has been handled, so
    // a double tap calls onClickOk only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOk();
      }
    });
    view = finder.findRequiredView(source, R.id.uppic_show_gv, "field 'mGridView' and method 'onGridViewItemClick'");
    target.mGridView = finder.castView(view, R.id.uppic_show_gv, "field 'mGridView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 is forwarded; the clicked view and row id are dropped.
        target.onGridViewItemClick(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNoticeTv = null;
    target.mOkBtn = null;
    target.mGridView = null;
    target.mTitle = null;
  }
}
