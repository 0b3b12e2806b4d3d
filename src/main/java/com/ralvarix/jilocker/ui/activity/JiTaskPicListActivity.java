/*
 * Shows the task-picture list as four swipeable pages, one TaskPicItemFragment per task state,
 * under a strip of four radio-button tabs. Each tab has a TextView indicator, and only the
 * selected tab's indicator is visible. The pager listener and the radio-group listener keep the
 * two in step. A swipe checks the matching tab, and checking a tab shows its indicator and moves
 * the pager to that page. onCreate must inflate the layout and bind the views before init uses
 * them.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.fragment.TaskPicItemFragment;

import java.util.ArrayList;

public class JiTaskPicListActivity extends JiBaseFragmentActivity {
    private static final String TAG = JiTaskPicListActivity.class.getSimpleName();

    /**
     * These are the state codes handed to TaskPicItemFragment.getInstance. The order they are
     * added in init makes each code equal to its page position plus one.
     */
    public static final int TASK_PIC_STATE_PROCESS = 1; //1:进行中
    public static final int TASK_PIC_STATE_NOT_PASS = 2; // 2：未通过
    public static final int TASK_PIC_STATE_EXAMINE = 3; //3：审核中
    public static final int TASK_PIC_STATE_FINISH = 4; //4：已完成

    private Context mContext;
    /**
     * Holds the four pages in tab order, so a list index, a ViewPager position and a tab index all
     * name the same page.
     */
    private ArrayList<Fragment> mFragments;
    @Bind(R.id.taskpic_tab_rg)
    RadioGroup mRadioGroup;
    @Bind(R.id.taskpic_tabone_tv)
    TextView mOneTv;
    @Bind(R.id.taskpic_tabtwo_tv)
    TextView mTwoTv;
    @Bind(R.id.taskpic_tabthree_tv)
    TextView mThreeTv;
    @Bind(R.id.taskpic_tabfour_tv)
    TextView mFourTv;
    @Bind(R.id.taskpic_switch_vp)
    ViewPager mViewPager;
    @Bind(R.id.title_title_tv)
    TextView mTitle;

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_task_pic);
        mContext = this;
        // Binding has to come after setContentView so the ids can be found, and before init, which
        // dereferences the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mTitle.setText(R.string.task_up_pic);

        // Adding the pages in this order puts state 1 (in progress) at page 0 and state 4
        // (finished) at page 3.
        mFragments = new ArrayList<>();
        mFragments.add(TaskPicItemFragment.getInstance(TASK_PIC_STATE_PROCESS));
        mFragments.add(TaskPicItemFragment.getInstance(TASK_PIC_STATE_NOT_PASS));
        mFragments.add(TaskPicItemFragment.getInstance(TASK_PIC_STATE_EXAMINE));
        mFragments.add(TaskPicItemFragment.getInstance(TASK_PIC_STATE_FINISH));

        // The adapter returns the prebuilt fragment instances rather than creating new ones, and
        // its count of four bounds the page positions.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // This maps a swiped-to page to its tab. For example, swiping to page 1 checks
                // tabtwo_rb, and that listener then calls setCurrentItem(1), which is the page
                // already shown, so the round trip stops there.
                switch (i) {
                    case 0:
                        mRadioGroup.check(R.id.taskpic_tabone_rb);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.taskpic_tabtwo_rb);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.taskpic_tabthree_rb);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.taskpic_tabfour_rb);
                        break;
                    // With exactly four pages, positions outside 0 to 3 do not arrive here.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows one indicator, hides the other three with INVISIBLE so the strip
                // keeps its layout, and turns the pager to the same index. For example, checking
                // tabthree_rb shows mThreeTv and moves to page 2, which holds state 3 (under
                // review).
                switch (checkedId) {
                    case R.id.taskpic_tabone_rb:
                        mOneTv.setVisibility(View.VISIBLE);
                        mTwoTv.setVisibility(View.INVISIBLE);
                        mThreeTv.setVisibility(View.INVISIBLE);
                        mFourTv.setVisibility(View.INVISIBLE);
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.taskpic_tabtwo_rb:
                        mOneTv.setVisibility(View.INVISIBLE);
                        mTwoTv.setVisibility(View.VISIBLE);
                        mThreeTv.setVisibility(View.INVISIBLE);
                        mFourTv.setVisibility(View.INVISIBLE);
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.taskpic_tabthree_rb:
                        mOneTv.setVisibility(View.INVISIBLE);
                        mTwoTv.setVisibility(View.INVISIBLE);
                        mThreeTv.setVisibility(View.VISIBLE);
                        mFourTv.setVisibility(View.INVISIBLE);
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.taskpic_tabfour_rb:
                        mOneTv.setVisibility(View.INVISIBLE);
                        mTwoTv.setVisibility(View.INVISIBLE);
                        mThreeTv.setVisibility(View.INVISIBLE);
                        mFourTv.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
        // Selects the first tab at startup. When this changes the checked button, the listener
        // above shows mOneTv and moves the pager to page 0.
        mRadioGroup.check(R.id.taskpic_tabone_rb);
    }
}
