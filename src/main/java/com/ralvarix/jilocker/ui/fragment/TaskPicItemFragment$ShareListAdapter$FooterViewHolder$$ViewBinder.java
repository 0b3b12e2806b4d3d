/*
 * Looks up the footer row's progress bar and hint text by id and stores them in the holder's
 * fields, and sets both back to null in unbind. The footer holder's constructor calls
 * ButterKnife.bind on the inflated footer view, so both fields are set before the adapter returns
 * the holder.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvarix.jilocker.R;

public class TaskPicItemFragment$ShareListAdapter$FooterViewHolder$$ViewBinder<T extends TaskPicItemFragment.ShareListAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.polltorefresh_footer_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.polltorefresh_footer_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.polltorefresh_footer_hint_textview, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.polltorefresh_footer_hint_textview, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mTextView = null;
  }
}
