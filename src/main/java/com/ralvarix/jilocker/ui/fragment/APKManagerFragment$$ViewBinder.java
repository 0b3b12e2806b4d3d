/*
 * Binds the APK manager fragment's views once its layout is inflated. It finds the list and the
 * confirm button by id, stores the list in the fragment, and routes row taps and debounced button
 * clicks to the fragment's handlers. bind must run before those fields are used, and unbind only
 * clears the list field.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class APKManagerFragment$$ViewBinder<T extends APKManagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.apk_manager_lv, "field 'mListView' and method 'onClickItem'");
    target.mListView = finder.castView(view, R.id.apk_manager_lv, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the tapped position is passed on; the view and row id are dropped.
          target.onClickItem(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.apk_manager_ok, "method 'onClickClean'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickClean();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
