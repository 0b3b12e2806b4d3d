/*
 * A full-screen guide overlay that plays in steps on tap. Tapping the first image slides it one
 * screen width left, then fades and grows the second image in. Tapping the second image slides it
 * one screen height up, then either grows in the register panel or closes the guide, depending on
 * JiConfig's profiles state. Skip and cancel shrink and fade the whole overlay before closing it,
 * and register closes it and replaces the host activity with the register screen. Each tap logs an
 * analytics event, and closing records the guide state in JiConfig.
 */
package com.ralvarix.jilocker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

public class JiLockerGuideView extends RelativeLayout implements View.OnClickListener {

    private ImageView mGuide1;
    private ImageView mGuide2;
    private RelativeLayout mGuide3;

    /**
     * Length in milliseconds of every guide animation.
     */
    private long DURATION = 500;

    private Context mContext;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Does not inflate or store the context, so initView never runs and there are no views to
     * click; layout inflation uses the two-argument constructor.
     */
    public JiLockerGuideView(Context context) {
        super(context, null);
    }

    public JiLockerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.locker_guide_layout, this);
        initView();
        getScreenSize();
    }

    private void initView() {
        mGuide1 = (ImageView) findViewById(R.id.locker_guide1);
        mGuide2 = (ImageView) findViewById(R.id.locker_guide2);
        mGuide3 = (RelativeLayout) findViewById(R.id.locker_guide3);
        TextView mGuideSkip = (TextView) findViewById(R.id.locker_guide_btn_skip);
        ImageView mGuideRegister = (ImageView) findViewById(R.id.locker_guide_register);
        ImageView mGuideCancel = (ImageView) findViewById(R.id.locker_guide_cancel);
        mGuide1.setOnClickListener(this);
        mGuide2.setOnClickListener(this);
        mGuideSkip.setOnClickListener(this);
        mGuideRegister.setOnClickListener(this);
        mGuideCancel.setOnClickListener(this);
        // The second image and the register panel start fully transparent and stay that way until
        // initShowAnimation runs on them.
        ViewHelper.setAlpha(mGuide2, 0);
        ViewHelper.setAlpha(mGuide3, 0);
    }

    /**
     * Screen size in pixels, used as the slide distances so that a guide image leaves the screen
     * entirely.
     */
    private void getScreenSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locker_guide1: {
                MobclickAgent.onEvent(mContext, "locker_guide1");
                ObjectAnimator guide1Animator = initTranslationXAnimation(mGuide1);
                guide1Animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnimatorSet guide2Animator = initShowAnimation(mGuide2);
                        guide2Animator.start();
                    }
                });
                guide1Animator.start();
            }
                break;
            case R.id.locker_guide2: {
                MobclickAgent.onEvent(mContext, "locker_guide2");
                ObjectAnimator guide3Animator = initTranslationYAnimation(mGuide2);
                guide3Animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A profiles state of 0 shows the register panel, which is made clickable
                        // first; any other value ends the guide at once.
                        if (JiConfig.getProfilesState() == 0) {
                            mGuide3.setClickable(true);
                            AnimatorSet guideRegisterAnimator = initShowAnimation(mGuide3);
                            guideRegisterAnimator.start();
                        } else {
                            closeLockerGuide();
                        }
                    }
                });
                guide3Animator.start();
            }
                break;

            case R.id.locker_guide_cancel:
            case R.id.locker_guide_btn_skip: {
                MobclickAgent.onEvent(mContext, "locker_guide_cancel");
                // Animates the whole overlay rather than one image, and closes it only after the
                // animation ends so the shrink is visible.
                AnimatorSet guideCancelAnimator = initHiddenAnimation(JiLockerGuideView.this);
                guideCancelAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeLockerGuide();
                    }
                });
                guideCancelAnimator.start();
            }
                break;

            case R.id.locker_guide_register: {
                MobclickAgent.onEvent(mContext, "locker_guide_register");
                // The guide is marked as closed before leaving. The host, which must be an
                // Activity for the cast, is then finished so that the register screen replaces it.
                closeLockerGuide();

                Intent intent = new Intent(mContext, JiRegisterActivity.class);
                intent.putExtra("not_from_main", true);
                mContext.startActivity(intent);

                ((Activity) mContext).finish();
            }
                break;

            default:
                break;
        }
    }

    private void closeLockerGuide() {
        setVisibility(View.GONE);
        // Stores 1 as the locker guide state in JiConfig; this view itself never reads it back.
        JiConfig.setLockerGuideState(1);
    }

    /**
     * Fades alpha and scales both axes from 1 to 0 together over DURATION; initShowAnimation below
     * runs the same three properties from 0 to 1.
     */
    private AnimatorSet initHiddenAnimation(View view) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator step2Alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] {
                1.0f, 0.0f
        });
        ObjectAnimator step2ScaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                1.0f, 0.0f
        });
        ObjectAnimator step2ScaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                1.0f, 0.0f
        });
        animSet.play(step2Alpha).with(step2ScaleX).with(step2ScaleY);
        animSet.setDuration(DURATION);
        return animSet;
    }

    private AnimatorSet initShowAnimation(View view) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator step2Alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] {
                0.0f, 1.0f
        });
        ObjectAnimator step2ScaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                0.0f, 1.0f
        });
        ObjectAnimator step2ScaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                0.0f, 1.0f
        });
        animSet.play(step2Alpha).with(step2ScaleX).with(step2ScaleY);
        animSet.setDuration(DURATION);
        return animSet;
    }

    /**
     * With a single target value, the animator starts from the view's current translation, so the
     * image slides from where it is to one screen width left.
     */
    private ObjectAnimator initTranslationXAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                new float[] {
                        -mScreenWidth
                });
        animator.setDuration(DURATION);
        return animator;
    }

    /**
     * Works the same way on the Y axis, moving the view one screen height up.
     */
    private ObjectAnimator initTranslationYAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                new float[] {
                        -mScreenHeight
                });
        animator.setDuration(DURATION);
        return animator;
    }

}
