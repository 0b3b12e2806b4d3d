/*
 * Checks a remote server for a newer app version and, depending on the request source given to the
 * constructor, prompts the user, downloads and installs the package, or quietly pre-fetches it.
 * checkUpdate posts the encoded base parameters. On HTTP 200 the reply is parsed on a new worker
 * thread by analyzeCheckVersionRsp, which hands off to runOnUicheckUpdateSuccess or
 * runOnUicheckUpdateFailure. Those post to the UI thread, except for REQ_SOURCE_NETWORK, where
 * success starts a background download to mWifiAPKPath and failure is silent. Every install first
 * passes checkAppPackage, which compares package name and signatures and deletes any file that
 * fails. The static guide listener is shared by all instances and must be set before a path
 * reaches doShowUserGuide.
 */
package com.ralvarix.jilocker.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.download.JiDownloadManager;
import com.ralvarix.jilocker.download.JiDownloadService;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JiUpdateManager {
	/**
	 * The source decides the UI. Only SETTING gets toasts and the wait dialog. Only MAIN records
	 * the server version, can skip repeat prompts and starts the guide when there is no update.
	 * NETWORK shows nothing and only pre-fetches.
	 */
	public static final int REQ_SOURCE_MAIN = 0;
	public static final int REQ_SOURCE_SETTING = 1;
	public static final int REQ_SOURCE_NETWORK = 2;
	private int mReqSrc;

	/**
	 * Static, so the last listener set applies to every instance; doShowUserGuide calls it with no
	 * null check, so it must be set first.
	 */
	private static OnUserGuideListener mUserGuideListener;

	/**
	 * Set in runOnUicheckUpdateSuccess before the dialog is posted, so the update button always
	 * sees the path that matches the offered version name.
	 */
	private String mWifiAPKPath;
	private static final String TAG = JiUpdateManager.class.getSimpleName();
	/**
	 * Gates only this class's own logs; request and response payloads are gated by JiConsts.DEBUG
	 * instead.
	 */
	public static boolean DEBUG = false;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	/**
	 * The parameter type guarantees an Activity, which the later casts to Activity for
	 * runOnUiThread and isFinishing rely on.
	 */
	public JiUpdateManager(Activity context, int reqSrc) {
		mContext = context;
		mReqSrc = reqSrc;
	}

	/**
	 * 分析版本升级的响应
	 */
	private void analyzeCheckVersionRsp(String param) {
		// Runs on the worker thread started in checkUpdate, so nothing here may touch views
		// directly.
		String rsp = JiEnDeCode.decode64Ex(param);

		// An empty decode is reported with a null message, which the settings screen shows as the
		// generic retry toast.
		if (TextUtils.isEmpty(rsp)) {
			// 服务器内部异常，请稍后重试
			runOnUicheckUpdateFailure(null);
		} else {
			if (JiConsts.DEBUG) {
				JiLog.error(TAG, "onResponse: " + rsp);
			}

			try {
				JSONObject jsonObject = new JSONObject(rsp);
				// A missing key makes getInt or getString throw, and the exception text is passed
				// on as the failure message.
				int iCode = jsonObject.getInt("icode");
				String errMsg = jsonObject.getString("errMsg");
				// Only icode 1 means success; for any other value, for example 0, the server's
				// errMsg is what the settings screen shows.
				if (iCode != 1) {
					// 服务器内部异常，请稍后重试
					runOnUicheckUpdateFailure(errMsg);
				} else {
					int vCode = jsonObject.getInt("vcode");
					String vName = jsonObject.getString("vname");
					String desc = jsonObject.getString("desc");
					String url = jsonObject.getString("url");
					boolean isForceUpdate = jsonObject.getBoolean("ismust");
					runOnUicheckUpdateSuccess(vCode, vName, desc, url, isForceUpdate);
				}
			} catch (JSONException e) {
				runOnUicheckUpdateFailure(e.toString());
			}
		}
	}

	/**
	 * 构建检查应用版本升级的参数
	 */
	private String buildCheckUpdateParam() {
		// The request body is just the common base parameters turned into a URL-style string, with
		// no update-specific fields.
		JiParameters param = JiBaseInfo.getBaseParams();
		String result = JiEnDeCode.buildUrlParam(param);
		return result;
	}

	/**
	 * 检查应用新版本
	 */
	public void checkUpdate() {
		// 网络异常或网络无连接
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			// When offline, only the settings screen is told; the other sources return silently
			// and no request is sent.
			if (mReqSrc == REQ_SOURCE_SETTING) {
				Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
			}
			return;
		}

		// The dialog opened here is closed by checkUpdateSuccess or checkUpdateFailure.
		if (mReqSrc == REQ_SOURCE_SETTING)
			showWaitDialog();

		// 开始检查应用程序新版本
		String plainParam = buildCheckUpdateParam();
		// getBytes uses the platform default charset before base64 encoding.
		String encodedParam = JiEnDeCode.encode64(plainParam.getBytes());
		RequestParams params = new RequestParams();
		params.put("data", encodedParam);
		params.put("code", "0");
		if (JiConsts.DEBUG) {
			JiLog.error(TAG, plainParam);
			JiLog.error(TAG, encodedParam);
		}
		JiAsyncHttpClient.post(mContext, "http://data.update-server.example/GetVersionInfo.ashx", params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// Only 200 goes on to parsing; any other code, such as 404, is reported as
				// "statusCode: 404".
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					if (bytes == null || bytes.length == 0) {
						if (DEBUG) {
							JiLog.error(TAG, "checkUpdate | bytes is null");
						}
						runOnUicheckUpdateFailure(null);
						return;
					}
					final String rsp = new String(bytes);
					// Parsing happens off the callback thread; the results come back to the UI
					// through the runOnUi methods.
					new Thread(new Runnable() {

						@Override
						public void run() {
							analyzeCheckVersionRsp(rsp);
						}
					}).start();
					break;

				default:
					if (DEBUG) {
						JiLog.error(TAG, "checkUpdate | statusCode=" + statusCode + ". ");
					}
					runOnUicheckUpdateFailure("statusCode: " + statusCode);
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				if (DEBUG) {
					JiLog.error(TAG, "checkUpdate | statusCode=" + statusCode + ". ");
				}
				runOnUicheckUpdateFailure("statusCode: " + statusCode);
			}
		});

	}

	/**
	 * 下载最新安装包，本地已有可用安装包时直接安装
	 *
	 * @param downUrl
	 * @param fileName
	 * @param isAutoInstall
	 *            是否自动安装
	 * @return 1 直接安装，0 已开始下载，-1 参数为空
	 */
	private int downloadLatestApk(String downUrl, String fileName, boolean isAutoInstall) {
		// Returns 1 if an already verified local file was installed, 0 if a download was
		// scheduled, and -1 if either argument is empty.
		int result = -1;
		if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(fileName)) {
			if (DEBUG) {
				JiLog.error(TAG, "mDownloadUrl or fileName is/are empty.");
			}
			return -1;
		}

		// The cached file name is the APK directory, then the app name, the server version name
		// and ".apk"; it is separate from mWifiAPKPath.
		final String localFile = JiCommonUtils.getApkPath() + File.separator + mContext.getString(R.string.app_name)
				+ fileName + ".apk";
		JiDownloadManager jiDownloadManager = JiDownloadService.getDownloadManager(mContext);
		// A cached file is reused only if it passes checkAppPackage; if it fails, that check
		// deletes it, so the download below starts from scratch.
		if (JiCommonUtils.isFileExist(localFile) && checkAppPackage(mContext, localFile)) {
			gotoInstall(localFile, mContext);
			result = 1;
		} else {
			try {
				jiDownloadManager.addNewDownload(downUrl, fileName, localFile, 0, true, false, true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								try {
									// The downloaded file is checked again before installing; on a
									// mismatch it is deleted and the install-failed toast is
									// shown.
									if (checkAppPackage(mContext, localFile)) {
										gotoInstall(localFile, mContext);
									} else {
										Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(HttpException e, String message) {
								JiLog.error(TAG, "addNewDownload error");
							}
						});
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Still 0 after a DbException, so the caller shows the ready-to-download toast anyway.
			result = 0;
		}
		return result;
	}

	/**
	 * 检查应用程序更新成功的回调函数
	 *
	 * @param serviceCode
	 *            最新应用程序的版本号
	 * @param serviceName
	 *            最新应用程序的名称
	 * @param desc
	 *            最新应用程序的升级中文描述
	 * @param downUrl
	 *            最新应用程序的下载链接
	 */
	private void checkUpdateSuccess(final int serviceCode, final String serviceName, String desc, final String downUrl,
			final boolean isForceUpdate) {
		// Repeats the guard from runOnUicheckUpdateSuccess on the UI thread and routes empty
		// values to the failure path.
		if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(serviceName)) {
			runOnUicheckUpdateFailure(null);
			return;
		}

		dismissWaitDialog();
		int localCode = JiBaseInfo.getAppVersionCode();
		// 没有新版本
		if (localCode >= serviceCode) {
			if (mReqSrc == REQ_SOURCE_SETTING)
				Toast.makeText(mContext, R.string.update_no_update, Toast.LENGTH_LONG).show();
			// 检查应用更新后触发引导界面显示
			if (mReqSrc == REQ_SOURCE_MAIN) {
				doShowUserGuide(true);
			}

		} else { // 有新版本

			// MAIN saves the server code each time. If last time was 13 and now it is 13 and not
			// forced, the method returns with no dialog and no guide; if now it is 14, the dialog
			// is shown.
			int oldSrvCode = 0;
			if (mReqSrc == REQ_SOURCE_MAIN) {
				oldSrvCode = JiConfig.getSrvLatestVerCode();
				JiConfig.setSrvLatestVerCode(serviceCode);
			}

			if ((mReqSrc == REQ_SOURCE_MAIN) && (oldSrvCode == serviceCode) && !isForceUpdate) { // 与上次记录的服务器版本相同时不再提示
				return;
			}

			// Skips showing a dialog on an Activity that is already finishing.
			if (!((Activity) mContext).isFinishing()) {
				final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				View view = LayoutInflater.from(mContext).inflate(R.layout.dialog1, null);

				TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
				ImageView closeIv = (ImageView) view.findViewById(R.id.dialog_close_iv);
				TextView descTv = (TextView) view.findViewById(R.id.dialog_desc_tv);
				titleTv.setText(mContext.getString(R.string.update_title) + ": " + serviceName);
				descTv.setText(desc);

				Button updateBtn = (Button) view.findViewById(R.id.dialog_positive_btn);
				updateBtn.setText(R.string.global_update);
				updateBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Prefers the pre-fetched package when it is valid and its versionCode is
						// at least the server's. If the archive cannot be parsed, pi is null, the
						// code stays -1 and a fresh download is used.
						if (JiCommonUtils.isFileExist(mWifiAPKPath) && checkAppPackage(mContext, mWifiAPKPath)) {
							int wifiAPKCode = -1;
							PackageManager pm = mContext.getPackageManager();
							PackageInfo pi = pm.getPackageArchiveInfo(mWifiAPKPath, PackageManager.GET_ACTIVITIES);
							if (pi != null)
								wifiAPKCode = pi.versionCode;

							if (wifiAPKCode >= serviceCode) {
								gotoInstall(mWifiAPKPath, mContext);
								dialog.dismiss();
							} else {
								// 自动安装
								if (downloadLatestApk(downUrl, serviceName, true) == 0) {
									Toast.makeText(mContext, R.string.update_ready_down, Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						} else {
							// 自动安装
							if (downloadLatestApk(downUrl, serviceName, true) == 0) {
								Toast.makeText(mContext, R.string.update_ready_down, Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}

						// 检查应用更新后触发引导界面显示
						doShowUserGuide(false);
					}
				});

				Button cancelBtn = (Button) view.findViewById(R.id.dialog_update_negative_btn);
				cancelBtn.setText(R.string.global_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        // For a forced update, cancel only shows a tip; the dialog stays open
                        // because it is not cancelable.
                        if (!isForceUpdate) {
                            dialog.dismiss();
                            // 检查应用更新后触发引导界面显示
                            doShowUserGuide(true);
                        } else {
                            Toast.makeText(mContext, R.string.update_force_tip, Toast.LENGTH_SHORT).show();
                        }
					}
				});

				closeIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
                        if (!isForceUpdate) {
                            dialog.dismiss();
                            // 检查应用更新后触发引导界面显示
                            doShowUserGuide(true);
                        } else {
                            Toast.makeText(mContext, R.string.update_force_tip, Toast.LENGTH_SHORT).show();
                        }
					}
				});

				// Not cancelable, so neither a touch outside nor back closes it; back only shows
				// the force tip through onKeyListener.
				dialog.setCancelable(false);
                dialog.setOnKeyListener(onKeyListener);
				dialog.setView(view);
				dialog.show();
			}
		}
	}

	/**
	 * Passes the file URI with the package-archive MIME type to the system installer;
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context.
	 */
	private static void gotoInstall(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 检查应用程序更新成功的回调函数
	 *
	 * @param serviceCode
	 *            最新应用程序的版本号
	 * @param serviceName
	 *            最新应用程序的名称
	 * @param desc
	 *            最新应用程序的升级中文描述
	 * @param downUrl
	 *            最新应用程序的下载链接
	 */
	private void runOnUicheckUpdateSuccess(final int serviceCode, final String serviceName, final String desc,
			final String downUrl, final boolean isForceUpdate) {

		if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(serviceName)) {
			runOnUicheckUpdateFailure(null);
			return;
		}

		// Built from the server version name, for example "JiLocker" + name + "Wifi.apk", so each
		// version gets its own pre-fetch file.
		mWifiAPKPath = JiCommonUtils.getApkPath() + File.separator + "JiLocker" + serviceName + "Wifi.apk";

		// For the network source there is no UI; the download starts only if the file is not
		// already there.
		if (mReqSrc != REQ_SOURCE_NETWORK) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					checkUpdateSuccess(serviceCode, serviceName, desc, downUrl, isForceUpdate);
				}
			});
		} else {
			if (!JiCommonUtils.isFileExist(mWifiAPKPath)) {
				downloadApkFromWifi(downUrl, serviceName);
			}
		}
	}

	/**
	 * Returns -1 for empty arguments and otherwise 0, even after a DbException; on success it only
	 * logs and never installs.
	 */
	private int downloadApkFromWifi(String downUrl, String fileName) {
		int result = -1;
		if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(fileName)) {
			if (DEBUG) {
				JiLog.error(TAG, "mDownloadUrl or fileName is/are empty.");
			}
			return -1;
		}

		try {
			JiDownloadManager jiDownloadManager = JiDownloadService.getDownloadManager(mContext);
			jiDownloadManager.addNewDownload(downUrl, fileName, mWifiAPKPath, 0, true, false, false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							try {
								JiLog.error(TAG, "downloadApkFromWifi | DownloadPath：" + mWifiAPKPath);
							} catch (Exception e) {
								Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException e, String message) {
							JiLog.error(TAG, "downloadApkFromWifi | addNewDownload error");
						}
					});
		} catch (DbException e) {
			e.printStackTrace();
		}
		result = 0;

		return result;
	}

	/**
	 * True only if the archive parses, has the running app's package name and has non-empty
	 * signatures equal to the installed ones. Any false result or exception deletes the file,
	 * except that a null context or empty path returns before the delete.
	 */
	private boolean checkAppPackage(Context context, String filePath) {
		boolean result = false;
		if ((context == null) || TextUtils.isEmpty(filePath))
			return result;

		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			result = archiveInfo != null && installedInfo != null && packageName.equals(archiveInfo.packageName)
					&& archiveInfo.signatures != null && archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			result = false;
		}
		if (!result) {
			JiCommonUtils.deleteFile(filePath);
		}
		return result;
	}

	/**
	 * 检查应用程序更新失败的回调函数
	 */
	private void checkUpdateFailure(String errMsg) {
		dismissWaitDialog();
		if (mReqSrc == REQ_SOURCE_SETTING) {
			if (TextUtils.isEmpty(errMsg)) {
				Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 检查应用程序更新失败的回调函数
	 */
	private void runOnUicheckUpdateFailure(final String errMsg) {
		// Failures on the network source are dropped; no wait dialog was shown there, so nothing
		// needs closing.
		if (mReqSrc != REQ_SOURCE_NETWORK) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					checkUpdateFailure(errMsg);
				}
			});
		}
	}

	/**
	 * 显示等待对话框
	 */
	private void showWaitDialog() {
		// Builds an indeterminate, non-cancelable dialog once and later reuses it, but only while
		// the Activity is not finishing.
		if (!((Activity) mContext).isFinishing()) {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(mContext, null, mContext.getText(R.string.global_wait), true,
						false);
			} else {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * 关闭等待对话框
	 */
	private void dismissWaitDialog() {
		// The field is cleared after dismissing, so the next showWaitDialog builds a new dialog.
		if (!((Activity) mContext).isFinishing() && (mProgressDialog != null)) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public static void setOnUserGuideListener(OnUserGuideListener listener) {
		mUserGuideListener = listener;
	}

	public interface OnUserGuideListener {
		void showUserGuide(boolean isDirectShow);
	}

	/**
	 * 检查应用更新后触发引导界面显示
	 */
	private void doShowUserGuide(boolean isDirectShow) {
		// The guide is shown only when the saved guide state is not 1.
		if (JiConfig.getNewGuideState() != 1) {
			mUserGuideListener.showUserGuide(isDirectShow);
		}
	}

    /**
     * Shows the force tip when back is pressed down; returning false leaves the key to the
     * dialog's default handling, which does not close a non-cancelable dialog.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                Toast.makeText(mContext, R.string.update_force_tip, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

}
