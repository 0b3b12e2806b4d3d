/*
 * Connects an InviteFragment to its inflated layout. bind looks up eight TextViews by resource id
 * and stores them in the fragment's package-private fields, then attaches click listeners to five
 * more views that forward to the fragment's click methods. unbind clears the eight field
 * references again. The ids and field names here must match the @Bind and @OnClick annotations in
 * InviteFragment, because the fragment calls ButterKnife.bind on its root view and relies on these
 * fields being set before it writes any text.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class InviteFragment$$ViewBinder<T extends InviteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field or method
   * description when the id is absent from source. A layout missing any of these views therefore
   * stops binding at that point. castView then casts the found view to the field's declared
   * TextView type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invite_getallmoney_tv, "field 'mTotalMoneyTv'");
    target.mTotalMoneyTv = finder.castView(view, R.id.invite_getallmoney_tv, "field 'mTotalMoneyTv'");
    view = finder.findRequiredView(source, R.id.invite_friend_number_tv, "field 'mInviteFriendNumTv'");
    target.mInviteFriendNumTv = finder.castView(view, R.id.invite_friend_number_tv, "field 'mInviteFriendNumTv'");
    view = finder.findRequiredView(source, R.id.invite_get_friend_num_tv, "field 'mInviteSuccessFriendNumTv'");
    target.mInviteSuccessFriendNumTv = finder.castView(view, R.id.invite_get_friend_num_tv, "field 'mInviteSuccessFriendNumTv'");
    view = finder.findRequiredView(source, R.id.invite_get_money_invite_tv, "field 'mInviteSuccessMoneyTv'");
    target.mInviteSuccessMoneyTv = finder.castView(view, R.id.invite_get_money_invite_tv, "field 'mInviteSuccessMoneyTv'");
    view = finder.findRequiredView(source, R.id.invite_friend_number_wait_tv, "field 'mInviteWaitFriendNumTv'");
    target.mInviteWaitFriendNumTv = finder.castView(view, R.id.invite_friend_number_wait_tv, "field 'mInviteWaitFriendNumTv'");
    view = finder.findRequiredView(source, R.id.invite_get_money_invite_wait_tv, "field 'mInviteWaitMoneyTv'");
    target.mInviteWaitMoneyTv = finder.castView(view, R.id.invite_get_money_invite_wait_tv, "field 'mInviteWaitMoneyTv'");
    view = finder.findRequiredView(source, R.id.invite_invite_earn_get_tv, "field 'mInviteEarnGetTv'");
    target.mInviteEarnGetTv = finder.castView(view, R.id.invite_invite_earn_get_tv, "field 'mInviteEarnGetTv'");
    view = finder.findRequiredView(source, R.id.invite_invite_code_tv, "field 'mInviteCodeTv'");
    target.mInviteCodeTv = finder.castView(view, R.id.invite_invite_code_tv, "field 'mInviteCodeTv'");
    // Click targets are looked up but not stored in fields. The anonymous listener captures the
    // final target, which lets it reach the fragment's handler directly.
    view = finder.findRequiredView(source, R.id.invite_invite_tv, "method 'onClickInvite'");
    // DebouncingOnClickListener drops extra clicks that arrive before it re-enables itself. This
    // guards against one burst of taps firing the handler, such as the share-screen launch, more
    // than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInvite();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_invite_code_ll, "method 'onClickInviteCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInviteCode();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_invite_secret, "method 'onClickSeeSecret'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSeeSecret();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_invite_friend_num_ll, "method 'onClickInviteNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInviteNum();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_invite_earn_list_ll, "method 'onClickEarnList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickEarnList();
      }
    });
  }

  /**
   * Only the eight view fields are nulled here. The click listeners stay attached to their views
   * and keep a reference to target until those views are discarded.
   */
  @Override public void unbind(T target) {
    target.mTotalMoneyTv = null;
    target.mInviteFriendNumTv = null;
    target.mInviteSuccessFriendNumTv = null;
    target.mInviteSuccessMoneyTv = null;
    target.mInviteWaitFriendNumTv = null;
    target.mInviteWaitMoneyTv = null;
    target.mInviteEarnGetTv = null;
    target.mInviteCodeTv = null;
  }
}
