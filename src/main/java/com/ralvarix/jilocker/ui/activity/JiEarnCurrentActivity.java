/*
 * Displays an earnings breakdown passed in through the intent. detailArray holds per-category
 * amounts read by the index constants, weekArray supplies the chart's x-axis labels, and two
 * strings give today's total and the change percentage. Amounts are reformatted to two decimals,
 * and empty arrays are replaced with zero placeholders before use. After the chart view's first
 * layout, its height is passed to JiEarnInfoCanvas as the y-axis length. The "more" button opens
 * the share screen with share_from set to 0.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.view.JiEarnInfoCanvas;
import com.ralvarix.jilocker.utils.JiLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class JiEarnCurrentActivity extends JiBaseActivity {
    private static final String TAG = JiEarnCurrentActivity.class.getSimpleName();
    /**
     * Positions within detailArray. They do not follow the on-screen order, so the mapping lives
     * here rather than in the layout.
     */
    private static final int RIGHT_EARN = 0;
    private static final int LEFT_EARN = 1;
    private static final int QUEST_EARN = 2;
    private static final int INVITE_EARN = 3;
    private static final int PROFILE_EARN = 4;
    private static final int SHARE_EARN = 5;
    private static final int BROWSE_EARN = 6;
    private static final int EVENT_EARN = 7;
    private static final int FRIEND_EARN = 8;

    @Bind(R.id.title_title_tv)
    TextView mTitle;

    @Bind(R.id.earn_detail_line1left_tv)
    TextView mQuestEarnTv;
    @Bind(R.id.earn_detail_line1right_tv)
    TextView mRightEarnTv;
    @Bind(R.id.earn_detail_line2left_tv)
    TextView mBrowseEarnTv;
    @Bind(R.id.earn_detail_line2right_tv)
    TextView mInviteEarnTv;
    @Bind(R.id.earn_detail_line3left_tv)
    TextView mShareEarnTv;
    @Bind(R.id.earn_detail_line3right_tv)
    TextView mProfileEarnTv;
    @Bind(R.id.earn_detail_line4left_tv)
    TextView mEventEarnTv;
    @Bind(R.id.earn_detail_line4right_tv)
    TextView mFriendEarnTv;
    @Bind(R.id.earn_detail_today_tv)
    TextView mTodayEarnTv;
    @Bind(R.id.earn_detail_increase_tv)
    TextView mEarnPercentTv;
    @Bind(R.id.earn_info_canvas)
    JiEarnInfoCanvas mEarnInfoCanvas;

    private Context mContext;

    private ArrayList<?> detailArray;
    private ArrayList<?> weekArray;
    private DecimalFormat df;
    private String mTodayEarn;
    private String mPercent;

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @OnClick(R.id.earn_more_btn)
    void onClickMore() {
        Intent intentShare = new Intent(mContext, JiShareActivity.class);
        // share_from is 0 for this entry point; the value is read by JiShareActivity.
        intentShare.putExtra("share_from", 0);
        startActivity(intentShare);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is requested off before setContentView, since window features are fixed
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_earn_current);
        mContext = this;

        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        detailArray = (ArrayList<?>) intent.getSerializableExtra("detailArray");
        weekArray = (ArrayList<?>) intent.getSerializableExtra("weekArray");
        mTodayEarn = intent.getStringExtra("todayEarn");
        mPercent = intent.getStringExtra("earnPercent");

        // An empty detail list becomes eight "0.00" entries (indices 0 to 7), and an empty week
        // list becomes seven labels.
        if (detailArray.size() == 0) {
            detailArray = new ArrayList<String>(Arrays.asList("0.00","0.00",
                    "0.00","0.00","0.00","0.00","0.00","0.00"));
        }
        if (weekArray.size() == 0) {
            weekArray = new ArrayList<String>(Arrays.asList(
                    "0.00","0.00","0.00","0.00","0.00","0.00","0.00"));
        }
        // The labels go to a static setter, so they apply to the canvas class as a whole and are
        // set before the first layout.
        JiEarnInfoCanvas.setXLabel(weekArray);
        // df must exist before getDetailInfo runs, because initEarnTv formats through it.
        df = new DecimalFormat("0.00");
        getDetailInfo();
        mTitle.setText(R.string.earn_current_info);

        getViewWandH(mEarnInfoCanvas);
    }

    private void getDetailInfo() {
        initEarnTv(mQuestEarnTv, QUEST_EARN);
        initEarnTv(mRightEarnTv,RIGHT_EARN);
        initEarnTv(mBrowseEarnTv, BROWSE_EARN);
        initEarnTv(mInviteEarnTv, INVITE_EARN);
        initEarnTv(mShareEarnTv, SHARE_EARN);
        initEarnTv(mProfileEarnTv, PROFILE_EARN);
        initEarnTv(mEventEarnTv, EVENT_EARN);
        initEarnTv(mFriendEarnTv, FRIEND_EARN);
        mTodayEarnTv.setText(mTodayEarn);
        // A percentage with no integer digits, exactly ".00%", is shown as "--" instead.
        if (mPercent.equals(".00%")) {
            mPercent = "--";
        }
        mEarnPercentTv.setText(mPercent);
    }

    /**
     * Any element type is converted through String.valueOf, parsed as a double, and printed with
     * two decimals, e.g. "12.5" becomes "12.50". Any failure, such as an index past the end of
     * detailArray or a non-numeric entry, is caught and logged, and the view keeps its existing
     * text.
     */
    private void initEarnTv(TextView textView, int earnType) {
        try {
            textView.setText(df.format(Double.parseDouble(String.valueOf(detailArray.get(earnType)))));
        } catch (Exception e) {
            JiLog.key(TAG, "translate float exception");
        }
    }

    /**
     * Size is zero until layout has run, so the height is read in the first global-layout
     * callback. The listener then removes itself so this runs only once, and the height becomes
     * the chart's static y length.
     */
    private static void getViewWandH(final View view) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.d("Domon-Width", view.getWidth() + "");
                Log.d("Domon-Height", view.getHeight() + "");
                JiEarnInfoCanvas.setYLength(view.getHeight());
            }
        });
    }

}
