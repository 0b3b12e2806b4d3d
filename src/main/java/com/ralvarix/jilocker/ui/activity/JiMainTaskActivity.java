/*
 * Shows a task list screen with three TaskItemFragment pages in a ViewPager and a RadioGroup of
 * three tabs kept in step with it. A swipe checks the matching radio button, and a check restyles
 * the tabs, shows one indicator view and moves the pager, so either control drives the other. The
 * intent extra check selects the first tab when it is 0 or absent and the third tab for any other
 * value. The back button finishes the activity.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.fragment.TaskItemFragment;

import java.util.ArrayList;

/**
 * @Name: JiMainTaskActivity
 * @Description: 任务界面跳转到的任务列表界面
 */
public class JiMainTaskActivity extends JiBaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = JiMainTaskActivity.class.getSimpleName();
	private Context mContext;
	private int mCheckPos;
	private TextView mTitle, mAllTv, mUnfinishedTv, mFinishedTv;
	private ImageButton mBack;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioAllBtn, mRadioUnfinishedBtn, mRadioFinishedBtn;
	/**
	 * Page order is TaskItemFragment types 2, 1 and 3, matching quest_tabundo_rb,
	 * quest_tabdoing_rb and quest_tabdone_rb at positions 0 to 2.
	 */
	private ArrayList<Fragment> mFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintask);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		mContext = this;
		// Views must be looked up before init, which attaches listeners to them and checks a radio
		// button.
		findViewById();
		init();
	}

	/**
	 * findView
	 */
	private void findViewById() {
		mRadioGroup = (RadioGroup) findViewById(R.id.quest_tab_rg);

		// init radioButton
		mRadioAllBtn = (RadioButton) findViewById(R.id.quest_tabundo_rb);
		mRadioUnfinishedBtn = (RadioButton) findViewById(R.id.quest_tabdoing_rb);
		mRadioFinishedBtn = (RadioButton) findViewById(R.id.quest_tabdone_rb);

		// init line
		mAllTv = (TextView) findViewById(R.id.quest_tabundo_tv);
		mUnfinishedTv = (TextView) findViewById(R.id.quest_tabdoing_tv);
		mFinishedTv = (TextView) findViewById(R.id.quest_tabdone_tv);

		// init ViewPager
		mViewPager = (ViewPager) findViewById(R.id.quest_switch_vp);
		mBack = (ImageButton) findViewById(R.id.title_back_ib);
		mTitle = (TextView) findViewById(R.id.title_title_tv);
	}

	/**
	 * 初始化标题、ViewPager和radioButton
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is missing, which selects the first tab.
			mCheckPos = intent.getIntExtra("check", 0);
		}
		mBack.setOnClickListener(this);
		mTitle.setText(R.string.task_main_tas);

		// init viewpager
		mFragments = new ArrayList<>();
		mFragments.add(TaskItemFragment.newInstance(2));
		mFragments.add(TaskItemFragment.newInstance(1));
		mFragments.add(TaskItemFragment.newInstance(3));

		// The adapter hands out the prebuilt fragments instead of creating one per position;
		// FragmentPagerAdapter calls getItem only when it has no fragment for that position yet.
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Checking a radio button fires onCheckedChanged, which calls setCurrentItem with
				// the page already shown. The pager does not report that as a new selection, so
				// the round trip stops there.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.quest_tabundo_rb);
					break;
				case 1:
					mRadioGroup.check(R.id.quest_tabdoing_rb);
					break;
				case 2:
					mRadioGroup.check(R.id.quest_tabdone_rb);
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				// Each case shows one indicator view, colors its own button black and the other
				// two gray, and moves the pager to the page with the same index.
				switch (checkId) {
				case R.id.quest_tabundo_rb:
					mAllTv.setVisibility(View.VISIBLE);
					mUnfinishedTv.setVisibility(View.INVISIBLE);
					mFinishedTv.setVisibility(View.INVISIBLE);
					mRadioAllBtn.setTextColor(getResources().getColor(R.color.global_black));
					mRadioUnfinishedBtn.setTextColor(getResources()
							.getColor(R.color.global_gray));
					mRadioFinishedBtn.setTextColor(getResources()
							.getColor(R.color.global_gray));
					// viewpager 显示fg
					mViewPager.setCurrentItem(0);
					break;
				case R.id.quest_tabdoing_rb:
					mAllTv.setVisibility(View.INVISIBLE);
					mUnfinishedTv.setVisibility(View.VISIBLE);
					mFinishedTv.setVisibility(View.INVISIBLE);
					mRadioAllBtn.setTextColor(getResources().getColor(R.color.global_gray));
					mRadioUnfinishedBtn.setTextColor(getResources().getColor(R.color.global_black));
					mRadioFinishedBtn.setTextColor(getResources()
							.getColor(R.color.global_gray));
					// viewpager 显示fg
					mViewPager.setCurrentItem(1);
					break;
				case R.id.quest_tabdone_rb:
					mAllTv.setVisibility(View.INVISIBLE);
					mUnfinishedTv.setVisibility(View.INVISIBLE);
					mFinishedTv.setVisibility(View.VISIBLE);
					mRadioAllBtn.setTextColor(getResources().getColor(R.color.global_gray));
					mRadioUnfinishedBtn
							.setTextColor(getResources().getColor(R.color.global_gray));
					mRadioFinishedBtn.setTextColor(getResources().getColor(R.color.global_black));
					// viewpager 显示fg
					mViewPager.setCurrentItem(2);
					break;
				}
			}
		});
		// Placed after both listeners are set, so this first check goes through onCheckedChanged,
		// which styles the tabs and positions the pager.
		if (mCheckPos == 0) {
			mRadioGroup.check(R.id.quest_tabundo_rb);
		} else {
			mRadioGroup.check(R.id.quest_tabdone_rb);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so every other id falls to the
		// default case.
		switch (v.getId()) {
		case R.id.title_back_ib:
			finish();
			break;

		default:
			break;
		}
	}

}
