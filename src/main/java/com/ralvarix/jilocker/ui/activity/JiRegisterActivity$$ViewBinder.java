/*
 * Connects JiRegisterActivity's layout to its fields and click handlers for ButterKnife. bind
 * finds each view by resource id through the Finder, casts it to the field's type and stores it on
 * the target. Views that have handlers also get a DebouncingOnClickListener that calls the
 * matching activity method. unbind only sets the fields back to null. Each lookup carries a
 * description naming the field and method, so a missing or wrongly typed view fails with a
 * readable message. bind needs the content view to be set first, because every lookup is required.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

/**
 * <p>
 * DESCRIPTION: JiRegisterActivity绑定 </p>
 */
public class JiRegisterActivity$$ViewBinder<T extends JiRegisterActivity> implements
        ButterKnife.ViewBinder<T> {

    /**
     * Every view is fetched with findRequiredView, so a layout without one of these ids fails here
     * instead of leaving a null field. castView then checks that the view fits the field's type.
     * One local view variable is reused for all lookups. Each listener is attached to the view
     * just found, before the variable is overwritten by the next lookup.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.register_title_tv, "field 'mTitleTv'");
        target.mTitleTv = (TextView) finder.castView(view, R.id.register_title_tv, "field 'mTitleTv'");
        
        view = (View) finder.findRequiredView(source, R.id.register_one_et, "field 'mInputLineOneEt'");
        target.mInputLineOneEt = (EditText) finder.castView(view, R.id.register_one_et, "field 'mInputLineOneEt'");
        
        view = (View) finder.findRequiredView(source, R.id.register_two_et, "field 'mInputLineTwoEt'");
        target.mInputLineTwoEt = (EditText) finder.castView(view, R.id.register_two_et, "field 'mInputLineTwoEt'");
        
        view = (View) finder.findRequiredView(source, R.id.register_three_et,
                "field 'mInputLineThreeEt'");
        target.mInputLineThreeEt = (EditText) finder.castView(view, R.id.register_three_et,
                "field 'mInputLineThreeEt'");
        
        view = (View) finder
                .findRequiredView(source,
                        R.id.register_getcode_sms_btn,
                        "field 'mGetCodeBtn' and method 'onClickSmsCode'");
        target.mGetCodeBtn = (Button) finder.castView(view, R.id.register_getcode_sms_btn,
                "field 'mGetCodeBtn'");
        // The debouncing listener drops repeated clicks that arrive in quick succession, so a
        // double tap calls onClickSmsCode once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSmsCode();
            }
        });
        
        view = (View) finder
                .findRequiredView(source,
                        R.id.register_getcode_sound_btn,
                        "field 'mGetVoiceBtn' and method 'onClickVoiceCode'");
        target.mGetVoiceBtn = (Button) finder.castView(view, R.id.register_getcode_sound_btn,
                "field 'mGetVoiceBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickVoiceCode();
            }
        });
        
        view = (View) finder.findRequiredView(source, R.id.register_ok_btn,
                "field 'mOKBtn' and method 'onClickOk'");
        target.mOKBtn = (Button) finder.castView(view, R.id.register_ok_btn, "field 'mOKBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });
        
        // The two layouts and the check box are bound as fields only, with no listener, because
        // the activity just reads or toggles them.
        view = (View) finder.findRequiredView(source, R.id.register_protocol_ll,
                "field 'mProtocolLl'");
        target.mProtocolLl = (LinearLayout) finder.castView(view, R.id.register_protocol_ll,
                "field 'mProtocolLl'");
        
        view = (View) finder.findRequiredView(source, R.id.register_yzm_ll,
                "field 'mAuthCodeLl'");
        target.mAuthCodeLl = (LinearLayout) finder.castView(view, R.id.register_yzm_ll,
                "field 'mAuthCodeLl'");
        
        view = (View) finder.findRequiredView(source, R.id.register_protocol_cb,
                "field 'mProtocolCb'");
        target.mProtocolCb = (CheckBox) finder.castView(view, R.id.register_protocol_cb,
                "field 'mProtocolCb'");
        
        view = (View) finder
                .findRequiredView(source,
                        R.id.register_protocol_tv,
                        "field 'mProtocolLinkTv' and method 'onClickprotocol'");
        target.mProtocolLinkTv = (TextView) finder.castView(view, R.id.register_protocol_tv,
                "field 'mProtocolLinkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickprotocol();
            }
        });
        
        view = (View) finder.findRequiredView(source, R.id.register_tell_tv, "field 'mTellTv'");
        target.mTellTv = (TextView) finder.castView(view, R.id.register_tell_tv, "field 'mTellTv'");
        
        view = (View) finder.findRequiredView(source, R.id.regist_login_tv,
                "field 'mLogin' and method 'onClickLogin'");
        target.mLogin = (TextView) finder.castView(view, R.id.regist_login_tv, "field 'mLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLogin();
            }
        });
        
        view = (View) finder.findRequiredView(source, R.id.register_eye_iv,
                "field 'mRegisterEyeIv' and method 'onClickEye'");
        target.mRegisterEyeIv = (ImageView) finder.castView(view, R.id.register_eye_iv,
                "field 'mRegisterEyeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEye();
            }
        });
        
        // The back button is bound for its click only, and no field holds it, so unbind has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
            }
        });
    }
    
    /**
     * Only the field references are cleared here. The click listeners set in bind stay on the
     * views and still refer to the target.
     */
    @Override
    public void unbind(T target) {
        target.mTitleTv = null;
        target.mInputLineOneEt = null;
        target.mInputLineTwoEt = null;
        target.mInputLineThreeEt = null;
        target.mGetCodeBtn = null;
        target.mGetVoiceBtn = null;
        target.mOKBtn = null;
        target.mProtocolLl = null;
        target.mAuthCodeLl = null;
        target.mProtocolCb = null;
        target.mProtocolLinkTv = null;
        target.mTellTv = null;
        target.mLogin = null;
        target.mRegisterEyeIv = null;
        
    }
}
