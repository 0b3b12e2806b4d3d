/*
 * Connects the profile screen's layout to a JiMyProfilesActivity instance. bind looks up each
 * required view by resource id in source and casts it into the matching target field. For the
 * tappable rows it also attaches a DebouncingOnClickListener that forwards the tap to the target's
 * handler method. unbind sets to null the fifteen fields that bind assigned, so the activity keeps
 * no view references after unbinding.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiSettingItemView;

/**
 * The type parameter is bounded by JiMyProfilesActivity, so a subclass instance can be bound with
 * the same code and its inherited fields are filled.
 */
public class JiMyProfilesActivity$$ViewBinder<T extends JiMyProfilesActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Must run after the activity's layout is set, because every lookup here is a required one and
     * fails if its id is not in source.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each findRequiredView result replaces the previous
        // one before it is cast and wired.
        View view;
        // The description string names both the field and the click method so that a missing id
        // produces an error saying which binding failed.
        view = finder.findRequiredView(source, R.id.detail_setname_rl, "field 'mSetNameSv' and method 'dialogSetName'");
        target.mSetNameSv = finder.castView(view, R.id.detail_setname_rl, "field 'mSetNameSv'");
        // The debouncing listener ignores a second tap that arrives before the first one has been
        // processed, so a quick double tap does not open the name dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is final so the anonymous listener can capture it; the click runs the
                // activity's package-private handler directly.
                target.dialogSetName();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setaddress_rl, "field 'mSetAddressSv' and method 'onClickSetAddress'");
        target.mSetAddressSv = finder.castView(view, R.id.detail_setaddress_rl, "field 'mSetAddressSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetAddress();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setphone_rl, "field 'mSetPhoneSv' and method 'onClickSetPhone'");
        target.mSetPhoneSv = finder.castView(view, R.id.detail_setphone_rl, "field 'mSetPhoneSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetPhone();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setsex_rl, "field 'mSetSexSv' and method 'outADialogSetSex'");
        target.mSetSexSv = finder.castView(view, R.id.detail_setsex_rl, "field 'mSetSexSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.outADialogSetSex();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_weixin_rl, "field 'mSetWeixinSv' and method 'outDialogSetWeixin'");
        target.mSetWeixinSv = finder.castView(view, R.id.detail_weixin_rl, "field 'mSetWeixinSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.outDialogSetWeixin();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setbirthday_rl, "field 'mSetBirthdaySv' and method 'outDialogSetBirthday'");
        target.mSetBirthdaySv = finder.castView(view, R.id.detail_setbirthday_rl, "field 'mSetBirthdaySv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.outDialogSetBirthday();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setinterest_rl, "field 'mSetInterestSv' and method 'onClickSetInterest'");
        target.mSetInterestSv = finder.castView(view, R.id.detail_setinterest_rl, "field 'mSetInterestSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetInterest();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_setwork_rl, "field 'mSetWorkSv' and method 'onClickSetWork'");
        target.mSetWorkSv = finder.castView(view, R.id.detail_setwork_rl, "field 'mSetWorkSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetWork();
            }
        });
        view = finder.findRequiredView(source, R.id.detail_modefy_code_rl, "field 'mModefyCodeSv' and method 'onClickModefyCode'");
        target.mModefyCodeSv = finder.castView(view, R.id.detail_modefy_code_rl, "field 'mModefyCodeSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickModefyCode();
            }
        });
        // The row stored as mUnbandSv forwards to onClickBand, which opens the bind-device screen
        // for a result rather than a plain start.
        view = finder.findRequiredView(source, R.id.detail_jie_bangding_rl, "field 'mUnbandSv' and method 'onClickBand'");
        target.mUnbandSv = finder.castView(view, R.id.detail_jie_bangding_rl, "field 'mUnbandSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBand();
            }
        });
        // The exit row's handler only opens a confirmation dialog; logging out happens inside that
        // dialog.
        view = finder.findRequiredView(source, R.id.detail_exit_rl, "field 'mExitSv' and method 'exitDialog'");
        target.mExitSv = finder.castView(view, R.id.detail_exit_rl, "field 'mExitSv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exitDialog();
            }
        });
        // The next four lookups bind display-only views, with no click handler, which the activity
        // updates when the avatar or title changes.
        view = finder.findRequiredView(source, R.id.detail_seticon_iv, "field 'mIconIv'");
        target.mIconIv = finder.castView(view, R.id.detail_seticon_iv, "field 'mIconIv'");
        view = finder.findRequiredView(source, R.id.detail_seticon_tv, "field 'mIconRewardTv'");
        target.mIconRewardTv = finder.castView(view, R.id.detail_seticon_tv, "field 'mIconRewardTv'");
        view = finder.findRequiredView(source, R.id.detail_point_icon, "field 'mPointIconIv'");
        target.mPointIconIv = finder.castView(view, R.id.detail_point_icon, "field 'mPointIconIv'");
        view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
        // The back button is bound only for its click method and gets no field, so unbind has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        // The avatar row container is also method-only; the avatar image itself is mIconIv, bound
        // above without a listener.
        view = finder.findRequiredView(source, R.id.detail_seticon_rl, "method 'dialogSetIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialogSetIcon();
            }
        });
    }

    /**
     * Clears every field bind assigned; the listeners stay attached to the views but no longer
     * matter once the views are released with the activity.
     */
    @Override
    public void unbind(T target) {
        target.mSetNameSv = null;
        target.mSetAddressSv = null;
        target.mSetPhoneSv = null;
        target.mSetSexSv = null;
        target.mSetWeixinSv = null;
        target.mSetBirthdaySv = null;
        target.mSetInterestSv = null;
        target.mSetWorkSv = null;
        target.mModefyCodeSv = null;
        target.mUnbandSv = null;
        target.mExitSv = null;
        target.mIconIv = null;
        target.mIconRewardTv = null;
        target.mPointIconIv = null;
        target.mTitle = null;
    }
}
