/*
 * Hosts the shop screen: a four-page ViewPager of JiShopItemFragment children, a radio-button tab
 * row and tab image views kept in step with the pager, a picture slider fed by
 * JiShopSlidePicManager, and a drag-top layout. Tab clicks, radio checks and page swipes all go
 * through changeTabRbState and setCurrentItem. Selecting the fourth page jumps back to the first
 * and opens JiExchangeNotesActivity. Slide data arrives through manager callbacks, is posted to
 * mHandler and is applied there. EventBus events, received only between onResume and onPause, can
 * reload the slides or change the drag layout's touch mode.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.request.JiShopSlidePicManager;
import com.ralvarix.jilocker.ui.activity.JiExchangeNotesActivity;
import com.ralvarix.jilocker.ui.view.JiDragTopLayout;
import com.ralvarix.jilocker.ui.view.JiPicSlideView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 商品列表
 */
public class ShopFragment extends Fragment {

	/**
	 * Used as the page name in the MobclickAgent page start and page end calls.
	 */
	private static final String TAG = ShopFragment.class.getName();

	/**
	 * Passed to JiShopItemFragment.getInstance in initView; the order of the list there makes
	 * these pages 0 to 3.
	 */
	public static final int RE_SHOP_VIRTUAL = 1; // 虚拟商品
	public static final int RE_SHOP_ENTITY = 2; // 实物兑换
	public static final int RE_SHOP_EXCHANGE = 3; // 商品兑换
	public static final int RE_SHOP_MORE = 4; // 更多精彩
	public static final int REQUEST_SHOP = 34;

	/**
	 * Values for Message.what, sent from the slide picture callbacks to mHandler.
	 */
	private static final int HANDLER_SLIDE_PIC_OK = 3;
	private static final int HANDLER_SLIDE_PIC_ERROR = 4;

	/**
	 * Tab states for changeTabRbState. Each one is also the ViewPager index of its page, so state
	 * 2 goes with page 2.
	 */
	private static final int RADIOBUTTON_STATE_HF = 0;
	private static final int RADIOBUTTON_STATE_QB = 1;
	private static final int RADIOBUTTON_STATE_ZFB = 2;
	private static final int RADIOBUTTON_STATE_MORE = 3;

	@Bind(R.id.shop_tab_rg)
	RadioGroup mTypeTabRg;
	@Bind(R.id.shop_huafei_tv)
	TextView mHuafeiTv;
	@Bind(R.id.shop_qbi_tv)
	TextView mQbiTv;
	@Bind(R.id.shop_zhifubao_tv)
	TextView mZhifubaoTv;
	@Bind(R.id.shop_more_tv)
	TextView mMoreTv;
	@Bind(R.id.shop_huafei_rb)
	RadioButton mHuafeiRb;
	@Bind(R.id.shop_qbi_rb)
	RadioButton mQbiRb;
	@Bind(R.id.shop_zhifubao_rb)
	RadioButton mZhifubaoRb;
	@Bind(R.id.shop_more_rb)
	RadioButton mMoreRb;
	@Bind(R.id.shop_switch_vp)
	ViewPager mViewPager;
	@Bind(R.id.shop_picslide_vp)
	JiPicSlideView mPicSlideVp;
	@Bind(R.id.drag_layout)
	JiDragTopLayout mDragTopLayout;

	/**
	 * The host activity, captured in onCreate and used for toasts and the slider; it is null
	 * before onCreate.
	 */
	private Context mContext;
	private ShopFragmentStatePagerAdapter shopAdapter;
	private JiShopSlidePicManager mShopSlidePicManager;

	/**
	 * Read from the "requesttype" argument in onCreate and stays 0 without arguments. Only the
	 * value 2 enables the refresh in onHiddenChanged.
	 */
	private int mRequestType;

	/** 所在Activity未处于结束状态时为true */
	boolean isInCorrectState;

	/**
	 * Updates the tab look first, then moves the pager; if the page changes, onPageSelected
	 * applies the same state again.
	 */
	@OnClick(R.id.shop_tab_one_iv)
	void onClickTabOne() {
		changeTabRbState(RADIOBUTTON_STATE_HF);
		mViewPager.setCurrentItem(RADIOBUTTON_STATE_HF);
	}

	@OnClick(R.id.shop_tab_two_iv)
	void onClickTabTwo() {
		changeTabRbState(RADIOBUTTON_STATE_QB);
		mViewPager.setCurrentItem(RADIOBUTTON_STATE_QB);
	}

	@OnClick(R.id.shop_tab_three_iv)
	void onClickTabThree() {
		changeTabRbState(RADIOBUTTON_STATE_ZFB);
		mViewPager.setCurrentItem(RADIOBUTTON_STATE_ZFB);
	}

	/**
	 * The pager does not keep page 3: onPageSelected for position 3 resets to page 0 and starts
	 * JiExchangeNotesActivity, so this tab acts as a launcher.
	 */
	@OnClick(R.id.shop_tab_four_iv)
	void onClickTabFour() {
		changeTabRbState(RADIOBUTTON_STATE_MORE);
		mViewPager.setCurrentItem(RADIOBUTTON_STATE_MORE);
	}

