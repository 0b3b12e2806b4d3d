/*
 * Wraps a ListView in one header row and one footer row built in code, and drives them from its
 * own touch and scroll handling. While the list sits at its top, a downward drag grows the refresh
 * hint's height instead of scrolling, and a release past the hint height starts a refresh. Scroll
 * state and footer taps start load-more. Both report to the listener given by
 * setXListViewListener, and mPullRefreshing and mPullLoading hold each one open until the matching
 * stop call. The share header methods pass straight through to JiShareListHeader.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;

/**
 * A ListView with pull-to-refresh at the top and load-more at the bottom.
 * Position 0 is always its header: a refresh hint that grows while the list is pulled down,
 * above a JiShareListHeader (the share task tabs and pinned picture), which stays at zero height
 * until setHeadVisibleHeight. Rows of the adapter therefore start at position 1.
 * Load-more runs when a scroll stops with the footer in view, or on a tap on the footer.
 * The caller ends either with stopRefresh / stopLoadMore; until then no second one starts.
 */
public class JiPollToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks for a release past the hint height and for load-more; each one stays running until
     * stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The hint grows by the finger's move divided by this, so a pull feels heavy.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Height the hint rests at while refreshing, which is also the height a pull must pass to
     * start a refresh.
     */
    private static final int REFRESH_HEIGHT_DP = 50;

    private IXListViewListener mListViewListener;
    /**
     * The caller's listener, called after this list's own handling.
     */
    private OnScrollListener mScrollListener;

    private TextView mRefreshTv;
    private JiShareListHeader mShareHeader;
    private TextView mFooterTv;

    private final int mRefreshHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    /**
     * Load-more stays off until setPullLoadEnable(true), so the footer starts hidden.
     */
    private boolean mEnablePullLoad;
    private boolean mFooterShown = true;
    private boolean mPullLoading;

    /**
     * -1 means there is no last position yet; the first move then measures from itself.
     */
    private float mLastY = -1;
    /**
     * True while the current gesture pulls the hint instead of scrolling the list.
     */
    private boolean mPulling;

    public JiPollToRefreshListView(Context context) {
        this(context, null);
    }

    public JiPollToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = dp(context, REFRESH_HEIGHT_DP);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mRefreshTv = new TextView(context);
        mRefreshTv.setGravity(Gravity.CENTER);
        mRefreshTv.setText(R.string.views_pull_to_refresh);
        // Height 0 keeps the hint hidden. Its height is the whole pull state, read back by
        // getRefreshVisibleHeight.
        header.addView(mRefreshTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mShareHeader = new JiShareListHeader(context);
        header.addView(mShareHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header);

        // The footer text sits in a wrapper so that hiding the text leaves a zero-height row;
        // a list row that is GONE itself would still take its place.
        LinearLayout footer = new LinearLayout(context);
        mFooterTv = new TextView(context);
        mFooterTv.setGravity(Gravity.CENTER);
        int padding = dp(context, 12);
        mFooterTv.setPadding(0, padding, 0, padding);
        mFooterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so a tap on the footer runs only the text view's click listener.
        addFooterView(footer, null, false);
        updateFooter();

        // Registered on the superclass directly, because this class's setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Also closes a hint that is open when pulling is switched off.
            setRefreshHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooter();
    }

    /**
     * Hides the share part of the header; pull-to-refresh stays as it was.
     */
    public void setHeaderHide() {
        mShareHeader.setVisibleHeight(0);
    }

    /**
     * Hides the footer, e.g. on the last page; no load-more starts while it is hidden.
     */
    public void setFooterHide() {
        mFooterShown = false;
        updateFooter();
    }

    public void setFooterShow() {
        mFooterShown = true;
        updateFooter();
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        // With refreshing cleared, setRefreshHeight(0) also puts the hint text back to the pull
        // text.
        setRefreshHeight(0);
    }

    public void stopLoadMore() {
        // A stop with no load running changes nothing.
        if (mPullLoading) {
            mPullLoading = false;
            updateFooter();
        }
    }

    /**
     * The height is given in dp and converted here; the share header receives pixels.
     */
    public void setHeadVisibleHeight(Context context, int heightDp) {
        mShareHeader.setVisibleHeight(dp(context, heightDp));
    }

    public void setSmallLineVisibility(int visibility) {
        mShareHeader.setSmallLineVisibility(visibility);
    }

    public void setShareTaskHeaderTab(String tab) {
        mShareHeader.setShareTaskHeaderTab(tab);
    }

    public void setShareTaskHeaderImg(String url) {
        mShareHeader.setShareTaskHeaderImg(url);
    }

    public void setShareTaskHeaderTitle(String title) {
        mShareHeader.setShareTaskHeaderTitle(title);
    }

    public RelativeLayout getmAllRl() {
        return mShareHeader.getmAllRl();
    }

    public RelativeLayout getmWeekRankingRl() {
        return mShareHeader.getmWeekRankingRl();
    }

    public RelativeLayout getmMonthRankingRl() {
        return mShareHeader.getmMonthRankingRl();
    }

    public RelativeLayout getmTotalRankingRl() {
        return mShareHeader.getmTotalRankingRl();
    }

    public TextView getTextViewAll() {
        return mShareHeader.getmTextViewAll();
    }

    public TextView getTextViewWeek() {
        return mShareHeader.getmTextViewWeek();
    }

    public TextView getTextViewMonth() {
        return mShareHeader.getmTextViewMonth();
    }

    public TextView getTextViewTotal() {
        return mShareHeader.getmTextViewTotal();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list listens itself for load-more and passes every call on.
        mScrollListener = l;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A tap on the header while only the refresh hint shows is no row tap: callers would
        // read row position - 1.
        if (position < getHeaderViewsCount() && mShareHeader.getVisibleHeight() <= 0) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Also recorded here because a child may take the down event, and then onTouchEvent
            // never sees it.
            mLastY = ev.getRawY();
            mPulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A drag down starts the pull. Once the hint is open, a drag up also lands here
                // and shrinks it, so the list does not scroll until the hint is closed.
                if (canPull() && (getRefreshVisibleHeight() > 0 || deltaY > 0)) {
                    mPulling = true;
                    // Example: a 36 px move grows the hint by round(36 / 1.8) = 20 px;
                    // setRefreshHeight keeps the height at 0 or more.
                    setRefreshHeight(getRefreshVisibleHeight() + Math.round(deltaY / OFFSET_RADIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && getRefreshVisibleHeight() > mRefreshHeight) {
                        startRefresh();
                    } else {
                        // During a refresh the hint goes back to its resting height instead of
                        // closing.
                        setRefreshHeight(mPullRefreshing ? mRefreshHeight : 0);
                    }
                    // The list saw the touch start but no move; a plain UP would tap the row
                    // under the finger.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    // The pull used up this gesture, so the original UP is not passed on.
                    return handled;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Pulling needs the header fully in view at the top.
     */
    private boolean canPull() {
        if (!mEnablePullRefresh || getFirstVisiblePosition() != 0 || getChildCount() == 0) {
            return false;
        }
        // True only if the header row's top is at or below the list padding, so no part of it is
        // scrolled away.
        return getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void startRefresh() {
        // Reopens the hint even when a refresh is already running, but the listener is called only
        // once per refresh.
        setRefreshHeight(mRefreshHeight);
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mRefreshTv.setText(R.string.views_refreshing);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Any one of these blocks load-more: it is switched off, the footer is hidden, or a load
        // is already running.
        if (!mEnablePullLoad || !mFooterShown || mPullLoading) {
            return;
        }
        mPullLoading = true;
        updateFooter();
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getRefreshVisibleHeight() {
        // The layout params hold the height last set, which may not be laid out yet.
        return mRefreshTv.getLayoutParams().height;
    }

    private void setRefreshHeight(int height) {
        height = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshTv.getLayoutParams();
        lp.height = height;
        mRefreshTv.setLayoutParams(lp);
        // While refreshing, the text stays on the refreshing text whatever the height.
        if (!mPullRefreshing) {
            mRefreshTv.setText(height > mRefreshHeight ? R.string.views_release_to_refresh
                    : R.string.views_pull_to_refresh);
        }
    }

    private void updateFooter() {
        // Hiding the text leaves a row of zero height, which the wrapper built in initView allows.
        mFooterTv.setVisibility(mEnablePullLoad && mFooterShown ? View.VISIBLE : View.GONE);
        mFooterTv.setText(mPullLoading ? R.string.views_loading : R.string.views_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll by the user comes to rest here, so laying out a short list loads nothing.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
