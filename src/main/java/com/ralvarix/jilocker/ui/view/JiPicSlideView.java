/*
 * Builds its pages and dots in code from a list of shop items and turns the pages with a
 * self-rescheduling runnable. setSlidePicStart replaces everything and restarts the timer. The
 * attach and detach callbacks and every touch stop or restart that same runnable. A page change,
 * whether from the timer or the user, repaints the dots. The adapter only hands out the ImageViews
 * held in mPages, so pages and dots always share one index.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.ui.activity.JiShopDetailInfoActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;

import java.util.ArrayList;

/**
 * Banner slider of the shop tab: one page per recommended product with its banner picture and a
 * row of dots, turning to the next page every few seconds while nobody touches it. A tap opens the
 * product (ftype 1 or 2) or else the product's other url.
 */
public class JiPicSlideView extends FrameLayout {

    /**
     * Milliseconds between automatic turns, and also the wait after a touch ends.
     */
    private static final long SLIDE_INTERVAL = 4000L;

    private ViewPager mViewPager;
    private LinearLayout mDotLl;
    /**
     * Rebuilt on each setSlidePicStart and reused by the adapter; the pager never creates pages of
     * its own.
     */
    private final ArrayList<ImageView> mPages = new ArrayList<ImageView>();
    private final ArrayList<View> mDots = new ArrayList<View>();

    private final Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mPages.size();
            if (count > 1) {
                // Wraps to the first page: with 3 pages, page 2 moves to (2 + 1) % 3 = 0. The
                // runnable posts itself again only while there is more than one page.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
                postDelayed(this, SLIDE_INTERVAL);
            }
        }
    };

    public JiPicSlideView(Context context) {
        super(context);
        initView(context);
    }

    public JiPicSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mViewPager = new ViewPager(context);
        // The pager is added first, so the dot row added after it is drawn over the bottom of the
        // pictures.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDotLl = new LinearLayout(context);
        mDotLl.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotLp.bottomMargin = dp(6);
        addView(mDotLl, dotLp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fired for turns by the timer and by hand, so the dots follow both.
                selectDot(position);
            }
        });
    }

    /**
     * Shows the banners of the given products from the first one. A null or empty list clears the
     * slider.
     */
    public void setSlidePicStart(ArrayList<JiShopListInfoData> datas, Context context) {
        // The timer is stopped first so it cannot turn the old pager while the lists are being
        // rebuilt.
        stopSlide();
        mPages.clear();
        mDots.clear();
        mDotLl.removeAllViews();
        if (datas != null) {
            for (final JiShopListInfoData data : datas) {
                ImageView page = new ImageView(context);
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!TextUtils.isEmpty(data.getBanner())) {
                    // An item without a banner url keeps an empty page, which still opens the item
                    // on a tap.
                    Glide.with(context).load(data.getBanner()).into(page);
                }
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBanner(v.getContext(), data);
                    }
                });
                mPages.add(page);

                View dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                mDotLl.addView(dot, lp);
                mDots.add(dot);
            }
        }
        // A single banner needs no dots.
        mDotLl.setVisibility(mPages.size() > 1 ? VISIBLE : GONE);
        // A new adapter makes the pager drop the old pages and start again at page 0.
        mViewPager.setAdapter(new SlideAdapter());
        // Page 0 is the one the new adapter shows first, so its dot is marked here.
        selectDot(0);
        startSlide();
    }

    private void openBanner(Context context, JiShopListInfoData data) {
        // ftype 1 and 2 open the product page and need registration status 1. Any other ftype
        // opens the other url in the web page, and does nothing when that url is empty.
        int ftype = data.getFtype();
        if (ftype == 1 || ftype == 2) {
            if (JiConfig.getRegStatus() != 1) {
                Toast.makeText(context, R.string.global_unLogin, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, JiShopDetailInfoActivity.class);
            intent.putExtra("ftype", ftype);
            intent.putExtra("type", data.getType());
            intent.putExtra("pid", data.getPid());
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(data.getOtherUrl())) {
            Intent intent = new Intent(context, JiWebActivity.class);
            intent.putExtra("fun", JiWebActivity.FUN_NORMAL);
            intent.putExtra("url", data.getOtherUrl());
            context.startActivity(intent);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // A fresh oval is made for every dot on every call: opaque white for the page in view,
            // half-transparent white for the rest.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            mDots.get(i).setBackgroundDrawable(circle);
        }
    }

    private void startSlide() {
        removeCallbacks(mSlideRunnable);
        // Before the view is attached there is no window token and nothing is posted;
        // onAttachedToWindow starts the timer then. Removing first keeps at most one run pending.
        if (mPages.size() > 1 && getWindowToken() != null) {
            postDelayed(mSlideRunnable, SLIDE_INTERVAL);
        }
    }

    private void stopSlide() {
        removeCallbacks(mSlideRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turning under the finger; the count starts again when it lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dispatch sees the touch before the pager does, so the timer stops even when the
                // pager takes the gesture.
                stopSlide();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startSlide();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped so the runnable does not keep posting while the view is off screen.
        stopSlide();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is an existing view. destroyItem takes it out of the container so it can
            // be added again when the pager comes back to it.
            ImageView page = mPages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
