/*
 * Hands a ready-made list of views to a ViewPager, one page per view; a null list gives zero
 * pages.
 */
package com.ralvarix.jilocker.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the guide screen. The views are built by the activity; this adapter only adds and
 * removes them.
 */
public class JiGuideVpAdapter extends PagerAdapter {

    private ArrayList<View> mViews;

    public JiGuideVpAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its own view, so identity finds it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // The same view object is added again whenever its page is rebuilt; destroyItem removes it
        // first, since a view can have only one parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
