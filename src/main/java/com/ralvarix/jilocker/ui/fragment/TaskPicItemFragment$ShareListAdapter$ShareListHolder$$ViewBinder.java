/*
 * Fills the eight view fields of one list row holder from the row view, each looked up by id and
 * cast to the field's declared type, and nulls all eight in unbind. The holder's constructor binds
 * right after the adapter inflates fragment_task_list_item, so every id listed here must exist in
 * that layout or binding fails for that row. onBindViewHolder then writes the title, subtitle,
 * balance label, amount and logo through these fields.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvarix.jilocker.R;

public class TaskPicItemFragment$ShareListAdapter$ShareListHolder$$ViewBinder<T extends TaskPicItemFragment.ShareListAdapter.ShareListHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // mTitle takes the balance label id and mTitle2 takes the row title id, so the numbering of
    // the field names does not follow the layout's roles.
    view = finder.findRequiredView(source, R.id.task_doing_balance_text_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.task_doing_balance_text_tv, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.task_doing_icon_iv, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.task_doing_icon_iv, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.task_doing_title, "field 'mTitle2'");
    target.mTitle2 = finder.castView(view, R.id.task_doing_title, "field 'mTitle2'");
    view = finder.findRequiredView(source, R.id.task_doing_message, "field 'mMessage1'");
    target.mMessage1 = finder.castView(view, R.id.task_doing_message, "field 'mMessage1'");
    view = finder.findRequiredView(source, R.id.task_doing_message2, "field 'mMessage2'");
    target.mMessage2 = finder.castView(view, R.id.task_doing_message2, "field 'mMessage2'");
    view = finder.findRequiredView(source, R.id.task_doing_message3, "field 'mMessage3'");
    target.mMessage3 = finder.castView(view, R.id.task_doing_message3, "field 'mMessage3'");
    view = finder.findRequiredView(source, R.id.task_doing_balance_tv, "field 'mAllMoney'");
    target.mAllMoney = finder.castView(view, R.id.task_doing_balance_tv, "field 'mAllMoney'");
    view = finder.findRequiredView(source, R.id.task_item_data_ll, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.task_item_data_ll, "field 'mLayout'");
  }

  /**
   * Clears the same eight fields bind set, so an unbound holder keeps no view references.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mLogo = null;
    target.mTitle2 = null;
    target.mMessage1 = null;
    target.mMessage2 = null;
    target.mMessage3 = null;
    target.mAllMoney = null;
    target.mLayout = null;
  }
}
