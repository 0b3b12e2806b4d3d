/*
 * Shows a lock screen of vertically paged ad images with a live clock and date, and turns swipe
 * messages into actions. On each resume it reads the cached ad list and builds one image page and
 * one blurred background drawable for each ad that has a local picture path. Whenever a page is
 * selected, it updates the arrows, the left-action icon, the lock state and the reward text for
 * that ad. A Handler, handed to the main layout, receives right and left messages. Left opens an
 * app-detail, share or web screen for the current ad; right records the right-slide reward shown
 * in a text that a request started in onCreate fills in. Earnings go through uploadEarningsRecord,
 * which may also post a notification, and the clock runnable only runs between onStart and onStop.
 */
package com.ralvarix.jilocker.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.provider.JiEarningsRecord;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.request.JiAdvertiseApi2;
import com.ralvarix.jilocker.request.JiEarningsRecordApi;
import com.ralvarix.jilocker.request.JiRightSlideMoneyManager;
import com.ralvarix.jilocker.request.JiRightSlideMoneyManager.OnRightSlideMoneyListener;
import com.ralvarix.jilocker.ui.view.JiLockBgFrameLayout;
import com.ralvarix.jilocker.ui.view.JiLockerGuideView;
import com.ralvarix.jilocker.ui.view.JiLockerMainLayout;
import com.ralvarix.jilocker.ui.view.JiVerticalViewPager;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JiLockerMainActivity extends Activity {
	public static final String TAG = JiLockerMainActivity.class.getSimpleName();
	private static final  int  TIME_INTERVAL=5;
	
	/**
	 * HANDLE_RIGHT and HANDLE_LEFT are the Message.what values that mHandler dispatches; any other
	 * value is ignored.
	 */
	public static final int HANDLE_RIGHT = 1;
	public static final int HANDLE_LEFT = 2;	
	private JiVerticalViewPager mVerticalPager;
	private ArrayList<View> mVerticalViewList;
	private int mTotalPage = 0;
	/**
	 * Index of the selected page; because addVerticalView keeps only ads that got a page, it also
	 * indexes mAppInfoDataList, and doHandleLeft reads the ad at this index.
	 */
	private int mCurDataListIndex = 0;
	private ArrayList<JiAppInfoData> mAppInfoDataList;
	private TextView mTimeTv;
	private TextView mDateTv, mWeekTv, mLiftMoneyTv, mRightMoneyTv;
	private ImageView mArrowUpIv, mArrowDownIv, mLeftIv;
	private JiLockerMainLayout mMainLayout;
	private JiLockerGuideView mLockerGuideView;
	private Context mContext;
	private int mMonthOfYear;
	private int mDayOfMonth;
	private JiLockBgFrameLayout mBgFrameLayout;
	/**
	 * Blurred backgrounds, one per page in page order, handed to the background layout together
	 * with the scroll position and offset.
	 */
	private ArrayList<Drawable> mDrawableLists;
	
	private JiRightSlideMoneyManager mRightSlideMoneyManager;
	/**
	 * Two file paths of default ad images, filled by prepareDefaultAd; they are used in place of
	 * the ads' own images when the list holds exactly two entries.
	 */
	private String [] dests;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// mContext must be set before prepareDefaultAd, which opens raw resources through it.
		mContext = this;
		
		prepareDefaultAd();
		
		initView();
		// The right-slide reward request fills mRightMoneyTv, whose text doHandleRight later
		// parses.
		reqRightSlideMoney();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void modifyStateBar() {
		// 设置状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and up the status bar becomes translucent; older versions keep the
			// default.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Calendar months are zero-based, hence the +1 when shown; for example, March gives 2 and
		// is shown as 3 followed by the month string.
		mMonthOfYear = Calendar.getInstance().get(Calendar.MONTH);
		mDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		mDateTv.setText(mMonthOfYear + 1 + getString(R.string.global_month) + mDayOfMonth + getString(R.string.global_day));
		mWeekTv.setText(new SimpleDateFormat("EEEE").format(new Date()));
		// Starts the per-second clock; onStop removes the same runnable, so it stops ticking while
		// the screen is not visible.
		mHandler.post(mRunnable);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Old page views are removed so that rebuilding from the cache on each resume does not
		// stack pages.
		if (mVerticalPager != null && mVerticalPager.getChildCount() > 0)
			mVerticalPager.removeAllViews();

		// Page views and data are rebuilt from the cached ad list on every resume; setVerticalData
		// then installs a new adapter over the rebuilt views.
		mAppInfoDataList = JiAdvertiseApi2.getInstance().getCacheList();
		
		addVerticalView();
		setVerticalData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the right-slide money request started in onCreate.
		if (mRightSlideMoneyManager != null)
			mRightSlideMoneyManager.cancel();
		if (mDrawableLists != null)
			mDrawableLists.clear();
		stopArrowDownAnim();
	}
	
	private void prepareDefaultAd(){
		// Builds the two destination paths under the ad image directory; each missing file is
		// filled by copying the matching bundled image, and existing files are left as they are.
		dests = new String[]{JiCommonUtils.getAdImgPath() 
				+ File.separator + "defaultAd1_img", JiCommonUtils.getAdImgPath() 
				+ File.separator + "defaultAd2_img"};
		int[] defaultImgs = new int[]{R.mipmap.default_ad_1, R.mipmap.default_ad_2};
		
		for (int i = 0; i < dests.length; i++) {
			if (!JiCommonUtils.isFileExist(dests[i])) {
				InputStream is = mContext.getResources().openRawResource(defaultImgs[i]);
				// The copy result is only logged, with both outcomes at error level.
				if (JiCommonUtils.inputStreamToFile(is, dests[i])) {
					JiLog.error(TAG, "default ad save success. destPath=" + dests[i]);
				} else {
					JiLog.error(TAG, "default ad save failed. destPath=" + dests[i]);
				}
			}
		}
	}
	
	private void initView(){
		modifyStateBar();
		
		mMainLayout = (JiLockerMainLayout) findViewById(R.id.my_relative_layout);
		mMainLayout.setMainHandler(mHandler);
		mDateTv = (TextView) findViewById(R.id.date);
		mWeekTv = (TextView) findViewById(R.id.week);
		mTimeTv = (TextView) findViewById(R.id.lockmain_time_tv);
		mLiftMoneyTv = (TextView) findViewById(R.id.lockmain_downget_tv);
		mRightMoneyTv = (TextView) findViewById(R.id.lockmain_unlock_tv);

		mArrowUpIv = (ImageView) findViewById(R.id.lockmain_arrow_up);
		mArrowDownIv = (ImageView) findViewById(R.id.lockmain_arrow_down);
		mLeftIv = (ImageView) findViewById(R.id.lockmain_down_iv);
		mLockerGuideView = (JiLockerGuideView) findViewById(R.id.locker_guide_view);

		// The down arrow's background must be an AnimationDrawable, or this cast throws.
		mArowDownAnim = (AnimationDrawable) mArrowDownIv.getBackground();
		startArrowDownAnim();
		
		mDateTv.setText(mMonthOfYear + 1 + getString(R.string.global_month) + mDayOfMonth + getString(R.string.global_day));
		mWeekTv.setText(new SimpleDateFormat("EEEE").format(new Date()));
		mVerticalPager = (JiVerticalViewPager) findViewById(R.id.lockmain_picture_vvp);
		mBgFrameLayout = (JiLockBgFrameLayout) findViewById(R.id.lock_main_root_fl);
		// The guide view is shown only when the config returns -1 for the guide state; otherwise
		// it keeps its layout visibility.
		if (JiConfig.getLockerGuideState() == -1)
			mLockerGuideView.setVisibility(View.VISIBLE);

	}

	/**
	 * 加载更多的view
	 */

	private void addVerticalView() {
		// With no cached ads nothing is rebuilt; on the first run mVerticalViewList stays null, so
		// setVerticalData returns at once.
		if (mAppInfoDataList == null || mAppInfoDataList.size() == 0) {
			JiLog.key(TAG, "mAppInfoDataList is null.");
			return;
		}

		// Both lists are reused across resumes and emptied before they are refilled.
		if (mVerticalViewList == null)
			mVerticalViewList = new ArrayList<View>();
		else 
			mVerticalViewList.clear();
		
		if (mDrawableLists == null)
			mDrawableLists = new ArrayList<Drawable>();
		else
			mDrawableLists.clear();

		ArrayList<JiAppInfoData> pageDataList = new ArrayList<JiAppInfoData>();
		for (int i = 0; i < mAppInfoDataList.size(); i++) {
			String picLPath = mAppInfoDataList.get(i).getPicLPath();
			// Ads without a local large-picture path are skipped entirely: they get no page, no
			// background and no data entry.
			if (!TextUtils.isEmpty(picLPath)) {
				// Each page's background is a blurred bitmap of the ad's local picture, added in
				// the same order as the pages.
				Bitmap aBitmap = JiBitmapUtils.doBlur(mContext, picLPath, 4, false);
				mDrawableLists.add(new BitmapDrawable(aBitmap));

				ImageView innerImageView = new ImageView(mContext);
				innerImageView.setScaleType(ScaleType.FIT_XY);
				innerImageView.setBackgroundColor(Color.TRANSPARENT);
				// Exactly two cached ads means the pages show the two default images from dests,
				// matched by index; any other count loads each ad's remote URL, with default_ad_1
				// as both placeholder and error image.
				if (mAppInfoDataList.size() == 2) {
					Glide.with(mContext).load(dests[i]).into(innerImageView);
				} else {
					Glide.with(mContext).load(mAppInfoDataList.get(i).getPicLUrl())
					.placeholder(R.mipmap.default_ad_1).error(R.mipmap.default_ad_1).into(innerImageView);
				}

				mVerticalViewList.add(innerImageView);
				pageDataList.add(mAppInfoDataList.get(i));
			}
		}

		// Only ads that got a page are kept, so each data index equals its page position.
		mAppInfoDataList = pageDataList;
		mTotalPage = mVerticalViewList.size();
		
		// This check is keyed on the page count rather than the list size: whenever two pages
		// result, their backgrounds are rebuilt from the two default images.
		if (mTotalPage == 2) {
			mDrawableLists.clear();
			for (int i = 0; i < mTotalPage; i++) {
				Bitmap aBitmap = JiBitmapUtils.doBlur(mContext, dests[i], 4, false);
				mDrawableLists.add(new BitmapDrawable(aBitmap));
			}
		}

		mBgFrameLayout.setmDrawableLists(mDrawableLists);
		
		// Selecting page 0 up front sets the arrows, left icon and reward text before any swipe,
		// because the page listener is only attached later in setVerticalData.
		onVerticalPageSelected(0);
		
		// With two pages the root background is set at once to the blurred first default image; a
		// null bitmap leaves the background unchanged.
		if (mTotalPage == 2) {
			Bitmap firstBitmap = JiBitmapUtils.doBlur(mContext, dests[0], 4, false);
			if (firstBitmap != null) {
				mBgFrameLayout.setBackgroundDrawable(new BitmapDrawable(firstBitmap));
			}
		}
	}

	private void setVerticalData() {
		if (mVerticalViewList == null)
			return;
		
		mVerticalPager.setAdapter(new VerticalViewAdapter(mVerticalViewList));
		mVerticalPager.setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View view, float position) {
				// Pages at or before the current position are reset to no shift. A page coming in
				// from below (0 < position <= 1) is shifted up by its height times position; for
				// example, height 1200 and position 0.25 give translationY -300. Pages further
				// away are left unchanged.
				int pageHeight = view.getHeight();
				if (position <= 0) {
					ViewHelper.setTranslationY(view, 0);
				} else if (position <= 1) {
					ViewHelper.setTranslationY(view, pageHeight * -position);
				}
			}
		});

		mVerticalPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The scroll position and fractional offset go to the background layout, which is
				// invalidated so it redraws for this exact point of the swipe.
				mBgFrameLayout.setmDegree(positionOffset);
				mBgFrameLayout.setmPosition(position);
				mBgFrameLayout.invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				MobclickAgent.onEvent(mContext, "lock_main_page_selected");
				onVerticalPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void onVerticalPageSelected(int page) {
		// Arrow rules with 3 pages: page 0 shows only down, page 2 only up, and page 1 both. A
		// single page hides both arrows, because the last check overrides the first two, which
		// both match page 0.
		if (page == 0) {
			mArrowUpIv.setVisibility(View.GONE);
			mArrowDownIv.setVisibility(View.VISIBLE);
		}
		if (page == mTotalPage - 1) {
			mArrowUpIv.setVisibility(View.VISIBLE);
			mArrowDownIv.setVisibility(View.GONE);
		}
		if (page > 0 && page < mTotalPage - 1) {
			mArrowDownIv.setVisibility(View.VISIBLE);
			mArrowUpIv.setVisibility(View.VISIBLE);
		}
		if (mTotalPage == 1) {
			mArrowDownIv.setVisibility(View.GONE);
			mArrowUpIv.setVisibility(View.GONE);
		}
		
		// The down arrow animates on every page except the last; clearAnimation also detaches the
		// translate animation from the view.
		if (page < mTotalPage -1) {
			startArrowDownAnim();
		} else {
			stopArrowDownAnim();
			mArrowDownIv.clearAnimation();
		}

		mCurDataListIndex = page;
		// The range check guards the list lookup; with zero pages (ads present but none with a
		// local picture), page 0 fails it and only an error is logged.
		if (mCurDataListIndex >= 0 && mCurDataListIndex <= (mTotalPage - 1)) {
			int adType = mAppInfoDataList.get(mCurDataListIndex).getAdType();
			// The ad type selects both the left icon and the main layout's lock state: 1 is
			// download, 2 is web and 3 is share; any other type keeps the previous icon and state.
			if (adType == 1) {
				mLeftIv.setImageResource(R.mipmap.locker_bottom_download_unselected);
				mMainLayout.setLockState(1);
			} else if (adType == 3) {
				mLeftIv.setImageResource(R.mipmap.locker_bottom_share_unselected);
				mMainLayout.setLockState(3);
			} else if (adType == 2) {
				mLeftIv.setImageResource(R.mipmap.locker_bottom_web_unselected);
				mMainLayout.setLockState(2);
			}
			// Rewards below 1e-06 count as none and blank the text; otherwise the text shows two
			// decimals after the currency symbol string, so 1.5 shows as 1.50.
			if (mAppInfoDataList.get(mCurDataListIndex).getTotalRewards() < 1e-06) {
				mLiftMoneyTv.setText("");
			} else {
				mLiftMoneyTv.setText(getString(R.string.global_symbol)
						+ String.format("%.2f", mAppInfoDataList.get(mCurDataListIndex).getTotalRewards()));
			}
		} else {
			JiLog.error(TAG, "Index out of length");
		}
	}

	/**
	 * The adapter hands out the prebuilt views themselves as page keys, so isViewFromObject is a
	 * plain identity check and destroyItem only detaches the view, keeping it in the list for
	 * reuse.
	 */
	private class VerticalViewAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public VerticalViewAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	/**
	 * 获取系统时间
	 */

	private Runnable mRunnable = new Runnable() {
		public void run() {
			// The time refreshes every second in 24-hour HH:mm format. During the 00:00 minute the
			// date and weekday are recomputed on every tick, so about sixty times around midnight.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());//获取时间
			String nowTime = formatter.format(curDate);
			mTimeTv.setText(nowTime);
			if (nowTime.equals("00:00")) {
				mMonthOfYear = Calendar.getInstance().get(Calendar.MONTH);
				mDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				mDateTv.setText(mMonthOfYear + 1 + getString(R.string.global_month) 
						+ mDayOfMonth + getString(R.string.global_day));
				mWeekTv.setText(new SimpleDateFormat("EEEE").format(new Date()));
			}
			// The runnable re-posts itself on each run, forming the loop that onStart begins and
			// onStop breaks with removeCallbacks.
			mHandler.postDelayed(mRunnable, 1000L);
		}
	};

	/**
	 * 执行左滑逻辑
	 */
	private void doHandleLeft() {
		// Reads the ad of the current page; a null entry shows a retry toast and returns without
		// finishing.
		JiAppInfoData data = mAppInfoDataList.get(mCurDataListIndex);
		if (data == null) {
			Toast.makeText(mContext, getString(R.string.global_try_again), Toast.LENGTH_LONG).show();;
			return;
		}
		
		if (data.getAdType() == 1) {  // app
			// Before each screen opens, the ad's small picture or icon is copied to a fixed
			// temporary path, and the ad itself is passed as a Parcelable extra.
			JiCommonUtils.copyFile(data.getPicSPath(), JiConsts.TMP_SMALL_IMG_FULL_PATH);
			Intent intentAppInfo = new Intent(this, JiAppInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("app_info", data);
			intentAppInfo.putExtras(bundle);
			startActivity(intentAppInfo);
		} else if (data.getAdType() == 3) { // share
			// The icon copy and event count happen only for share types 1 and 2; other share types
			// open the share screen directly.
			if (data.getShareType() == 1
					|| data.getShareType() == 2) {
				JiCommonUtils.copyFile(mAppInfoDataList.get(mCurDataListIndex).getIconPath(), JiConsts.TMP_ICON_IMG_FULL_PATH);
				MobclickAgent.onEvent(mContext, "share_left_weixin");
			}
			
			Intent intent = new Intent(this, JiShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("share_data", data);
			intent.putExtras(bundle);
			intent.putExtra("share_from", 6);
			startActivity(intent);
		} else if (data.getAdType() == 2) { // web
			JiCommonUtils.copyFile(mAppInfoDataList.get(mCurDataListIndex).getIconPath(), JiConsts.TMP_ICON_IMG_FULL_PATH);
			Intent intentWeb = new Intent(mContext, JiWebActivity.class);
			intentWeb.putExtra("fun", 2);
			Bundle bundle = new Bundle();
			bundle.putParcelable("app_info", data);
			intentWeb.putExtras(bundle);
			intentWeb.putExtra("url", data.getGoUrl());
			startActivity(intentWeb);
			
			// Only web ads credit a left-slide reward, recorded as left sliding with the webpage
			// subtype, and only when the reward is positive.
			if (data.getTotalRewards() > 0.0f) {
				uploadEarningsRecord(data.getAdId(), data.getTotalRewards(), 
						JiEarningsRecord.TYPE_LEFT_SLIDING, JiEarningsRecord.SUBTYPE_WEBPAGE);
			}			
		}
		// Any non-null ad, even one of an unknown type, ends the lock screen here.
		finish();
	}

	/**
	 * 执行右滑逻辑
	 */
	private void doHandleRight() {
		// 不包括金额符号
		String rightMoney = mRightMoneyTv.getText().toString().trim();
		// Drops the first character of the shown text, which is the symbol string added in
		// reqRightSlideMoney; for example, a symbol followed by 0.50 yields 0.50 and a reward of
		// 0.5. An empty text skips the upload.
		String money = "";
		if (!TextUtils.isEmpty(rightMoney))
			money = rightMoney.substring(1, rightMoney.length());

		if (!TextUtils.isEmpty(money))
			uploadEarningsRecord(0, Float.parseFloat(money), JiEarningsRecord.TYPE_RIGHT_SLIDING, 0);
		
		// The daily right-slide task flag is set to 1 on every right slide, whether or not any
		// money was shown.
		if (JiConfig.getDailyTaskRightSlide() != 1)
			JiConfig.setDailyTaskRightSlide(1);
		finish();
	}
	
	/**
	 * 
	* @Title: uploadEarningsRecord 
	* @Description: 上传收益记录
	* @param adid 广告编号
	* @param money 广告收益
	* @param type 收益类型
	* @param subType 收益子类
	* @return void
	 */
	private void uploadEarningsRecord (int adid, float money, int type, int subType) {
		// Zero or negative amounts send nothing and show no notification.
		if (money <= 0.0f)
			return;

		JiEarningsRecordData erData = new JiEarningsRecordData();
		erData.setAdId(adid);
		erData.setUid(JiConfig.getProfilesId());
		erData.setMid(JiConfig.getDeviceMid());
		erData.setMoney(money);
		erData.setType(type);
		// The subtype is only set when positive; right slides pass 0, so their record keeps the
		// data object's default.
		if (subType > 0) {
			erData.setSubType(subType);
		}
		erData.setTimestamp(System.currentTimeMillis());
		int ret = JiEarningsRecordApi.getInstance().uiAsyncReq(erData, true);
		// A notification appears only when the async request returns a non-negative code and the
		// earnings notify flag is 1; the amount is formatted into the notification text.
		if (ret >= 0 && JiConfig.getEarningsNotifyFlag() == 1) {
			try {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
						.setContentTitle(getText(R.string.app_name))
						.setContentText(String.format(getResources().getString(R.string.global_notify_three), money))
						.setSmallIcon(R.mipmap.ic_small_notify)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
				// Only versions below API 11 get a content intent, built from an empty Intent.
				if (Build.VERSION.SDK_INT < 11) {
					Intent intent = new Intent();
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
					builder.setContentIntent(contentIntent);
				}
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
				// The app_name resource id serves as the notification id, so each new earnings
				// notice replaces the previous one.
				notificationManager.notify(R.string.app_name, builder.build());  
			} catch (Exception e) {
				// Any failure to build or post the notification is logged and ignored; the upload
				// has already been requested by then.
				JiLog.key(TAG, "notify failed.");
			}
		}
	}

	/**
	 * 获取右滑收益
	 */
	private void reqRightSlideMoney() {
		mRightSlideMoneyManager = new JiRightSlideMoneyManager(mContext, new OnRightSlideMoneyListener() {
			@Override
			public void onFailure(String errMsg) {
				// Both callbacks post to the UI thread with runOnUiThread before touching
				// mRightMoneyTv; a failure blanks the text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRightMoneyTv.setText("");
					}
				});
			}

			@Override
			public void onSuccess(String money) {
				String showMoney = "";
				try {
					// Empty, unparsable or below-1e-06 amounts give an empty text; other amounts
					// get the symbol and two decimals, so 3.456 becomes 3.46 and 0.5 becomes 0.50.
					if (TextUtils.isEmpty(money)) {
						showMoney = "";
					} else if (Float.parseFloat(money) < 1e-06) {
						showMoney = "";
					} else {
						showMoney = getString(R.string.global_symbol) + new DecimalFormat("##0.00").format(Float.parseFloat(money));
					}
				} catch (Exception e) {
				}
				final String finalShowMoney = showMoney;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRightMoneyTv.setText(finalShowMoney);
					}
				});
			}
		});
		mRightSlideMoneyManager.req();
	}
	

	/**
	 * The handler is handed to the main layout in initView; it runs the swipe actions and also
	 * carries the clock runnable.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_RIGHT:
				doHandleRight();
				break;
			case HANDLE_LEFT:
				doHandleLeft();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it cannot leave the lock screen; other keys go to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private AnimationDrawable mArowDownAnim;
	private TranslateAnimation mTranslateAnim;
	/**
	 * Stops the frame animation only if it is running and cancels the translate animation; both
	 * null checks let this run before either animation exists.
	 */
	private void stopArrowDownAnim() {
		if (mArowDownAnim != null && mArowDownAnim.isRunning())
			mArowDownAnim.stop();
		if (mTranslateAnim != null)
			mTranslateAnim.cancel();
	}
	
	/**
	 * Restarts the down-arrow motion. The frame animation starts if it is idle, and a single
	 * translate animation, created once, moves the arrow 50 px down over 1050 ms with
	 * acceleration, repeating forever. reset and startNow restart it from the beginning on each
	 * call.
	 */
	private void startArrowDownAnim() {
		if (mArowDownAnim != null && !mArowDownAnim.isRunning())
			mArowDownAnim.start();
		
		if (mTranslateAnim == null) {
			mTranslateAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 50.0f);     
			mTranslateAnim.setDuration(1050);
			mTranslateAnim.setFillAfter(true);//设置为true，动画转化结束后被应用
			mTranslateAnim.setRepeatMode(Animation.RESTART);   
			mTranslateAnim.setRepeatCount(Animation.INFINITE);   
			mTranslateAnim.setInterpolator(new AccelerateInterpolator());
		}
		mArrowDownIv.setAnimation(mTranslateAnim);
		mTranslateAnim.reset();
		mTranslateAnim.startNow(); 
	}
}
