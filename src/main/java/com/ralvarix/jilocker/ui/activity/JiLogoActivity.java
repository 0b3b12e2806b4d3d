/*
 * Splash screen that starts several background requests and the core service, then either
 * registers the device or schedules the move to the next screen after a logo delay. Network
 * callbacks never touch the UI directly: each posts a Message with a numeric code to mHandler,
 * whose switch runs the matching doHandle method on the main thread. Registration leads either to
 * a user-info request or straight to launch, and user-info success leads to launch; a failure in
 * that chain shows a toast and finishes. Results are kept through JiConfig setters, which this and
 * later launches read back, for example the logo switch, logo time and cached picture. onDestroy
 * drops pending messages and cancels each request manager that was created.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiProfilesData;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.request.JiDocumentManager;
import com.ralvarix.jilocker.request.JiGetloadingPicManager;
import com.ralvarix.jilocker.request.JiRegisterManager;
import com.ralvarix.jilocker.request.JiUserInfoManager;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.ralvarix.jilocker.utils.JiScoreWallUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiLogoActivity extends Activity {
	/**
	 * Message codes dispatched by mHandler; each value must stay distinct because the switch picks
	 * the handler by it alone.
	 */
	private static final int HANDLE_ERROR = -1;
	private static final int HANDLE_OK = 0;
	private static final int HANDLE_REQ_REG_SUCCESS = 1;
	private static final int HANDLE_REQ_USER_INFO_SUCCESS = 2;
	private static final int HANDLE_DOCMENT_OK = 3;
	private static final int HANDLE_DOCUMENT_ERROR = 4;
	private static final int HANDLER_LOADING_PIC_OK = 5;
	/**
	 * Splash delay in milliseconds, used when the logo switch is off or no logo time is stored,
	 * and always after a successful user-info request.
	 */
	private static final int DEFAULT_LOGO_TIME = 1500;
	public static final String TAG = JiLogoActivity.class.getSimpleName();

	private Context mContext;
	private JiRegisterManager mRegManager;
	private JiUserInfoManager mUserInfoManager;
	/**
	 * Set from the registration result before getUserInfo reads it; for a new user it is also
	 * stored as the profile id.
	 */
	private int mUId;
	private JiDocumentManager mDocumentManager;
	/**
	 * Document version read when the request is made; doHandleDocumentOk falls back to it when the
	 * result Bundle has no "version".
	 */
	private int mDocVer;
	private JiGetloadingPicManager mLoadingPicManager;
	private ImageView mBackgroundIv;

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper and every doHandle method runs on the UI thread. Unknown codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_ERROR:
				doHandleError((String) msg.obj);
				break;
			case HANDLE_OK:
				doHandleOK();
				break;
			case HANDLE_REQ_REG_SUCCESS:
				doHandleReqRegSuccess(msg.getData());
				break;
			case HANDLE_REQ_USER_INFO_SUCCESS:
				doHandleReqUserInfoSuccess((JiProfilesData) msg.obj);
				break;
			case HANDLE_DOCMENT_OK:
				doHandleDocumentOk(msg);
				break;
			case HANDLE_DOCUMENT_ERROR:
				doHandleDocumentError((String) msg.obj);
				break;
			case HANDLER_LOADING_PIC_OK:
				doHandlerLoadingPicOk(msg);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores the server's logo switch every time. Only when it is nonzero are the display time
	 * stored and the picture downloaded, and only if the server version is newer than the stored
	 * one: stored 2 and server 3 downloads, server 2 does nothing. onCreate has already read the
	 * stored values, so new ones take effect on a later launch.
	 */
	private void doHandlerLoadingPicOk(Message msg) {
		
		if (msg != null) {
			Bundle data = msg.getData();
			if (data != null) {
				String picUrl = data.getString("picurl");
				// Bundle.getInt returns 0 for a missing key, so an absent "open" turns the logo
				// off.
				int timespan = data.getInt("timespan");
				int ver = data.getInt("ver");
				int open = data.getInt("open");
				JiConfig.setLogoOpen(open);
				if (open != 0) {
					JiConfig.setLogoTime(timespan);
					if (JiConfig.getLogoVersion() < ver) {
						downloadLogoPic(picUrl, ver);
					}

				}
			}

		}
	}
	
	/**
	 * The version is stored only in onSuccess, so after a failed download the stored version stays
	 * lower and the next launch tries again.
	 */
	private void downloadLogoPic(String picUrl,final int ver) {

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.download(picUrl, JiConsts.TMP_LOGO_IMG_PREFULL_PATH, false, false,
				new RequestCallBack<File>() {
					

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						JiConfig.setLogoVersion(ver);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						JiLog.error(TAG,"download logo pic error"+msg);
					}
				});
		
	}

	

	/**
	 * Document failures only show a toast, or nothing for an empty message; they never stop the
	 * splash flow.
	 */
	private void doHandleDocumentError(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Joins the tips into one string with "+" after each entry, writing the literal "null" for
	 * empty ones: ["a", "", "b"] becomes "a+null+b+". The list must be present in the Bundle.
	 * Version falls back to mDocVer and the share flag to 0.
	 */
	private void doHandleDocumentOk(Message msg) {
		Bundle data = msg.getData();
		ArrayList<String> list = data.getStringArrayList("list");
		String invite = data.getString("invite");
		String setting = data.getString("setting");
		int version = data.getInt("version", mDocVer);
		int isShareArticle = data.getInt("shareArticle", 0);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String tip = list.get(i);
			if (TextUtils.isEmpty(tip)) {
				tip = "null";
			}
			sb.append(tip);
			sb.append("+");
		}

		JiConfig.setTaskTip(sb.toString());
		JiConfig.setInviteRule(invite);
		JiConfig.setSetProblemUrl(setting);
		JiConfig.setDocVersion(version);
		JiConfig.setShareArticle(isShareArticle);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_logo);
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;
		
		mBackgroundIv = (ImageView) findViewById(R.id.logo_pic_iv);
		
		JiScoreWallUtils.initAllScoreWall(mContext);
		
		// These three requests each run only when the network is connected; their results arrive
		// through mHandler independently of the registration chain below.
		reqDocument();
		reqSinaLocation();
		reqLoadingPic();
		Intent intent = new Intent(mContext, JiCoreService.class);
		intent.setAction("ralvarix.jilocker.intent.action.START");
		startService(intent);

		// A negative profile id means no registration has been stored; the registration chain then
		// ends in HANDLE_OK or HANDLE_ERROR. Otherwise launch is scheduled after the logo delay.
		if (JiConfig.getProfilesId() < 0) {
			// 没有注册过
			register();
		} else {
			Message msg = Message.obtain();
			msg.what = HANDLE_OK;
			mHandler.sendMessageDelayed(msg, getLogoTime());
		}

		// The flag is set to 1 after creating the shortcut, so it is created once and later
		// launches skip it.
		if (JiConfig.getSelfShotCut() != 1) {
			JiCommonUtils.createDeskShortCut("com.ralvarix.jilocker", null,
					mContext);
			JiConfig.setSelfShotCut(1);
		}

		// 设置是否是首次广告请求
		if (JiConfig.getAdReqCountNum() < 1) {
			// Any stored count below 1, including a negative one, is reset to 0.
			JiConfig.setAdReqCountNum(0);
			JiLog.error("JiAdvertiseApi2", "that adreqcount is init");
		}

		// The cached picture replaces the layout's image only when the stored switch is exactly 1
		// and the downloaded file exists.
		if (JiConfig.getLogoOpen()==1) {
			if (JiCommonUtils.isFileExist(JiConsts.TMP_LOGO_IMG_PREFULL_PATH)) {
				
				Bitmap bm = JiBitmapUtils.file2Bitmap(
						JiConsts.TMP_LOGO_IMG_PREFULL_PATH, 0, 0);
				mBackgroundIv.setImageBitmap(bm);
			}
		}

	}

	/**
	 * Picks the splash delay from stored settings: open 1 with time 3000 gives 3000; open 1 with
	 * time -1 gives 1500; open 0 gives 1500.
	 */
	private int getLogoTime() {
		int result=DEFAULT_LOGO_TIME;
		int open = JiConfig.getLogoOpen();
		if (open > 0) {
			int timer = JiConfig.getLogoTime();
			if (timer!=-1) {
				result=timer;
			}
		}
		return result;
	}

	private void reqDocument() {
		if (JiCommonUtils.isNetworkConnected(mContext)) {
			// Re-read on every call so the manager and the fallback in doHandleDocumentOk see the
			// current stored version.
			mDocVer = JiConfig.getDocVersion();
			// The manager is built once and reused; its listener forwards results as
			// HANDLE_DOCMENT_OK or HANDLE_DOCUMENT_ERROR with Bundle keys that doHandleDocumentOk
			// reads back.
			if (mDocumentManager == null) {
				mDocumentManager = new JiDocumentManager(mContext,mDocVer,new JiDocumentManager.OnDocumentListener() {

					@Override
					public void onSuccess(ArrayList<String> list,
							String invite, String problem,int version,int showshouyi) {
						Message msg = Message.obtain();
						msg.what = HANDLE_DOCMENT_OK;
						Bundle data = new Bundle();
						data.putStringArrayList("list", list);
						data.putString("invite", invite);
						data.putString("setting", problem);
						data.putInt("version", version);
						data.putInt("shareArticle", showshouyi);
						msg.setData(data);
						mHandler.sendMessage(msg);

					}

					@Override
					public void onFailure(String errorMsg) {
						Message msg = Message.obtain();
						msg.what = HANDLE_DOCUMENT_ERROR;
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				});

			}
			mDocumentManager.documentRequest();
		}
	}

	/**
	 * Looks up the device's province and city from its IP through the shared Volley queue. Errors
	 * are only logged, leaving the stored location unchanged.
	 */
	private void reqSinaLocation() {

		if (JiCommonUtils.isNetworkConnected(mContext)) {
			RequestQueue mQueue = JiVolleyRequestManager.getRequestQueue();

			StringRequest stringRequest = new StringRequest(
					"http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", new Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {

							// Volley delivers responses on the main thread by default, so parsing
							// and the config write are moved to a new thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									analyseRsp(response);
								}
							}).start();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							JiLog.error(TAG, error.toString());
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = super.getParams();
					return params;

				}
			};

			mQueue.add(stringRequest);

		}

	}

	/**
	 * Needs "province" and "city" keys; a missing key or an empty response throws JSONException,
	 * which is caught, so no location is stored. Both parts are URL-encoded as UTF-8 and joined as
	 * province + "&c=" + city, so "A" and "B" give "A&c=B".
	 */
	private void analyseRsp(String param) {

		if (TextUtils.isEmpty(param)) {
			JiLog.error(TAG, "param is empty");
		}
		// 打印返回的内容
		if (JiConsts.DEBUG) {
			JiLog.error(TAG, "onResp " + param);
		}

		try {
			JSONObject json = new JSONObject(param);
			String province = json.getString("province");
			String city = json.getString("city");
			province = URLEncoder.encode(province, "UTF-8");
			city = URLEncoder.encode(city, "UTF-8");

			String loactionFinal = province + "&c=" + city;
			JiConfig.setLocation(loactionFinal);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending message, including a delayed HANDLE_OK, so leaving the splash
		// early does not later start the next screen.
		mHandler.removeCallbacksAndMessages(null);
		if (mUserInfoManager != null) {
			mUserInfoManager.cancel();
		}
		if (mRegManager != null) {
			mRegManager.cancel();
		}
		if (mDocumentManager != null) {
			mDocumentManager.cancel();
		}
		if (mLoadingPicManager!=null) {
			mLoadingPicManager.cancel();
		}
	}

	/**
	 * Registration and user-info failures all end here. A toast is shown, with a
	 * generic text when no message is given, and the splash screen closes.
	 */
	private void doHandleError(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.global_try_again);
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	// 启动主界面
	private void doHandleOK() {

		// A stored device status of 0 shows a toast and closes without launching anything; for
		// registered users this is the value stored at an earlier registration.
		int devState = JiConfig.getDevStatus();
		if (devState == 0) {
			Toast.makeText(mContext,
					getString(R.string.global_device_state_abnornal),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Keeps the stored version code equal to the installed one.
		int savedVerCode = JiConfig.getLocalVerCode();
		int currVerCode = JiBaseInfo.getAppVersionCode();
		if (savedVerCode != currVerCode) {
			JiConfig.setLocalVerCode(currVerCode);
		}

		// Guide state -1 marks the first run: it is set to 1 before starting the guide, so it
		// shows once. Later runs route by login mode: negative goes to login choice, 0 to the main
		// screen, 1 with registration status 1 to the main screen if a password is stored or to
		// registration otherwise; anything else shows an error. Each branch then finishes.
		int guideState = JiConfig.getMainGuideState();
		if (guideState == -1) {
			JiConfig.setMainGuideState(1);
			Intent intent = new Intent(mContext, JiGuideActivity.class);
			intent.putExtra("is_from_logo", true);
			startActivity(intent);
		} else if (JiConfig.getLoginMode() < 0) {// 处理异常情况
			// 登录选择界面
			Intent intent = new Intent(mContext, JiLoginSwitchActivity.class);
			startActivity(intent);
		} else if (JiConfig.getLoginMode() == 0) {
			// 游客登录
			Intent intent = new Intent();
			intent.setClass(mContext, JiMainActivity.class);
			startActivity(intent);
		} else if (JiConfig.getLoginMode() == 1 && JiConfig.getRegStatus() == 1) {
			// 手机登录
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
			Toast.makeText(mContext, R.string.global_error,
					Toast.LENGTH_LONG).show();
		}

		finish();

	}

	/**
	 * A null profile reports an error with the generic text. States 2 and 3 report their message
	 * and stop; any other state is saved and launch follows after the default delay.
	 */
	private void doHandleReqUserInfoSuccess(JiProfilesData profilesData) {
		if (profilesData == null) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			mHandler.sendMessage(msg);
			return;
		}

		// 用户状态：1-启用&审核通过(正常);2-处于审核中;3-冻结
		int userState = profilesData.getState();
		
		String message = "";
		switch (userState) {
		case 3:
			message = getString(R.string.global_user_state_frozen);
			break;
		case 2:
			message = getString(R.string.global_user_state_abnornal);
			break;
		default:
			break;
		}

		if (userState == 2
				|| userState == 3) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			msg.obj = message;
			mHandler.sendMessage(msg);
			return;
		}

		setUserProfilesInfo(profilesData, userState);

		Message msg = Message.obtain();
		msg.what = HANDLE_OK;
		mHandler.sendMessageDelayed(msg, DEFAULT_LOGO_TIME);

	}

	/**
	 * Id and state are always stored, but the detailed fields only for state 1, so other states
	 * leave earlier detail values as they were.
	 */
	private void setUserProfilesInfo(JiProfilesData profilesData,
			int userState) {
		JiConfig.setProfilesId(profilesData.getId());
		JiConfig.setProfilesState(userState);
		if (userState == 1) {
			JiConfig.setProfilesUpId(profilesData.getUpId());
			JiConfig.setProfilesLoginName(profilesData.getLoginName());
			JiConfig.setProfilesSex(profilesData.getSex());
			JiConfig.setProfilesWeixin(profilesData.getWeixin());
			JiConfig.setProfilesBirthday(profilesData.getBirthday());
			JiConfig.setProfilesRealName(profilesData.getRealName());
			JiConfig.setProfilesBank(profilesData.getBank());
			JiConfig.setProfilesBankAcc(profilesData.getBankAcc());
			JiConfig.setProfilesNickname(profilesData.getNickname());
			JiConfig.setProfilesAvatarUrl(profilesData.getAvatarUrl());
			JiConfig.setProfilesInterest(profilesData.getInterest());
			JiConfig.setProfilesJob(profilesData.getJob());
		}
	}

	/**
	 * Reads the Bundle built by the registration listener, so the keys here must match those put
	 * there. A null Bundle gives the generic error; a device status of 0 reports an error before
	 * anything is stored.
	 */
	private void doHandleReqRegSuccess(Bundle data) {

		if (data == null) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			mHandler.sendMessage(msg);
			return;
		}

		int uid = data.getInt("uid");
		int mid = data.getInt("mid");
		int devState = data.getInt("dev_state");
		int isNew = data.getInt("ret");

		mUId = uid;

		if (devState == 0) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			msg.obj = getString(R.string.global_device_state_abnornal);
			mHandler.sendMessage(msg);
			return;
		}

		JiConfig.setDeviceMid(mid);

		JiConfig.setDevStatus(devState);

		// A "ret" of 0 marks an existing user whose profile is fetched; any other value is a new
		// user stored with the uid and state 0, launching after 1000 ms.
		if (isNew == 0) {

			getUserInfo();
		} else {

			JiConfig.setProfilesId(mUId);
			JiConfig.setProfilesState(0);

			Message msg = Message.obtain();
			msg.what = HANDLE_OK;
			mHandler.sendMessageDelayed(msg, 1000);

		}

	}

	/**
	 * Relies on mUId having been set by doHandleReqRegSuccess. The manager is created once, but
	 * the uid is set again before each request.
	 */
	private void getUserInfo() {
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			msg.obj = getString(R.string.global_net_invalid);
			mHandler.sendMessage(msg);
		} else {
			if (mUserInfoManager == null) {
				mUserInfoManager = new JiUserInfoManager(mContext, new JiUserInfoManager.OnUserInfoListener() {
					
					@Override
					public void onSuccess(JiProfilesData userInfoData) {
						Message msg = mHandler.obtainMessage();
						msg.what = HANDLE_REQ_USER_INFO_SUCCESS;
						msg.obj = userInfoData;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(String errMsg) {
						Message msg = Message.obtain();
						msg.what = HANDLE_ERROR;
						msg.obj = errMsg;
						mHandler.sendMessage(msg);
					}
				});
			}
			
			mUserInfoManager.setUId(mUId);
			mUserInfoManager.req();
		}
	}

	/**
	 * With no network the error path shows the net-invalid text and finishes. The manager is
	 * created once; its success callback packs four ints under the keys read by
	 * doHandleReqRegSuccess.
	 */
	private void register() {
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			Message msg = Message.obtain();
			msg.what = HANDLE_ERROR;
			msg.obj = getString(R.string.global_net_invalid);
			this.mHandler.sendMessage(msg);
			return;
		} else {
			if (mRegManager == null) {
				mRegManager = new JiRegisterManager(mContext, new JiRegisterManager.OnRegisterListener() {


					@Override
					public void onSuccess(int uid, int mid, int devstate, int isnew) {
						Bundle data = new Bundle();
						data.putInt("uid", uid);
						data.putInt("mid", mid);
						data.putInt("dev_state", devstate);
						data.putInt("ret", isnew);
						Message msg = mHandler.obtainMessage();
						msg.what = HANDLE_REQ_REG_SUCCESS;
						msg.setData(data);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorMsg) {
						Message msg = Message.obtain();
						msg.what = HANDLE_ERROR;
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					
					}

				});
			}
			mRegManager.req();
		}
	}
	
	/**
	 * A failure is only logged and the splash flow goes on; success forwards the four values under
	 * the keys doHandlerLoadingPicOk reads.
	 */
	private void reqLoadingPic() {
		if (JiCommonUtils.isNetworkConnected(mContext)) {
			if (mLoadingPicManager==null) {
				mLoadingPicManager=new JiGetloadingPicManager(mContext,new JiGetloadingPicManager.OnGetLoadingPicListener() {
					
					@Override
					public void onSuccess(String picUrl, int timeSpan,int ver, int logoOpen) {
						Message msg=Message.obtain();
						msg.what=HANDLER_LOADING_PIC_OK;
						Bundle data=new Bundle();
						data.putString("picurl", picUrl);
						data.putInt("timespan",timeSpan);
						data.putInt("ver", ver);
						data.putInt("open", logoOpen);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(String reason) {
						JiLog.error(TAG, "get loading pic error" + reason);
					}
				});
			}
			mLoadingPicManager.req();
		}
	}
}