	/**
	 * Created with the looper of the thread that constructs the fragment. Slide results are posted
	 * here, so the slider and the toast are updated on that thread rather than inside the manager
	 * callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SLIDE_PIC_OK:
				doHandlerSlideOk(msg);
				break;
			case HANDLER_SLIDE_PIC_ERROR:
				doHandlerSlideError((String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * msg.obj is the list from onSuccess, cast without a check; the slider receives the list
	 * together with mContext.
	 */
	private void doHandlerSlideOk(Message msg) {
		if (msg != null) {
			ArrayList<JiShopListInfoData> listInfoDatas = (ArrayList<JiShopListInfoData>) msg.obj;
			mPicSlideVp.setSlidePicStart(listInfoDatas, mContext);

		}
	}

	/**
	 * msg is the failure text from onFailure, shown as a short toast.
	 */
	private void doHandlerSlideError(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		// Binding has to come before initView, which uses the bound pager, radio group and text
		// views.
		ButterKnife.bind(this, view);

		initView();

		return view;
	}

	/**
	 * The request type goes into the arguments so Android restores it when it recreates the
	 * fragment; onCreate reads it back.
	 */
	public static ShopFragment getInstance(int requestType) {
		ShopFragment fragment = new ShopFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("requesttype", requestType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 when the key is missing.
			mRequestType = getArguments().getInt("requesttype");
		}

		mContext = getActivity();
		// Set true here, and set false in onPause once the host activity is finishing.
		isInCorrectState = true;
	}

	/**
	 * 获取商品图片信息
	 */
	private void getSlidePicInfo() {
		// Each call builds a new manager and replaces the field; onDestroy cancels only the last
		// one stored.
		mShopSlidePicManager = new JiShopSlidePicManager(getActivity());
		mShopSlidePicManager.req();
		mShopSlidePicManager
				.setOnSlidePicListener(new JiShopSlidePicManager.OnSlidePicListener() {

					@Override
					public void onSuccess(
							ArrayList<JiShopListInfoData> shopListInfoList) {
						// Both callbacks only post a Message, so the real handling runs in
						// mHandler.
						Message msg = new Message();
						msg.what = HANDLER_SLIDE_PIC_OK;
						msg.obj = shopListInfoList;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String msg) {
						Message message = new Message();
						message.what = HANDLER_SLIDE_PIC_ERROR;
						message.obj = msg;
						mHandler.sendMessage(message);
					}
				});
	}

