/*
 * Connects the views of the task screen layout to the fields and click handlers of a TaskFragment.
 * bind finds each required view by id inside source through the finder, casts it to the field's
 * type and stores it on the target. For each of the twelve item views, though not the two text
 * views, it also attaches a debouncing click listener that forwards to the matching handler on the
 * target. unbind only clears the fourteen fields again. bind must run after the layout holding
 * these ids has been inflated.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;

/**
 * Generic over T so the same binder serves TaskFragment and any subclass; the fields and handlers
 * it writes and calls have no access modifier in TaskFragment, so this class has to sit in the
 * same package.
 */
public class TaskFragment$$ViewBinder<T extends TaskFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view; target is final because each anonymous listener below
   * captures it, so clicks keep reaching this fragment instance for as long as the views exist.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView never hands back null: if the layout lacks the id it fails with an error
    // quoting the description string, so an id renamed in the layout must be renamed here and in
    // the @Bind annotation too.
    view = finder.findRequiredView(source, R.id.task_done_today_tv, "field 'mTodayTv'");
    // castView checks the view's class and, on a mismatch, fails with a message built from the
    // same description rather than a bare ClassCastException.
    target.mTodayTv = (TextView) finder.castView(view, R.id.task_done_today_tv, "field 'mTodayTv'");
    view = finder.findRequiredView(source, R.id.task_done_lastmonth_tv, "field 'mLastMonthTv'");
    target.mLastMonthTv = (TextView) finder.castView(view, R.id.task_done_lastmonth_tv, "field 'mLastMonthTv'");
    // The description names both the field and the handler because this one view serves both; the
    // cast below reuses view, so the listener is set on the same object that is stored in
    // mTaskSignView.
    view = finder.findRequiredView(source, R.id.task_sign_view, "field 'mTaskSignView' and method 'onClickSign'");
    target.mTaskSignView = (JiCommonItemView) finder.castView(view, R.id.task_sign_view, "field 'mTaskSignView'");
    // DebouncingOnClickListener drops further clicks until it re-enables itself on the next
    // main-thread pass, so a quick double tap calls onClickSign once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSign();
      }
    });
    view = finder.findRequiredView(source, R.id.task_main_view, "field 'mTaskMainView' and method 'onClickMain'");
    target.mTaskMainView = (JiCommonItemView) finder.castView(view, R.id.task_main_view, "field 'mTaskMainView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMain();
      }
    });
    view = finder.findRequiredView(source, R.id.task_share_view, "field 'mTaskShareView' and method 'onClickShare'");
    target.mTaskShareView = (JiCommonItemView) finder.castView(view, R.id.task_share_view, "field 'mTaskShareView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = finder.findRequiredView(source, R.id.task_uploadpic_view, "field 'mTaskUploadPicView' and method 'onClickUploadpic'");
    target.mTaskUploadPicView = (JiCommonItemView) finder.castView(view, R.id.task_uploadpic_view, "field 'mTaskUploadPicView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickUploadpic();
      }
    });
    view = finder.findRequiredView(source, R.id.task_duomeng_view, "field 'mTaskDuomengView' and method 'onClickDuomengScore'");
    target.mTaskDuomengView = (JiCommonItemView) finder.castView(view, R.id.task_duomeng_view, "field 'mTaskDuomengView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDuomengScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_dianle_view, "field 'mTaskDianleView' and method 'onClickDianleScore'");
    target.mTaskDianleView = (JiCommonItemView) finder.castView(view, R.id.task_dianle_view, "field 'mTaskDianleView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDianleScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_youmi_view, "field 'mTaskYoumiView' and method 'onClickYoumiScore'");
    target.mTaskYoumiView = (JiCommonItemView) finder.castView(view, R.id.task_youmi_view, "field 'mTaskYoumiView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickYoumiScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_dianru_view, "field 'mTaskDianruView' and method 'onClickDianruScore'");
    target.mTaskDianruView = (JiCommonItemView) finder.castView(view, R.id.task_dianru_view, "field 'mTaskDianruView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDianruScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_beiduo_view, "field 'mTaskBeiduoView' and method 'onClickBeiduoScore'");
    target.mTaskBeiduoView = (JiCommonItemView) finder.castView(view, R.id.task_beiduo_view, "field 'mTaskBeiduoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBeiduoScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_datouniao_view, "field 'mTaskDatouniaoView' and method 'onClickDatouniaoScore'");
    target.mTaskDatouniaoView = (JiCommonItemView) finder.castView(view, R.id.task_datouniao_view, "field 'mTaskDatouniaoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDatouniaoScore();
      }
    });
    view = finder.findRequiredView(source, R.id.task_qidian_view, "field 'mTaskQidianView' and method 'onClickQidianScore'");
    target.mTaskQidianView = (JiCommonItemView) finder.castView(view, R.id.task_qidian_view, "field 'mTaskQidianView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickQidianScore();
      }
    });
    // The layout id here is task_share_guomeng_view while the field and handler use Guomeng; the
    // @Bind and @OnClick annotations in TaskFragment use the same id, so all three must change
    // together.
    view = finder.findRequiredView(source, R.id.task_share_guomeng_view, "field 'mTaskGuomengView' and method 'onClickGuomengScore'");
    target.mTaskGuomengView = (JiCommonItemView) finder.castView(view, R.id.task_share_guomeng_view, "field 'mTaskGuomengView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGuomengScore();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views and
   * still point at target.
   */
  @Override public void unbind(T target) {
    target.mTodayTv = null;
    target.mLastMonthTv = null;
    target.mTaskSignView = null;
    target.mTaskMainView = null;
    target.mTaskShareView = null;
    target.mTaskUploadPicView = null;
    target.mTaskDuomengView = null;
    target.mTaskDianleView = null;
    target.mTaskYoumiView = null;
    target.mTaskDianruView = null;
    target.mTaskBeiduoView = null;
    target.mTaskDatouniaoView = null;
    target.mTaskQidianView = null;
    target.mTaskGuomengView = null;
  }
}
