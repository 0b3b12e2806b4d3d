/*
 * Builds a collapsible list header whose inflated content starts at zero height and is resized by
 * the caller through setVisibleHeight, with the content held against the bottom edge. It also
 * shows a tab label, a title and an image loaded from a URL. It exposes four tab containers and
 * their labels so the owner can attach listeners and restyle the chosen tab. Each header creates
 * its own xUtils BitmapUtils for the image.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.lidroid.xutils.BitmapUtils;

public class JiShareListHeader extends LinearLayout {

    /**
     * Containers for the four tabs (all, week, month and total ranking), returned by the getters
     * below.
     */
    private RelativeLayout mAllRl, mWeekRankingRl, mMonthRankingRl, mTotalRankingRl;

    private View mSmallLineView;
    private ImageView mHeaderImgIv;

    private TextView mHeaderTabTv;
    private TextView mHeaderTitleTv;

    private TextView mTextViewAll, mTextViewWeek, mTextViewMonth, mTextViewTotal;
    /**
     * Object Values
     */
    private LinearLayout mContainer;

    private BitmapUtils mBitmapUtils;

    /**
     * Tab selection flags: 1 for selected, 0 for unselected.
     */
    public final static int SELECT_TAB = 0x1;
    public final static int UNSELECT_TAB = 0x0;

    public JiShareListHeader(Context context) {
        super(context);
        initView(context);
    }

    public JiShareListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Init Views
     *
     * @param context
     */
    private void initView(Context context) {
        // A height of 0 keeps the header fully collapsed until setVisibleHeight gives it room.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Inflating without a parent drops the layout root's own params, so lp above alone sets
        // the container's size.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_list_header, null);
        addView(mContainer, lp);
        // Bottom gravity keeps the container against this view's bottom edge, so the lower part of
        // the content shows first as the height grows.
        setGravity(Gravity.BOTTOM);

        mHeaderTabTv = (TextView) mContainer.findViewById(R.id.share_task_header_title);
        mHeaderImgIv = (ImageView) mContainer.findViewById(R.id.share_task_header_img);
        mHeaderTitleTv = (TextView) mContainer.findViewById(R.id.share_task_header_title_tv);
        mAllRl = (RelativeLayout) mContainer.findViewById(R.id.share_task_all_rl);
        mWeekRankingRl = (RelativeLayout) mContainer.findViewById(R.id.share_task_week_ranking_rl);
        mMonthRankingRl = (RelativeLayout) mContainer.findViewById(R.id.share_task_monthly_ranking_rl);
        mTotalRankingRl = (RelativeLayout) mContainer.findViewById(R.id.share_task_total_ranking_rl);
        mSmallLineView = mContainer.findViewById(R.id.share_task_header_line);
        mTextViewAll = (TextView) mContainer.findViewById(R.id.share_task_tv1);
        mTextViewWeek = (TextView) mContainer.findViewById(R.id.share_task_tv2);
        mTextViewMonth = (TextView) mContainer.findViewById(R.id.share_task_tv3);
        mTextViewTotal = (TextView) mContainer.findViewById(R.id.share_task_tv4);
        mBitmapUtils = new BitmapUtils(context);
    }

    public RelativeLayout getmAllRl() {
        return mAllRl;
    }

    public RelativeLayout getmWeekRankingRl() {
        return mWeekRankingRl;
    }

    public RelativeLayout getmMonthRankingRl() {
        return mMonthRankingRl;
    }

    public RelativeLayout getmTotalRankingRl() {
        return mTotalRankingRl;
    }

    public TextView getmTextViewAll() {
        return mTextViewAll;
    }

    public TextView getmTextViewWeek() {
        return mTextViewWeek;
    }

    public TextView getmTextViewMonth() {
        return mTextViewMonth;
    }

    public TextView getmTextViewTotal() {
        return mTextViewTotal;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSmallLineVisibility(int visible) {
        mSmallLineView.setVisibility(visible);
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped, so a value of -20 becomes 0, the collapsed state.
        if (height < 0) {
            height = 0;
        }
        // These are the LinearLayout params set in initView, which is why the cast holds.
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height last set, which is 0 right after construction.
        return mContainer.getLayoutParams().height;
    }

    public void setShareTaskHeaderTab(String tab) {
        // Null or empty text is ignored and the previous label stays; the title and image setters
        // below follow the same rule.
        if (!TextUtils.isEmpty(tab)) {
            mHeaderTabTv.setText(tab);
        }
    }

    public void setShareTaskHeaderTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mHeaderTitleTv.setText(title);
        }
    }

    public void setShareTaskHeaderImg(String url) {
        if (!TextUtils.isEmpty(url)) {
            // BitmapUtils loads the image from the URL into the view in the background.
            mBitmapUtils.display(mHeaderImgIv, url);
        }
    }
}
