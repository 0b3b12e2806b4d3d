/*
 * Shows a three-page swipeable introduction made of images, with a row of dots marking the current
 * page. onCreate reads whether the screen came from the logo screen, builds the pages and dots,
 * and gives the pages to the pager adapter. Page changes move the dot highlight and can reveal the
 * login button on the last page. Skip and login both finish the screen, but first route onward by
 * stored login mode when opened from the logo screen. Decoded images are tracked so onDestroy can
 * recycle them.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.ui.adapter.JiGuideVpAdapter;

import java.util.ArrayList;

/**
 * 产品介绍界面 .
 */
public class JiGuideActivity extends JiBaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = JiGuideActivity.class.getSimpleName();

    private Context mContext;

    @Bind(R.id.guide_vp)
    ViewPager mGuideVP;//引导页的ViewPager
    private JiGuideVpAdapter mAdapter;//适配器
    private ArrayList<View> mView;//数据源

    /**
     * Sets both how many pages are inflated and the size of mDotViews; the switch in initImages
     * only has cases for indices 0 to 2.
     */
    private static final int GUIDE_TOTAL = 3;//页卡总数
    private ImageView[] mDotViews;//装载点的数组

    @Bind(R.id.guide_dot_ll)
    LinearLayout mDotLL; //存放圆点的布局
    @Bind(R.id.guide_btn_login)
    Button mLoginBtn;// 进入按钮
    /**
     * Index of the page whose dot is selected; starts at 0 to match the dot preselected in
     * initDots.
     */
    private int mPrePosition = 0;  // 记录上一位置


    private Bitmap mBitmap;
    private ArrayList<Bitmap> bitmapList;
    /**
     * Taken from the "is_from_logo" extra and false when it is absent; while false, skip and login
     * only close the screen and onPageSelected never makes the login button visible.
     */
    private boolean mIsFromLogo;

    @OnClick(R.id.guide_btn_skip)
    void onClickSkip() {
        if (mIsFromLogo) {
            startActivity();
        }
        finish();
    }

    @OnClick(R.id.guide_btn_login)
    void onClickLogin() {
        if (mIsFromLogo) {
            startActivity();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mContext = this;
        // Binding must come before initView, which uses mGuideVP and mDotLL, and bitmapList must
        // exist before initImages adds to it.
        ButterKnife.bind(this);
        bitmapList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            mIsFromLogo = intent.getBooleanExtra("is_from_logo", false);
        }
        initView();

    }

    /**
     * 实例化控件
     */
    private void initView() {

        initImages();
        initDots();

        mAdapter = new JiGuideVpAdapter(mView);
        mGuideVP.setAdapter(mAdapter);
        mGuideVP.setOnPageChangeListener(this);
        mGuideVP.setCurrentItem(0);
    }

    /**
     * 初始化图片Id
     */
    private void initImages() {
        mView = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < GUIDE_TOTAL; i++) {
            View view = inflater.inflate(R.layout.item_guide, null);
            ImageView pic = (ImageView) view.findViewById(R.id.guide_image_iv);
            switch (i) {
                case 0:
                    // Each decoded bitmap becomes a page background; mBitmap ends up holding only
                    // the last one, while bitmapList keeps all three for recycling.
                    mBitmap = loadWelcomeBitmap(R.mipmap.guide_img_one);
                    pic.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                    break;
                case 1:
                    mBitmap = loadWelcomeBitmap(R.mipmap.guide_img_two);
                    pic.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                    break;
                case 2:
                    mBitmap = loadWelcomeBitmap(R.mipmap.guide_img_three);
                    pic.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                    break;
            }
            mView.add(view);
        }
    }

    private Bitmap loadWelcomeBitmap(int id) {
        // Decodes through mContext, so mContext must be set before initView runs.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        bitmapList.add(bitmap);
        return bitmap;
    }

    /**
     * 初始化
     * 底部圆点
     */
    private void initDots() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置每个小圆点距离左边的间距
        mParams.setMargins(10, 0, 10, 0);

        mDotViews = new ImageView[GUIDE_TOTAL];
        for (int i = 0; i < mView.size(); i++) {
            ImageView dotImg = new ImageView(this);
            //设置宽高
            dotImg.setLayoutParams(mParams);
            //设置选择器
            dotImg.setImageResource(R.drawable.guide_dot_selector);
            if (i == 0) {
                dotImg.setSelected(true);
            } else {
                dotImg.setSelected(false);
            }
            // Index i in mDotViews matches page i, which onPageSelected relies on.
            mDotViews[i] = dotImg;
            mDotLL.addView(dotImg);
        }
    }


    /**
     * 滑动监听
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // For example, moving from page 0 to page 2 selects dot 2, clears dot 0 and stores 2, so
        // the next change clears the right dot.
        if (position != mPrePosition) {
            mDotViews[position].setSelected(true);
            mDotViews[mPrePosition].setSelected(false);
            mPrePosition = position;
        }

        // The login button shows only on the last page (index 2) and only when opened from the
        // logo screen; every other page hides it with GONE.
        if (position == mDotViews.length - 1) {
            if (mIsFromLogo) {
                mLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mLoginBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void startActivity() {
        // A negative login mode opens the login switch screen, 0 opens the main screen, 1 depends
        // on registration status, and any other value only shows an error toast.
        if (JiConfig.getLoginMode() < 0) {
            Intent intent = new Intent(mContext, JiLoginSwitchActivity.class);
            startActivity(intent);
        } else if (JiConfig.getLoginMode() == 0) {
            //无锁注册登录
            Intent intent = new Intent();
            intent.setClass(mContext, JiMainActivity.class);
            startActivity(intent);
        } else if (JiConfig.getLoginMode() == 1) {
            if (JiConfig.getRegStatus() == 1) {
                //注册登录
                if (!TextUtils.isEmpty(JiConfig.getProfilesPassword())) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, JiMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, JiRegisterActivity.class);
                    intent.putExtra("login_mode_key", false);
                    intent.putExtra("state_key", 1);
                    startActivity(intent);
                }
            } else {
                // The caller still finishes this screen after the toast, so no next screen opens.
                Toast.makeText(mContext, R.string.global_error, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, R.string.global_error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:

                // Back is consumed and never reaches the base class, so the screen is left only
                // through skip, login, or a result with request and result codes both 9.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == 9) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each decoded page image once the screen is destroyed, skipping any already
        // recycled.
        for (Bitmap bitmap : bitmapList) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

}
