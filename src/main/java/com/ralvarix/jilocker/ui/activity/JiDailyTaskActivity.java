/*
 * Shows the daily task list with the user's coin total, fetches it from the server on every start,
 * and acts on a tapped task according to its state. Each request manager reports through a
 * listener that posts a Message to mHandler, which updates the UI and chains the next step. A
 * reward success reloads the list, a share-URL success opens JiShareActivity, and the share result
 * arriving in onActivityResult claims the share reward. mDailyTaskMap keeps each task's gold for
 * reward toasts, and isWeiXinShare remembers which share task was tapped across that round trip.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiDailyTaskData;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.request.JiGetDailyRewardManager;
import com.ralvarix.jilocker.request.JiGetDailyTaskManager;
import com.ralvarix.jilocker.request.JiSelfApkManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 每日任务列表
 */
public class JiDailyTaskActivity extends JiBaseActivity {

	private final static String TAG = JiDailyTaskActivity.class.getSimpleName();

	/**
	 * Task states as returned by getState(); they pick the row colour and icon, the click action
	 * and the sort order.
	 */
	private final static int DAILY_TASK_STATE_WAIT = 1; // 待完成
	private final static int DAILY_TASK_STATE_GET = 2; // 待领取
	private final static int DAILY_TASK_STATE_FINISH = 3; // 已完成

	//DAILY_TASK_TYPE Reward type 首次达成奖励，每日奖励
	private final static int DAILY_TASK_REWARD_TYPE_TASK_FIN = 1;// 首次达成奖励
	/**
	 * Sent as taskType when claiming: type 1 is claimed automatically (right slide, share
	 * results), type 2 when the user taps a ready task, and only type 2 produces a gold toast.
	 */
	private final static int DAILY_TASK_REWARD_TYPE_TASK_GET = 2;//每日奖励
	
	//DAILY_TASK_REWARD
	private final static int DAILY_TASK_REWARD_WAIT = 1;
	private final static int DAILY_TASK_REWARD_GET = 2;
	private final static int DAILY_TASK_REWARD_FINISH = 3;
	
	//DAILY_TASK_TYPE_
	private final static int DAILY_TASK_TYPE_SHARE_WEIXIN = 1;// 分享到微信得金币
	/**
	 * Task ids compared with getId(); doItemClickState switches on them, and they are also the
	 * taskId sent when claiming a reward.
	 */
	private final static int DAILY_TASK_TYPE_LOCKER_RIGHT_SLIDE = 2;// 锁屏右滑
	private final static int DAILY_TASK_TYPE_SUCCESS_INVITE = 3;// 邀请成功
	private final static int DAILY_TASK_TYPE_SHARE_FRIEND = 4;// 分享给好友
	private final static int DAILY_TASK_TYPE_SHARE_TASK = 5;// 分享任务
	private final static int DAILY_TASK_TYPE_UPPIC_TASK = 6;// 上传截图
	private final static int DAILY_TASK_TYPE_DOWNLOAD_TASK = 7;// 下载任务
	private final static int DAILY_TASK_TYPE_EXCHANGE = 8;// 兑换礼品

	/**
	 * Message.what codes passed from the request listeners to mHandler.
	 */
	private final static int HANDLE_TASK_LIST_OK = 0x0;
	private final static int HANDLE_REWARD_OK = 0x1;
	private final static int HANDLE_REQ_SUCCESS = 0x2;
	private final static int HANDLE_ERROR = -1;

	/**
	 * Request code for JiShareActivity; onActivityResult claims a share reward only when the
	 * result code equals RESULT_SHARE_ERR.
	 */
	public final static int REQUEST_SHARE_CODE = 0x0B;
	public final static int RESULT_SHARE_ERR = 0x0C;


	private JiGetDailyRewardManager mDailyRewardManager;
	private JiSelfApkManager mSelfApkManager;
	private JiGetDailyTaskManager mDailyTaskManager;
	private MyAdapter myAdapter;
	private ArrayList<JiDailyTaskData> mDailyTaskDatas;
	private JiLoadingDialog mLoadingDialog;
	private Context mContext;
	/**
	 * Task id to gold amount, filled on each list load; entries are overwritten, never cleared.
	 */
	private Map<Integer, Integer> mDailyTaskMap;
	/**
	 * Set when a share task is tapped and read again when the URL arrives and when the share
	 * result returns.
	 */
	private boolean isWeiXinShare;

