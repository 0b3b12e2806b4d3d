/*
 * A spinner progress dialog that only shows or dismisses while its owning activity is not
 * finishing. The context must be an Activity, because each of those calls casts it, so any other
 * context throws ClassCastException.
 */
package com.ralvarix.jilocker.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ralvarix.jilocker.R;

public class JiLoadingDialog extends ProgressDialog {

    private static final String TAG = JiLoadingDialog.class.getSimpleName();

    private Context mContext;

    public JiLoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    public JiLoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The no-argument form shows the global wait message and cannot be cancelled by back or by an
     * outside touch; the other form lets the caller set the message and whether both kinds of
     * cancel apply.
     */
    public void showDialog() {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            setMessage(mContext.getString(R.string.global_wait));
            setIndeterminate(true);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            show();
        }
    }

    public void showDialog(CharSequence message, boolean indeterminate, boolean cancelable) {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            setMessage(message);
            setIndeterminate(indeterminate);
            setCancelable(cancelable);
            setCanceledOnTouchOutside(cancelable);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    /**
     * Skipped once the activity is finishing, so a late dismiss does nothing.
     */
    @Override
    public void dismiss() {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            super.dismiss();
        }
    }

}
