/*
 * Wires the address screen: bind stores the title text and list views found by id in the
 * activity's fields and routes back-button clicks to onClickBack. unbind clears the two fields
 * again. A missing id makes findRequiredView fail with the quoted name in its message.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiSetZoomActivity$$ViewBinder<T extends JiSetZoomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.set_zoom_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.set_zoom_lv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
  }

  /**
   * Only the view fields are cleared; the back listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mListView = null;
  }
}
