/*
 * Shows the screen after an invitation is sent as two tabs backed by a two-page ViewPager. The
 * "from" extra picks the starting tab: direct invitations open on the first, INVITE_INDIR opens on
 * the second. The RadioGroup and pager are kept in step: selecting a page checks the matching
 * radio button, and checking a button shows its tab text, hides the other and moves the pager.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.fragment.InviteSuccessItemFragment;

import java.util.ArrayList;

/**
 * 发送邀请成功界面
 */
public class JiInviteItemSuccessActivity extends JiBaseFragmentActivity {
    private static final String TAG = JiInviteItemSuccessActivity.class.getSimpleName();

    private Context mContext;
    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.invite_success_tab_rg)
    RadioGroup mRadioGroup;//切换容器
    @Bind(R.id.invite_success_tabdown_tv)
    TextView mRadioTvD;
    @Bind(R.id.invite_success_tabpackage_tv)
    TextView mRadioTvP;
    @Bind(R.id.invite_success_switch_vp)
    ViewPager mViewPager;

    private ArrayList<Fragment> mFragments;//需要切换的fragment集合
    /**
     * Holds INVITE_DIR or INVITE_INDIR; defaults to INVITE_DIR when the extra is missing and stays
     * 0 without an intent, which acts like a direct invite.
     */
    private int mFrom;//跳转标志
    public static final int INVITE_DIR = 1;//直接邀请
    public static final int INVITE_INDIR = 2;//接收到邀请激活后邀请人员

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_inviteitem_seccess);
        mContext = this;
        ButterKnife.bind(this);
        // dirState must set mFrom before setFromData reads it, and initView must install the
        // adapter and listeners before setFromData switches tabs.
        dirState();
        initView();
        setFromData();
    }

    private void setFromData() {
        if (mFrom == INVITE_INDIR) {
            mRadioTvD.setVisibility(View.INVISIBLE);
            mRadioTvP.setVisibility(View.VISIBLE);
            // Overrides the first tab that initView checked by default; checking rb_p also runs
            // the group's listener, which applies the same visibility and page again.
            mViewPager.setCurrentItem(1);
            mRadioGroup.check(R.id.invite_success_rb_p);
        }
    }

    private void dirState() {
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getIntExtra("from", INVITE_DIR);
        }
    }

    private void initView() {
        mTitle.setText(R.string.invite_success_title);

        //将所需要切换的fragment放入其中
        mFragments = new ArrayList<>();
        // List index equals pager position, so position 0 pairs with rb_d and position 1 with rb_p
        // in both listeners.
        mFragments.add(InviteSuccessItemFragment.getInstance(0));
        mFragments.add(InviteSuccessItemFragment.getInstance(1));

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
        //设置滑动事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.invite_success_rb_d);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.invite_success_rb_p);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.invite_success_rb_d:
                        mRadioTvD.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the hidden text's space in the layout, unlike GONE.
                        mRadioTvP.setVisibility(View.INVISIBLE);
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.invite_success_rb_p:
                        mRadioTvD.setVisibility(View.INVISIBLE);
                        mRadioTvP.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        //默认选中第一个标签
        mRadioGroup.check(R.id.invite_success_rb_d);
    }

}
