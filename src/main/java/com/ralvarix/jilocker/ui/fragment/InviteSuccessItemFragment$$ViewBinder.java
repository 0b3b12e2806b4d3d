/*
 * Binds three views from the layout into the fragment's fields and sends taps on the reminder
 * image to onClickInviteSuccess; findRequiredView fails when an id is absent from the inflated
 * view, and unbind drops the references again.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;

public class InviteSuccessItemFragment$$ViewBinder<T extends InviteSuccessItemFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.invite_sucindir_getmoney_lv, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.invite_sucindir_getmoney_lv, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.invite_earn_money, "field 'mEarnMoney'");
        target.mEarnMoney = finder.castView(view, R.id.invite_earn_money, "field 'mEarnMoney'");
        view = finder.findRequiredView(source, R.id.invite_success_item_no_iv, "field 'mReminderIv' and method 'onClickInviteSuccess'");
        target.mReminderIv = finder.castView(view, R.id.invite_success_item_no_iv, "field 'mReminderIv'");
        // Butter Knife's debouncing listener ignores a tap arriving right after another, so a
        // double tap does not trigger two reloads or two finishes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onClickInviteSuccess();
            }
        });
    }

    /**
     * Clears the bound views so the fragment holds no references to a destroyed view hierarchy.
     */
    @Override public void unbind(T target) {
        target.mListView = null;
        target.mEarnMoney = null;
        target.mReminderIv = null;
    }
}
