/*
 * Animates the shown text through a ValueAnimator from 0 to the given amount over one second,
 * slowing towards the end, and each frame writes the formatted value. A new call cancels the
 * running animation, and detaching from the window ends it.
 */
package com.ralvarix.jilocker.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows an amount counting up from zero to its value, with two decimals.
 */
public class JiRiseTextView extends TextView {

    private static final long DURATION = 1000L;

    /**
     * Always two decimals with a leading zero: 3.5 shows as "3.50" and 0.456 rounds to "0.46".
     */
    private final DecimalFormat mFormat = new DecimalFormat("0.00");
    private ValueAnimator mAnimator;

    public JiRiseTextView(Context context) {
        super(context);
    }

    public JiRiseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNumberAnim(final float number) {
        if (mAnimator != null) {
            // Cancelling also runs the old end listener, which writes the old amount just before
            // the new count starts.
            mAnimator.cancel();
        }
        // A negative amount counts down from 0.
        mAnimator = ValueAnimator.ofFloat(0f, number);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(mFormat.format((Float) animation.getAnimatedValue()));
            }
        });
        // The last frame may stop short of the value, so the end always writes it exactly.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(mFormat.format(number));
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending (not cancelling) leaves the final value shown.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }
}