	// 页面重新显示时，更新图片信息
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the fragment becomes shown, its user-visible hint is set and the
		// request type is 2. For example, a fragment created with getInstance(1) never refreshes
		// here.
		if (!hidden && getUserVisibleHint() && mRequestType == 2) {
			getSlidePicInfo();
			// 每次进来都设定为第一页
			mViewPager.setCurrentItem(0);
		}
	}

	/**
	 * EventBus delivers String events to this method on the main thread. Only the string "4"
	 * reloads the slide pictures; other strings are ignored.
	 */
	public void onEventMainThread(String refresh) {
		if (refresh != null && refresh.equals("4")) {
			getSlidePicInfo();
		}
	}

	/**
	 * Boolean events arrive on the posting thread and set the touch mode of the drag layout.
	 */
	public void onEvent(Boolean toTop) {
		mDragTopLayout.setTouchMode(toTop);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(TAG);
		// Registering in onResume and unregistering in onPause limits both event methods to the
		// resumed period; onDestroy unregisters again.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面onPause回调时进行目前的页面信息的捕获  
		MobclickAgent.onPageEnd(TAG);
		// Only a finishing activity clears the flag; a pause for any other reason leaves it true.
		if (getActivity().isFinishing()) {
			isInCorrectState = false;
		}
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		// The page fragments are created once and kept in this list, and the adapter returns these
		// same instances whenever a page is rebuilt.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(JiShopItemFragment
				.getInstance(RE_SHOP_VIRTUAL));
		fragmentList.add(JiShopItemFragment
				.getInstance(RE_SHOP_ENTITY));
		fragmentList.add(JiShopItemFragment
				.getInstance(RE_SHOP_EXCHANGE));
		fragmentList.add(JiShopItemFragment
				.getInstance(RE_SHOP_MORE));
		shopAdapter = new ShopFragmentStatePagerAdapter(
				getChildFragmentManager(), fragmentList);
		mViewPager.setAdapter(shopAdapter);

		// Keeps the tabs in step with swipes; setCurrentItem calls from code also arrive here.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					changeTabRbState(RADIOBUTTON_STATE_HF);
					break;
				case 1:
					changeTabRbState(RADIOBUTTON_STATE_QB);
					break;
				case 2:
					changeTabRbState(RADIOBUTTON_STATE_ZFB);
					break;
				// Resets the tabs and returns the pager to page 0, which enters this listener
				// again with position 0, and then starts the notes activity.
				case 3:
					changeTabRbState(RADIOBUTTON_STATE_HF);
					mViewPager.setCurrentItem(RADIOBUTTON_STATE_HF);
					Intent intent = new Intent(getActivity(),
							JiExchangeNotesActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Set before the check call below, so the first selection also runs through this listener
		// whenever it changes the checked button.
		mTypeTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.shop_huafei_rb:
					changeTabRbState(RADIOBUTTON_STATE_HF);
					mViewPager.setCurrentItem(RADIOBUTTON_STATE_HF);
					break;
				case R.id.shop_qbi_rb:
					changeTabRbState(RADIOBUTTON_STATE_QB);
					mViewPager.setCurrentItem(RADIOBUTTON_STATE_QB);
					break;
				case R.id.shop_zhifubao_rb:
					changeTabRbState(RADIOBUTTON_STATE_ZFB);
					mViewPager.setCurrentItem(RADIOBUTTON_STATE_ZFB);
					break;
				case R.id.shop_more_rb:
					changeTabRbState(RADIOBUTTON_STATE_MORE);
					mViewPager.setCurrentItem(RADIOBUTTON_STATE_MORE);
					break;
				default:
					break;
				}
			}
		});
		// Starts on the first tab. If the layout already marks this button as checked, RadioGroup
		// skips the listener.
		mTypeTabRg.check(R.id.shop_huafei_rb);
	}

	/** 修改tab的RB的显示状态 */
	private void changeTabRbState(int state) {
		// Exactly one indicator text view becomes visible and its radio button turns black, while
		// the other three turn gray; an unknown state changes nothing.
		switch (state) {
		case RADIOBUTTON_STATE_HF:
			mHuafeiTv.setVisibility(View.VISIBLE);
			mQbiTv.setVisibility(View.INVISIBLE);
			mZhifubaoTv.setVisibility(View.INVISIBLE);
			mMoreTv.setVisibility(View.INVISIBLE);

			mHuafeiRb.setTextColor(getResources().getColor(
					R.color.global_black));
			mQbiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mZhifubaoRb.setTextColor(getResources().getColor(R.color.global_gray));
			mMoreRb.setTextColor(getResources().getColor(R.color.global_gray));
			break;
		case RADIOBUTTON_STATE_QB:
			mHuafeiTv.setVisibility(View.INVISIBLE);
			mQbiTv.setVisibility(View.VISIBLE);
			mZhifubaoTv.setVisibility(View.INVISIBLE);
			mMoreTv.setVisibility(View.INVISIBLE);

			mHuafeiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mQbiRb.setTextColor(getResources().getColor(R.color.global_black));
			mZhifubaoRb.setTextColor(getResources().getColor(R.color.global_gray));
			mMoreRb.setTextColor(getResources().getColor(R.color.global_gray));
			break;
		case RADIOBUTTON_STATE_ZFB:
			mHuafeiTv.setVisibility(View.INVISIBLE);
			mQbiTv.setVisibility(View.INVISIBLE);
			mZhifubaoTv.setVisibility(View.VISIBLE);
			mMoreTv.setVisibility(View.INVISIBLE);

			mHuafeiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mQbiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mZhifubaoRb.setTextColor(getResources()
					.getColor(R.color.global_black));
			mMoreRb.setTextColor(getResources().getColor(R.color.global_gray));
			break;
		case RADIOBUTTON_STATE_MORE:
			mHuafeiTv.setVisibility(View.INVISIBLE);
			mQbiTv.setVisibility(View.INVISIBLE);
			mZhifubaoTv.setVisibility(View.INVISIBLE);
			mMoreTv.setVisibility(View.VISIBLE);

			mHuafeiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mQbiRb.setTextColor(getResources().getColor(R.color.global_gray));
			mZhifubaoRb.setTextColor(getResources().getColor(R.color.global_gray));
			mMoreRb.setTextColor(getResources()
					.getColor(R.color.global_black));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null means no slide fetch was ever started.
		if (mShopSlidePicManager != null)
			mShopSlidePicManager.cancel();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 子页面适配器，数据改变时重建全部页面，并忽略销毁页面时的状态异常
	 */
	public class ShopFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * getItem returns these stored instances rather than creating new ones, and getCount is
		 * the list size, 4 as built by initView.
		 */
		public ArrayList<Fragment> mfrgList;

		public ShopFragmentStatePagerAdapter(FragmentManager fm,
				ArrayList<Fragment> mfragment) {
			super(fm);
			mfrgList = mfragment;
		}

		@Override
		public Fragment getItem(int position) {
			return mfrgList.get(position);
		}

		@Override
		public int getCount() {
			return mfrgList.size();
		}

		/**
		 * POSITION_NONE marks every page as gone after notifyDataSetChanged, so all pages are
		 * rebuilt.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// An IllegalStateException thrown while removing a page fragment is printed and
			// ignored, so paging carries on.
			try {
				super.destroyItem(container, position, object);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the private mFragmentManager field of the support Fragment by reflection
			// after detaching. If the field is missing or cannot be set, the checked exception is
			// rethrown as a RuntimeException and onDetach fails.
			Field fm = Fragment.class.getDeclaredField("mFragmentManager");
			fm.setAccessible(true);
			fm.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
