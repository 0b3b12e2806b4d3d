/*
 * Shows exchange notes in three swipeable pages (all, in process, finished), kept in step with a
 * row of radio buttons and three tab labels. onCreate binds the views, then init builds one
 * fragment per filter code and wires two listeners. Swiping a page checks the matching radio
 * button. Checking a button shows its label and moves the pager. isNormalBack records whether the
 * user left by the back key or the title back button, and finish uses it to choose whether to
 * return EXCHANGE_RESULT_CODE to the caller.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.fragment.JiExchangeNotesFragment;

import java.util.ArrayList;

public class JiExchangeNotesActivity extends JiBaseFragmentActivity {

	/**
	 * Filter codes passed to each fragment; they also match the page positions 0, 1 and 2 that
	 * init assigns.
	 */
	public static final int EX_REQUEST_ALL = 0;
	public static final int EX_REQUEST_PROCESS = 1;
	public static final int EX_REQUEST_FINISHED = 2;

	/**
	 * Result code that finish sets only when the screen is closed some way other than the two back
	 * actions.
	 */
	public static final int EXCHANGE_RESULT_CODE = 23;

	private static final String TAG = JiExchangeNotesActivity.class.getName();

	@Bind(R.id.exchange_note_tab_rg) RadioGroup mRadioGroup;
	@Bind(R.id.exchange_note_tab_tv_1) TextView mAllTv;
	@Bind(R.id.exchange_note_tab_tv_2) TextView mUnfinishedTv;
	@Bind(R.id.exchange_note_tab_tv_3) TextView mFinishedTv;
    @Bind(R.id.exchange_note_switch_vp) ViewPager mViewPager;

	@Bind(R.id.title_title_tv) TextView mTitle;

	private Context mContext;
	/**
	 * Set true by either back action; init resets it to false.
	 */
	private boolean isNormalBack;
	private ArrayList<Fragment> mFragments;


	@OnClick(R.id.title_back_ib)
	void onClickFinish() {
		// Setting the flag before finish keeps the result code from being set for an ordinary back
		// tap.
		isNormalBack = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_exchange_notes);
		mContext = this;
		// Views must be bound before init, which uses every bound field.
		ButterKnife.bind(this);

		init();
	}

	private void init() {
		mTitle.setText(R.string.exchange_note_title);
		isNormalBack = false;

		// List order fixes page order: index 0 gets EX_REQUEST_ALL, 1 gets EX_REQUEST_PROCESS and
		// 2 gets EX_REQUEST_FINISHED. Both switch statements below assume this mapping.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(JiExchangeNotesFragment.getInstance(EX_REQUEST_ALL));
		mFragments.add(JiExchangeNotesFragment.getInstance(EX_REQUEST_PROCESS));
		mFragments.add(JiExchangeNotesFragment.getInstance(EX_REQUEST_FINISHED));
		// The adapter returns the prebuilt instances, so the same three fragments always back the
		// three pages.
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
			public void onPageScrolled(int position, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// Positions outside 0 to 2 match no case and leave the radio buttons unchanged.
				switch (position) {
					case 0:
						mRadioGroup.check(R.id.exchange_note_rb_1);
						break;
					case 1:
						mRadioGroup.check(R.id.exchange_note_rb_2);
						break;
					case 2:
						mRadioGroup.check(R.id.exchange_note_rb_3);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// This listener and the page listener call each other. Swiping to page 1 checks rb_2,
		// which calls setCurrentItem(1) on the page already shown, so the cycle ends there.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case shows only its own tab label, hiding the other two with INVISIBLE so
				// the row keeps its layout, then moves to the matching page.
				switch (checkedId) {
					case R.id.exchange_note_rb_1:
						mAllTv.setVisibility(View.VISIBLE);
						mUnfinishedTv.setVisibility(View.INVISIBLE);
						mFinishedTv.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(0);
						break;
					case R.id.exchange_note_rb_2:
						mAllTv.setVisibility(View.INVISIBLE);
						mUnfinishedTv.setVisibility(View.VISIBLE);
						mFinishedTv.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(1);
						break;
					case R.id.exchange_note_rb_3:
						mAllTv.setVisibility(View.INVISIBLE);
						mUnfinishedTv.setVisibility(View.INVISIBLE);
						mFinishedTv.setVisibility(View.VISIBLE);
						mViewPager.setCurrentItem(2);
						break;
				}
			}
		});
		// Set after both listeners exist, so the first check runs onCheckedChanged. That sets the
		// labels and page 0 at startup.
		mRadioGroup.check(R.id.exchange_note_rb_1);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any back key press counts as a normal exit. The key is still passed to super, which
			// normally ends in finish.
			isNormalBack = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		// Example: if other code calls finish() without a back action, isNormalBack is still false
		// and the caller receives result code 23.
		if(!isNormalBack) {
			setResult(EXCHANGE_RESULT_CODE);
		}

		super.finish();
	}
}
