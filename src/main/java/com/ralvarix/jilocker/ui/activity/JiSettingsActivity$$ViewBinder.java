/*
 * Connects the settings screen's views to fields and click handlers on JiSettingsActivity. bind
 * looks up each view by resource id in source through the finder and casts it into the matching
 * field. For tappable rows, the same view also gets a DebouncingOnClickListener that calls the
 * activity's handler method. unbind only sets the fourteen view fields back to null, so the
 * activity stops holding those views. bind has to run after the layout is inflated, because every
 * lookup is a required one.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiSettingItemView;

public class JiSettingsActivity$$ViewBinder<T extends JiSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views; target is the activity whose fields and handler
   * methods get wired. Each block reuses the local view variable, so a view is assigned to its
   * field before its listener is attached.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout.
    // castView fails in the same way when the view is not assignable to the field type, so one id
    // serves both a field and a click method.
    view = finder.findRequiredView(source, R.id.my_newms_rl, "field 'mMyNewsSv' and method 'onClickNews'");
    target.mMyNewsSv = finder.castView(view, R.id.my_newms_rl, "field 'mMyNewsSv'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap does not run onClickNews twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNews();
      }
    });
    view = finder.findRequiredView(source, R.id.my_lockset_rl, "field 'mMyLockSetSv' and method 'onClickLockSet'");
    target.mMyLockSetSv = finder.castView(view, R.id.my_lockset_rl, "field 'mMyLockSetSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLockSet();
      }
    });
    view = finder.findRequiredView(source, R.id.my_change_rl, "field 'mMyChangeSv' and method 'onClickChange'");
    target.mMyChangeSv = finder.castView(view, R.id.my_change_rl, "field 'mMyChangeSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickChange();
      }
    });
    view = finder.findRequiredView(source, R.id.my_myload_rl, "field 'mMyLoadSv' and method 'onClickLoad'");
    target.mMyLoadSv = finder.castView(view, R.id.my_myload_rl, "field 'mMyLoadSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLoad();
      }
    });
    view = finder.findRequiredView(source, R.id.my_tell_friend_rl, "field 'mMyTellFriendSv' and method 'onClickShare'");
    target.mMyTellFriendSv = finder.castView(view, R.id.my_tell_friend_rl, "field 'mMyTellFriendSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = finder.findRequiredView(source, R.id.my_problem_rl, "field 'mMyProblemSv' and method 'onClickProblem'");
    target.mMyProblemSv = finder.castView(view, R.id.my_problem_rl, "field 'mMyProblemSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickProblem();
      }
    });
    view = finder.findRequiredView(source, R.id.my_say_rl, "field 'mSaySv' and method 'onClickSay'");
    target.mSaySv = finder.castView(view, R.id.my_say_rl, "field 'mSaySv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSay();
      }
    });
    view = finder.findRequiredView(source, R.id.my_check_rl, "field 'mMyCheckSv' and method 'onClickCheck'");
    target.mMyCheckSv = finder.castView(view, R.id.my_check_rl, "field 'mMyCheckSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCheck();
      }
    });
    view = finder.findRequiredView(source, R.id.my_about_rl, "field 'mMyAboutSv' and method 'onClickAbout'");
    target.mMyAboutSv = finder.castView(view, R.id.my_about_rl, "field 'mMyAboutSv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAbout();
      }
    });
    // These five views are bound as fields only and get no click listener; the activity fills them
    // with text and images.
    view = finder.findRequiredView(source, R.id.avatar_my_iv, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.avatar_my_iv, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.name_my_tv, "field 'mName'");
    target.mName = finder.castView(view, R.id.name_my_tv, "field 'mName'");
    view = finder.findRequiredView(source, R.id.code_my_tv, "field 'mCode'");
    target.mCode = finder.castView(view, R.id.code_my_tv, "field 'mCode'");
    view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.title_title_tv, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.my_profile_iv, "field 'mProfilePointIv'");
    target.mProfilePointIv = finder.castView(view, R.id.my_profile_iv, "field 'mProfilePointIv'");
    // The avatar row and the back button are looked up only to attach click handlers, so no field
    // holds them and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.my_avatar_rl, "method 'onClickAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to the views and still
   * point at the target.
   */
  @Override public void unbind(T target) {
    target.mMyNewsSv = null;
    target.mMyLockSetSv = null;
    target.mMyChangeSv = null;
    target.mMyLoadSv = null;
    target.mMyTellFriendSv = null;
    target.mMyProblemSv = null;
    target.mSaySv = null;
    target.mMyCheckSv = null;
    target.mMyAboutSv = null;
    target.mImage = null;
    target.mName = null;
    target.mCode = null;
    target.mTextTitle = null;
    target.mProfilePointIv = null;
  }
}