	@Bind(R.id.daily_task_total_icons)
	TextView mTotalIcons;
	@Bind(R.id.title_title_tv)
	TextView mTitleTv;
	@Bind(R.id.new_user_listview)
	ListView mListView;
	@Bind(R.id.daily_item_no_iv)
	ImageView mReminderIv;

	/**
	 * Every UI change from a request result goes through this handler, so listener callbacks only
	 * build and post messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_ERROR:
				// obj holds the server's error text; when it is empty, a generic retry toast is
				// shown instead.
				doHandlerError((String) msg.obj);
				break;
			case HANDLE_TASK_LIST_OK:
				doHandlerTaskListOk(msg);
				break;
			case HANDLE_REWARD_OK:
				doHandlerRewardOk(msg);
				break;
			case HANDLE_REQ_SUCCESS:
				doHandlerReqOk(msg);
				break;
			default:
				break;
			}
		}
	};

	private void doHandlerError(String errMsg) {
		// Reward requests post errors here without ever showing the dialog, hence the isShowing
		// check.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.global_try_again,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void doHandlerReqOk(Message msg) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (msg != null) {
			// Only clickGetSelfApkUrl posts HANDLE_REQ_SUCCESS, so obj is the URL that request
			// returned.
			String url = (String) msg.obj;
			if (TextUtils.isEmpty(url)) {
				Toast.makeText(mContext, R.string.newuser_share_url_null, Toast.LENGTH_SHORT).show();
			} else {
				Intent intentShare = new Intent(mContext, JiShareActivity.class);
				intentShare.putExtra("share_from", 5);
				Bundle bundle = new Bundle();
				JiAppInfoData data = new JiAppInfoData();
				// Share type 2 marks the WeChat share task and 1 the friend share; JiShareActivity
				// receives it inside the "share_data" parcel.
				if (isWeiXinShare) {
					data.setShareType(2);
				} else {
					data.setShareType(1);
				}
				data.setGoUrl(url);
				data.setTitle(getString(R.string.invite_share_wechat_title));
				data.setIntroduction(getString(R.string.invite_share_wechat_content));
				bundle.putParcelable("share_data", data);
				intentShare.putExtras(bundle);
				// Started for a result so that onActivityResult can claim the share reward
				// afterwards.
				startActivityForResult(intentShare, REQUEST_SHARE_CODE);			
			}	
		}
	}

	private void doHandlerRewardOk(Message msg) {
		if (msg != null) {
			// arg1 and arg2 come from requestToGetReward's listener; tapping a ready task with id
			// 4 posts (2, 4), so the toast shows mDailyTaskMap.get(4) before the list reloads.
			final int taskType = msg.arg1;
			final int taskId = msg.arg2;
			if (taskType == DAILY_TASK_REWARD_TYPE_TASK_GET) {
				// 如果是首次达成奖励则不提示，否则提示用户奖励信息
				Toast.makeText(
						mContext,
						getString(R.string.newuser_getgold_tell_1)
								+ String.valueOf(mDailyTaskMap.get(taskId))
								+ getString(R.string.newuser_getgold_tell_2),
						Toast.LENGTH_SHORT).show();
			}
			// Reloading fetches the claimed task's new state and the updated coin total.
			requestToGetDailyTask();
		}
	}

	private void doHandlerTaskListOk(Message msg) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (msg != null) {
			// arg2 is the count passed to onSuccess and is shown as the coin total; arg1 (fin) is
			// not read here.
			int count = msg.arg2;
			
			mTotalIcons.setText(String.valueOf(count));
			mDailyTaskDatas = (ArrayList<JiDailyTaskData>) msg.obj;
			// While the local right-slide flag is 1, a waiting task with id 2 is claimed
			// automatically as a first-achievement reward. Each successful claim reloads the list
			// and repeats this check, until the server reports the task finished and the flag is
			// reset to 0.
			if (1 == JiConfig.getDailyTaskRightSlide()) {
				for (int i = 0; i < mDailyTaskDatas.size(); i++) {
					if (mDailyTaskDatas.get(i).getId() == DAILY_TASK_TYPE_LOCKER_RIGHT_SLIDE) {
						if(mDailyTaskDatas.get(i).getState() == DAILY_TASK_STATE_WAIT){
							requestToGetReward(DAILY_TASK_TYPE_LOCKER_RIGHT_SLIDE, DAILY_TASK_REWARD_TYPE_TASK_FIN);
						}
						if(mDailyTaskDatas.get(i).getState() == DAILY_TASK_STATE_FINISH){
							// 完成状态，同时标记为已达成
							JiConfig.setDailyTaskRightSlide(0);
						}
					}
				}
			}
			
			if (mDailyTaskDatas != null) {
				for (int i = 0; i < mDailyTaskDatas.size(); i++) {
					mDailyTaskMap.put(mDailyTaskDatas.get(i).getId(), mDailyTaskDatas.get(i).getGold());
				}
				// 按照state状态值排序
				Collections.sort(mDailyTaskDatas, new SortByState());
				// Hides the offline image that an earlier failed load may have shown.
				mReminderIv.setVisibility(View.GONE);
				// A new adapter is built on each load; it holds the same list object as
				// mDailyTaskDatas, so list positions match clicks.
				myAdapter = new MyAdapter(mDailyTaskDatas);
				mListView.setAdapter(myAdapter);
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_newuser_task);
		// Binding must come before init, which sets text on mTitleTv.
		ButterKnife.bind(this);
		mContext = this;
		// init creates mDailyTaskMap and mLoadingDialog, which every request path and handler
		// uses, so it has to run before onStart issues the first request.
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Fetching on every start shows updated states after returning from a task screen or the
		// share screen.
		requestToGetDailyTask();
	}

	private void init() {
		mTitleTv.setText(R.string.newuser_title);
		mDailyTaskMap = new HashMap<Integer, Integer>();
		mLoadingDialog = new JiLoadingDialog(mContext);
	}

	/** 获取每日任务列表 */
	private void requestToGetDailyTask() {
		// Without a network connection, no request is sent and no dialog is shown; the reminder
		// image switches to the offline picture.
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
			mReminderIv.setVisibility(View.VISIBLE);
			mReminderIv.setImageResource(R.mipmap.no_connect_web);
			return;
		}
		mLoadingDialog.showDialog();
		// The list manager is created once and reused by later reloads.
		if (mDailyTaskManager == null) {
			mDailyTaskManager = new JiGetDailyTaskManager(mContext, new JiGetDailyTaskManager.OnDailyTaskListener() {
				@Override
				public void onFailure(String errMsg) {
					Message msg = new Message();
					msg.what = HANDLE_ERROR;
					msg.obj = errMsg;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ArrayList<JiDailyTaskData> dailyTaskDatas, int fin, int count) {
					Message msg = new Message();
					msg.what = HANDLE_TASK_LIST_OK;
					msg.obj = dailyTaskDatas;
					msg.arg1 = fin;
					msg.arg2 = count;
					mHandler.sendMessage(msg);
				}
			});
		}
		mDailyTaskManager.req();
	}

	/** 领取每日任务奖励 */
	private void requestToGetReward(final int taskId , final int taskType) {
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
		} else {
			// A new manager is made for each claim; only the latest is kept, for cancelling in
			// onDestroy.
			mDailyRewardManager = new JiGetDailyRewardManager(mContext, taskId, taskType, new JiGetDailyRewardManager.OnGetDailyRewardListener() {
				@Override
				public void onFailure(String errMsg) {
					Message msg = new Message();
					msg.what = HANDLE_ERROR;
					msg.obj = errMsg;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(int result) {
					Message msg = new Message();
					msg.what = HANDLE_REWARD_OK;
					// The listener echoes this call's taskType and taskId back so the handler
					// knows which reward succeeded.
					msg.arg1 = taskType;
					msg.arg2 = taskId;
					mHandler.sendMessage(msg);
				}
			}); 
			mDailyRewardManager.req();
		}
	}

	@OnClick(R.id.title_back_ib)
	void onClickBack() {
		finish();
	}

	@OnItemClick(R.id.new_user_listview)
	void onListViewItemClick(int position) {
		// position indexes mDailyTaskDatas in its sorted order, the same order the adapter
		// displays.
		final int state = mDailyTaskDatas.get(position).getState();
		if (state == DAILY_TASK_STATE_WAIT) {
			// 待完成状态，跳转指定页面
			final int id = mDailyTaskDatas.get(position).getId();
			doItemClickState(id);
			
		} else if (state == DAILY_TASK_STATE_GET) {
			// 待领取状态，点我得金币
			requestToGetReward(mDailyTaskDatas.get(position).getId(), DAILY_TASK_REWARD_TYPE_TASK_GET);
			
		} else if (state == DAILY_TASK_STATE_FINISH) {
			// 完成状态
			Toast.makeText(mContext, getString(R.string.newuser_goto_finish),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each known task id logs an analytics event, then starts the task's action; ids outside 1 to
	 * 8 do nothing.
	 */
	private void doItemClickState(int id) {
		// 待完成状态，跳转指定页面
		switch (id) {
		case DAILY_TASK_TYPE_SHARE_WEIXIN: // 微信分享给好友
			// Set before the URL request because doHandlerReqOk and onActivityResult both read it
			// later.
			isWeiXinShare = true;
			MobclickAgent.onEvent(mContext, "daily_task_share_weixin");
			clickGetSelfApkUrl(); // 先获取下载地址，然后跳转至分享界面
			break;
			
		case DAILY_TASK_TYPE_LOCKER_RIGHT_SLIDE: // 锁屏右滑
			MobclickAgent.onEvent(mContext, "daily_task_right_slide");
			clickToSlideRight(DAILY_TASK_TYPE_LOCKER_RIGHT_SLIDE);
			break;
			
		case DAILY_TASK_TYPE_SHARE_FRIEND: // 分享给好友
			MobclickAgent.onEvent(mContext, "daily_task_share_friend");
			isWeiXinShare = false;
			clickGetSelfApkUrl();
			break;
			
		case DAILY_TASK_TYPE_SUCCESS_INVITE: // 完成新客任务邀请好友
			MobclickAgent.onEvent(mContext, "daily_task_invite_success");
			clickToInvite();
			break;
			
		case DAILY_TASK_TYPE_SHARE_TASK: // 分享到微博或朋友圈任务列表
			MobclickAgent.onEvent(mContext, "daily_task_share_task");
			doStartActivity(JiTaskShareListActivity.class);
			break;
			
		case DAILY_TASK_TYPE_UPPIC_TASK: // 上传图片任务列表
			MobclickAgent.onEvent(mContext, "daily_task_uppic_task");
			doStartActivity(JiTaskPicListActivity.class);
			break;
			
		case DAILY_TASK_TYPE_DOWNLOAD_TASK: // 下载任务列表
			MobclickAgent.onEvent(mContext, "daily_task_download_task");
			doStartActivity(JiMainTaskActivity.class);
			break;
			
		case DAILY_TASK_TYPE_EXCHANGE: // 跳转至兑换界面
			MobclickAgent.onEvent(mContext, "daily_task_exchange");
			doStartActivity(JiMainActivity.class);
			// The event is posted after the start call, for subscribers of JiIndexData.
			EventBus.getDefault().post(new JiIndexData(3, 0));
			break;
		}		
	}

	private void doStartActivity(Class<?> clazz) {
		Intent intent = new Intent(mContext, clazz);
		startActivity(intent);
	}

	/** 跳转至JiShareActivity界面（直接跳转） */
	private void clickToInvite() {
		Intent intentShare = new Intent(mContext, JiShareActivity.class);
		intentShare.putExtra("share_from", 0);
		startActivity(intentShare);
	}

	/** 锁屏右滑：如果本地默认有锁屏右滑任务且服务器有返回此任务，则提交服务器；否则提示去锁屏滑动 */
	private void clickToSlideRight(int taskId) {
		// Uses the same local flag as doHandlerTaskListOk: at 1 the daily reward (type 2) is
		// claimed, otherwise a toast prompts the user to slide on the lock screen.
		if (1 == JiConfig.getDailyTaskRightSlide()) {
			// 锁屏右滑
			requestToGetReward(taskId, DAILY_TASK_REWARD_TYPE_TASK_GET);
		} else {
			Toast.makeText(mContext, R.string.newuser_right_slide,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Renders each task row with its title, its gold and a colour and icon chosen by state.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<JiDailyTaskData> datas;

		public MyAdapter(ArrayList<JiDailyTaskData> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return datas.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view and its ViewHolder lookups are created only when no recycled view is
			// offered; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_newuser_task_item, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.newuser_item_title);
				holder.earnTv = (TextView) convertView.findViewById(R.id.newuser_item_earn);
				holder.stateIv = (ImageView) convertView.findViewById(R.id.newuser_item_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleTv.setText(datas.get(position).getTitle());
			holder.earnTv.setText(String.valueOf(datas.get(position).getGold()));

			// Any other state leaves the colour and icon that a recycled row already had.
			switch (datas.get(position).getState()) {
			case DAILY_TASK_STATE_WAIT:
				initEarnAndStateTv(holder, R.color.global_pink_color, R.mipmap.task_everyday_icon_todo);
				break;
			case DAILY_TASK_STATE_GET:
				initEarnAndStateTv(holder, R.color.invite_text_yellow, R.mipmap.task_everyday_icon_get);
				break;
			case DAILY_TASK_STATE_FINISH:
				initEarnAndStateTv(holder, R.color.global_gray, R.mipmap.task_everyday_icon_finish);
				break;
			default:
				break;
			}

			return convertView;
		}

		private void initEarnAndStateTv(ViewHolder holder, int color, int stateBitmap) {
			holder.earnTv.setTextColor(getResources().getColor(color));
			holder.stateIv.setImageResource(stateBitmap);
		}

		private class ViewHolder {
			TextView titleTv;
			TextView earnTv;
			ImageView stateIv;
		}

	}

	/**
	 * Traced: (GET, WAIT) gives -1, (WAIT, FINISH) gives -1, (FINISH, WAIT) gives 1, (WAIT, GET)
	 * gives 1, and (WAIT, WAIT) gives 0.
	 */
	private class SortByState implements Comparator<JiDailyTaskData> {

		@Override
		public int compare(JiDailyTaskData beforeData, JiDailyTaskData afterData) {
			if (beforeData.getState() == DAILY_TASK_STATE_GET || afterData.getState() == DAILY_TASK_STATE_FINISH) {
				return -1;
			} else if (beforeData.getState() == DAILY_TASK_STATE_FINISH || afterData.getState() == DAILY_TASK_STATE_GET) {
				return 1;
			}
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each manager that was created is cancelled when the activity is destroyed.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		if (mDailyTaskManager != null) {
			mDailyTaskManager.cancel();
		}
		if (mDailyRewardManager != null) {
			mDailyRewardManager.cancel();
		}
		if (mSelfApkManager != null) {
			mSelfApkManager.cancel();
		}
	}

	/**
	 * Shows the dialog and asks JiSelfApkManager for the share URL; success reaches doHandlerReqOk
	 * through HANDLE_REQ_SUCCESS.
	 */
	private void clickGetSelfApkUrl() {
		// 获取下载地址，成功后跳转至分享界面
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
		} else {
			mLoadingDialog.showDialog();
			mSelfApkManager = new JiSelfApkManager(mContext, true, new JiSelfApkManager.OnSelfApkListener() {
				@Override
				public void onFailure(String errMsg) {
					Message msg = mHandler.obtainMessage();
					msg.what = HANDLE_ERROR;
					msg.obj = errMsg;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(String url) {
					Message msg = mHandler.obtainMessage();
					msg.what = HANDLE_REQ_SUCCESS;
					msg.obj = url;
					mHandler.sendMessage(msg);
				}
			});
			mSelfApkManager.req();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// The reward is claimed only for this request and result code, with a "result" extra of 0;
		// a missing extra reads as -1 and claims nothing.
		if(requestCode == REQUEST_SHARE_CODE && resultCode == RESULT_SHARE_ERR) {
			if (data != null) {
				final int result = data.getIntExtra("result", -1);
				if (result == 0) {
					// isWeiXinShare, set when the task was tapped, selects which share task's
					// first-achievement reward is claimed.
					if (isWeiXinShare) {
						requestToGetReward(DAILY_TASK_TYPE_SHARE_WEIXIN, DAILY_TASK_REWARD_TYPE_TASK_FIN);
					} else {
						requestToGetReward(DAILY_TASK_TYPE_SHARE_FRIEND, DAILY_TASK_REWARD_TYPE_TASK_FIN);	
					}
				}
			}
		}
	}
}
