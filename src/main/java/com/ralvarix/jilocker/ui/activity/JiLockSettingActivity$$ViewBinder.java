/*
 * Connects the settings screen's layout views to fields on JiLockSettingActivity and routes their
 * clicks to its handler methods. bind looks up each view by id in source, casts it into the
 * matching field where there is one, and attaches either a debouncing click listener or, for the
 * grid, an item click listener. unbind clears the eight fields that bind set and leaves the views'
 * listeners in place.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiLockSettingActivity$$ViewBinder<T extends JiLockSettingActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails if the id is absent from source; the quoted text only names the field
     * or method for that error message.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
        // This one view is both stored in mSmallMiRl and given a click handler, so the lookup text
        // names both uses.
        view = finder.findRequiredView(source, R.id.advance_setmm_rl, "field 'mSmallMiRl' and method 'onClickLockSetMi'");
        target.mSmallMiRl = finder.castView(view, R.id.advance_setmm_rl, "field 'mSmallMiRl'");
        // The debouncing listener keeps a burst of rapid taps from running the handler several
        // times in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickLockSetMi();
          }
        });
        view = finder.findRequiredView(source, R.id.advance_small_line, "field 'mSmallLine'");
        // No cast is needed here because mSmallLine is declared as a plain View.
        target.mSmallLine = view;
        view = finder.findRequiredView(source, R.id.locksetting_wifi_iv, "field 'mWifiIv'");
        target.mWifiIv = finder.castView(view, R.id.locksetting_wifi_iv, "field 'mWifiIv'");
        view = finder.findRequiredView(source, R.id.locksetting_start_iv, "field 'mStartIv'");
        target.mStartIv = finder.castView(view, R.id.locksetting_start_iv, "field 'mStartIv'");
        view = finder.findRequiredView(source, R.id.locksetting_start_n_iv, "field 'mInformIv'");
        target.mInformIv = finder.castView(view, R.id.locksetting_start_n_iv, "field 'mInformIv'");
        view = finder.findRequiredView(source, R.id.advance_set_gv, "field 'mGridView' and method 'onItemClicked'");
        target.mGridView = finder.castView(view, R.id.advance_set_gv, "field 'mGridView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
            // Only the position is forwarded, and onItemClicked uses it directly as an index into
            // phoneUrls.
            target.onItemClicked(p2);
          }
        });
        view = finder.findRequiredView(source, R.id.advance_setmm_tv, "field 'mSmallMiTv'");
        target.mSmallMiTv = finder.castView(view, R.id.advance_setmm_tv, "field 'mSmallMiTv'");
        // This view only gets a click handler and has no field, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.title_back_ib, "method 'OnClickFinish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.OnClickFinish();
          }
        });
        view = finder.findRequiredView(source, R.id.locksetting_wifi_rl, "method 'OnClickLockSetWifi'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.OnClickLockSetWifi();
          }
        });
        view = finder.findRequiredView(source, R.id.locksetting_start_rl, "method 'onClickLockSetStart'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickLockSetStart();
          }
        });
        view = finder.findRequiredView(source, R.id.locksetting_start_n_rl, "method 'onClickLockSetEarn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickLockSetEarn();
          }
        });
        view = finder.findRequiredView(source, R.id.advance_set_rl, "method 'onClickLockSet360White'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickLockSet360White();
          }
        });
    }

    /**
     * Only the eight fields are set to null. The click listeners attached in bind are not removed.
     */
    @Override public void unbind(T target) {
        target.mTitle = null;
        target.mSmallMiRl = null;
        target.mSmallLine = null;
        target.mWifiIv = null;
        target.mStartIv = null;
        target.mInformIv = null;
        target.mGridView = null;
        target.mSmallMiTv = null;
    }
  }
