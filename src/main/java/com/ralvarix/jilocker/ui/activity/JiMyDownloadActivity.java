/*
 * Shows a two-page pager, the download manager fragment first and the APK manager fragment second,
 * under a radio-group tab bar, and keeps the two in step. onCreate locks portrait, inflates the
 * layout and binds the views before initView builds the fragments, the adapter and two listeners
 * that drive each other. A swipe checks the matching radio button, a checked button moves the
 * pager, and the exchange ends once page and button agree. The text views beside the buttons act
 * as a marker, with only the selected tab's one visible.
 */
package com.ralvarix.jilocker.ui.activity;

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
import com.ralvarix.jilocker.ui.fragment.APKManagerFragment;
import com.ralvarix.jilocker.ui.fragment.DownManagerFragment;

import java.util.ArrayList;

public class JiMyDownloadActivity extends JiBaseFragmentActivity {
    private static final String TAG = JiMyDownloadActivity.class.getSimpleName();
    @Bind(R.id.title_title_tv)
    TextView mTitleTv;
    @Bind(R.id.download_tab_rg)
    RadioGroup mRadioGroup;
    @Bind(R.id.download_tabdown_tv)
    TextView mRadioTvD;
    @Bind(R.id.download_tabpackage_tv)
    TextView mRadioTvP;
    @Bind(R.id.download_switch_vp)
    ViewPager mViewPager;


    /**
     * Page order is index 0 for the download manager and index 1 for the APK manager; the
     * page-selected and checked-change switches hardcode these indices, so reordering the list
     * means changing both.
     */
    private ArrayList<Fragment> mFragments;
    private DownManagerFragment downManager;
    private APKManagerFragment apkManager;

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mydownload);
        // Binding must come before initView, which dereferences the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitleTv.setText(R.string.my_my_download);
        downManager = new DownManagerFragment();
        apkManager = new APKManagerFragment();
        mFragments = new ArrayList<>();
        mFragments.add(downManager);
        mFragments.add(apkManager);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // keep the tab selection in sync with the swiped page
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.download_rb_d);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.download_rb_p);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.download_rb_d:
                        mRadioTvD.setVisibility(View.VISIBLE);
                        mRadioTvP.setVisibility(View.INVISIBLE);
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.download_rb_p:
                        mRadioTvD.setVisibility(View.INVISIBLE);
                        mRadioTvP.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Setting the initial check fires the checked-change listener registered just above, which
        // shows the download marker, hides the package marker and moves to page 0; registering the
        // listener first is what lets this call reach it.
        mRadioGroup.check(R.id.download_rb_d);
    }
}
