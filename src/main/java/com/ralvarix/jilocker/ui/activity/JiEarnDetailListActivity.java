/*
 * Shows a two-tab history list: a ViewPager with two EarnDetailListFragment pages, kept in step
 * with a RadioGroup. It also loads a public static map from integer type codes to type names out
 * of resources. onCreate sets the layout and binds views, then init builds the pager and both
 * listeners, and initData fills the map. A page swipe checks the matching radio button, and a
 * radio change moves the pager and shows the indicator text under the chosen tab, so each side
 * drives the other. The static map outlives the instance until onDestroy clears it.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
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
import com.ralvarix.jilocker.ui.fragment.EarnDetailListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 历史收益列表
 */
public class JiEarnDetailListActivity extends JiBaseFragmentActivity {
    private static final String TAG = JiEarnDetailListActivity.class.getSimpleName();
    //部分交易类型对应信息
    public static Map<Integer, String> mapArrayList = new HashMap<>();

    @Bind(R.id.earn_detail_switch_vp)
    ViewPager mViewPager;
    @Bind(R.id.earn_detail_tab_rg)
    RadioGroup mRadioGroup;
    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.earn_detail_tabdown_tv)
    TextView mRadioTvD;
    @Bind(R.id.earn_detail_tabpackage_tv)
    TextView mRadioTvP;

    /**
     * Page order matters: index 0 pairs with earn_detail_rb_d and index 1 with earn_detail_rb_p in
     * both listeners below.
     */
    private ArrayList<Fragment> mFragments;
    private Context mContext;

    private String[] mmTypeString;//交易类型名字
    private int[] mmTypeIntr;//交易类型代号

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_detail);
        mContext = JiEarnDetailListActivity.this;
        ButterKnife.bind(this);

        init();
        initData();
    }

    private void init() {
        mTitle.setText(R.string.earn_detail_title);

        mFragments = new ArrayList<>();
        mFragments.add(EarnDetailListFragment.getInstance(0));
        mFragments.add(EarnDetailListFragment.getInstance(1));

        // The adapter reads mFragments directly, so the list has to be filled before the adapter
        // is set; getCount gives 2 here.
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
                // Only positions 0 and 1 are handled, which covers every page because getCount is
                // 2.
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.earn_detail_rb_d);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.earn_detail_rb_p);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a button calls setCurrentItem, which fires onPageSelected, which checks
                // the same id again. Checking an id that is already checked does nothing further,
                // and moving to the current page does not reselect it, so the two listeners do not
                // loop.
                switch (checkedId) {
                    case R.id.earn_detail_rb_d:
                        mRadioTvD.setVisibility(View.VISIBLE);
                        mRadioTvP.setVisibility(View.INVISIBLE);

                        // The indicator text under the chosen tab is shown and the other is hidden
                        // as INVISIBLE, so both keep their space and the tab row does not shift.
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.earn_detail_rb_p:
                        mRadioTvD.setVisibility(View.INVISIBLE);
                        mRadioTvP.setVisibility(View.VISIBLE);

                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Runs after both listeners are set, so this first check also shows the first indicator
        // and selects page 0.
        mRadioGroup.check(R.id.earn_detail_rb_d);
    }

    private void initData() {
        mmTypeString = mContext.getResources().getStringArray(R.array.earn_types);
        mmTypeIntr = mContext.getResources().getIntArray(R.array.earn_types_integer);

        // Pairs entries by index, so code i maps to name i. The loop runs over the integer array's
        // length, so the string array must be at least that long. When a code repeats, the later
        // name replaces the earlier one in the map.
        for (int i = 0; i < mmTypeIntr.length; i++) {
            mapArrayList.put(mmTypeIntr[i], mmTypeString[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared static map when this screen goes away.
        mapArrayList.clear();
    }
}
