/*
 * Connects the address screen's views to the activity's fields and handlers. bind looks up four
 * views in the inflated layout: the title text, the add button, the list and the back button. It
 * stores the first three in the activity's fields and routes button clicks, row taps and row long
 * presses to the activity's methods. unbind clears only those three fields; the listeners stay on
 * the views.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

// Generated code from Butter Knife. Do not modify!
public class JiAddressActivity$$ViewBinder<T extends com.ralvarix.jilocker.ui.activity.JiAddressActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so bind must run after the layout is set; the description string
   * names the field or method that wanted the view if it is absent.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
    // One view feeds both the field and the click handler, so it is cast for the field and then
    // given a listener.
    view = finder.findRequiredView(source, R.id.title_setting_ib, "field 'mAddAddressIb' and method 'onClickAddAddress'");
    target.mAddAddressIb = finder.castView(view, R.id.title_setting_ib, "field 'mAddAddressIb'");
    // Butter Knife's debouncing listener drops rapid repeat clicks, so a double tap starts the
    // detail screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.address_lv, "field 'mListView', method 'onListItemClick', and method 'onListLongItemClick'");
    target.mListView = finder.castView(view, R.id.address_lv, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is forwarded, so the activity must index its own list to find the
          // tapped address.
          target.onListItemClick(p2);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The activity's return value decides whether the long press is consumed; when it is
          // true, Android does not also deliver an item click.
          return target.onListLongItemClick(p2);
        }
      });
    // The back button is needed only for its handler, so no field is assigned.
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mAddAddressIb = null;
    target.mListView = null;
  }
}
