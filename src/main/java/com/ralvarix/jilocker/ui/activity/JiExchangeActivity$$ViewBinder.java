/*
 * Binds the exchange screen's views into a JiExchangeActivity. bind finds each required view by id
 * and casts it into the matching field. It also attaches debounced click listeners that call the
 * target's handlers for checkout, the two jump buttons and the back button. unbind nulls every
 * bound field, while the listeners stay on their views. bind has to run before the activity
 * touches any of these fields.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiExchangeActivity$$ViewBinder<T extends JiExchangeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.exchange_type_iv, "field 'mTypeIv'");
    target.mTypeIv = finder.castView(view, R.id.exchange_type_iv, "field 'mTypeIv'");
    // The view with id exchange_type_tv goes into mPriceTv, and the next pair puts
    // exchange_price_tv into mTypeTv. The activity's @Bind annotations cross the same way, so the
    // two stay consistent, and the price text ends up in the view with the type id.
    view = finder.findRequiredView(source, R.id.exchange_type_tv, "field 'mPriceTv'");
    target.mPriceTv = finder.castView(view, R.id.exchange_type_tv, "field 'mPriceTv'");
    view = finder.findRequiredView(source, R.id.exchange_price_tv, "field 'mTypeTv'");
    target.mTypeTv = finder.castView(view, R.id.exchange_price_tv, "field 'mTypeTv'");
    view = finder.findRequiredView(source, R.id.exchange_balance_tv, "field 'mHasMoneyTv'");
    target.mHasMoneyTv = finder.castView(view, R.id.exchange_balance_tv, "field 'mHasMoneyTv'");
    view = finder.findRequiredView(source, R.id.exchange_input_line1_et, "field 'mInputLine1Et'");
    target.mInputLine1Et = finder.castView(view, R.id.exchange_input_line1_et, "field 'mInputLine1Et'");
    view = finder.findRequiredView(source, R.id.exchange_input_line2_et, "field 'mInputLine2Et'");
    target.mInputLine2Et = finder.castView(view, R.id.exchange_input_line2_et, "field 'mInputLine2Et'");
    // One lookup serves both the field and the click listener. The description names both, so a
    // missing view reports each of them.
    view = finder.findRequiredView(source, R.id.exchange_checkout_btn, "field 'mCheckoutBtn' and method 'onClickCheckOut'");
    target.mCheckoutBtn = finder.castView(view, R.id.exchange_checkout_btn, "field 'mCheckoutBtn'");
    // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it, so
    // a quick double tap reaches onClickCheckOut once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickCheckOut();
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_gointo_ll, "field 'mGoIntoLl'");
    target.mGoIntoLl = finder.castView(view, R.id.exchange_gointo_ll, "field 'mGoIntoLl'");
    view = finder.findRequiredView(source, R.id.exchange_input_ll, "field 'mInputLl'");
    target.mInputLl = finder.castView(view, R.id.exchange_input_ll, "field 'mInputLl'");
    view = finder.findRequiredView(source, R.id.exchange_unexchange_ll, "field 'mUnExchangeLl'");
    target.mUnExchangeLl = finder.castView(view, R.id.exchange_unexchange_ll, "field 'mUnExchangeLl'");
    // The two jump buttons and the back button are found only for their clicks and get no field,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.exchange_jump_right_btn, "method 'onClickInviteFriendEarn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickInviteFriendEarn();
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_jump_left_btn, "method 'onClickGetTaskEarn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickGetTaskEarn();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickFinish();
      }
    });
  }

  /**
   * Clears the eleven fields set in bind; each listener stays attached to its view.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mTypeIv = null;
    target.mPriceTv = null;
    target.mTypeTv = null;
    target.mHasMoneyTv = null;
    target.mInputLine1Et = null;
    target.mInputLine2Et = null;
    target.mCheckoutBtn = null;
    target.mGoIntoLl = null;
    target.mInputLl = null;
    target.mUnExchangeLl = null;
  }
}
