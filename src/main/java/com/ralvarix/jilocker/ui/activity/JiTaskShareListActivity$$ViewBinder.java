/*
 * Wires JiTaskShareListActivity to its layout. bind looks up each view id through the finder,
 * casts it into the activity field of the matching type and attaches listeners that forward clicks
 * to the activity's handler methods, while unbind drops the field references again. Because every
 * lookup goes through findRequiredView, bind has to run once the activity's layout is in place,
 * which onCreate ensures by calling ButterKnife.bind after setContentView.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiCanSlideViewPager;
import com.ralvarix.jilocker.ui.view.JiStickyNavLayout;

@SuppressWarnings("unchecked")
public class JiTaskShareListActivity$$ViewBinder<T extends JiTaskShareListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.taskshare_switch_vp, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.taskshare_switch_vp, "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.total_transmit_profile, "field 'mTotalTransProfile'");
        target.mTotalTransProfile = finder.castView(view, R.id.total_transmit_profile, "field 'mTotalTransProfile'");
        view = (View) finder.findRequiredView(source, R.id.total_scan_profile, "field 'mTotalScanProfile'");
        target.mTotalScanProfile = finder.castView(view, R.id.total_scan_profile, "field 'mTotalScanProfile'");
        view = (View) finder.findRequiredView(source, R.id.total_scan_count, "field 'mTotalScanCount'");
        target.mTotalScanCount = finder.castView(view, R.id.total_scan_count, "field 'mTotalScanCount'");
        // This view gets both a field and a listener, so the lookup description names both. The
        // cast goes to AdapterView because item clicks need setOnItemClickListener. Item clicks
        // are not debounced, and only the tapped position reaches onGridViewItemClick; parent,
        // view and id are dropped.
        view = (View) finder.findRequiredView(source, R.id.share_task_title_gv, "field 'mGridView' and method 'onGridViewItemClick'");
        target.mGridView = finder.castView(view, R.id.share_task_title_gv, "field 'mGridView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                target.onGridViewItemClick(position);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.share_task_event_text_tv, "field 'mEventTv'");
        target.mEventTv = finder.castView(view, R.id.share_task_event_text_tv, "field 'mEventTv'");
        view = (View) finder.findRequiredView(source, R.id.share_task_back_gridview_iv, "field 'mGridViewBackIv' and method 'onGridViewBackClick'");
        target.mGridViewBackIv = finder.castView(view, R.id.share_task_back_gridview_iv, "field 'mGridViewBackIv'");
        // ButterKnife's debouncing listener drops a repeat click that arrives before its posted
        // re-enable runs, so a fast double tap calls onGridViewBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.onGridViewBackClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.id_stickynavlayout_to_top, "field 'mToTopView'");
        target.mToTopView = finder.castView(view, R.id.id_stickynavlayout_to_top, "field 'mToTopView'");
        view = (View) finder.findRequiredView(source, R.id.id_sticky_nav_layout, "field 'mStickyNavLayout'");
        target.mStickyNavLayout = finder.castView(view, R.id.id_sticky_nav_layout, "field 'mStickyNavLayout'");
        view = (View) finder.findRequiredView(source, R.id.share_task_item_no_iv, "field 'mReminderIv'");
        target.mReminderIv = finder.castView(view, R.id.share_task_item_no_iv, "field 'mReminderIv'");
        view = (View) finder.findRequiredView(source, R.id.share_task_event_ll, "field 'mEventLl' and method 'onEventClick'");
        target.mEventLl = finder.castView(view, R.id.share_task_event_ll, "field 'mEventLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.onEventClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.share_task_event_view, "field 'mEventSmallLine'");
        // The field is declared as a plain View, so no cast is needed.
        target.mEventSmallLine = view;
        // The two title views are looked up only to attach click handlers. They have no fields,
        // which is why unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.onClickBack();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title_text_tv, "method 'onClickSecret'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.onClickSecret();
            }
        });
    }

    /**
     * Only the thirteen field references are cleared; the click listeners stay on the views and
     * still hold the target.
     */
    @Override
    public void unbind(T target) {
        target.mViewPager = null;
        target.mTitle = null;
        target.mTotalTransProfile = null;
        target.mTotalScanProfile = null;
        target.mTotalScanCount = null;
        target.mGridView = null;
        target.mEventTv = null;
        target.mGridViewBackIv = null;
        target.mToTopView = null;
        target.mStickyNavLayout = null;
        target.mReminderIv = null;
        target.mEventLl = null;
        target.mEventSmallLine = null;
    }
}
