/*
 * Uploads one earnings record to the server and routes the outcome through doResult, either
 * asynchronously on worker threads or synchronously in the caller's thread. The record is turned
 * into a parameter string by buildEarningRecordParam, encoded and posted. analyzeEarningRecordRsp
 * decodes the reply into 0 or 1 and deletes a stored row when the server acknowledges it. doResult
 * can save a failed record to the provider and posts EventBus events. syncReqSrcDB replays every
 * stored record through the sync path, so rows leave the store only through that delete.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiSyncHttpClient;
import com.ralvarix.jilocker.provider.JiEarningsRecord;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class JiEarningsRecordApi {
	
	public static final String TAG = JiEarningsRecordApi.class.getSimpleName();
	
	public static boolean DEBUG = false;
	
	private static JiEarningsRecordApi mInstance = null;
	
	/**
	 * Static and set only by the private constructor, so it is non-null only after getInstance has
	 * run once.
	 */
	private static Context mContext;
	
	private JiEarningsRecordApi() {
		mContext = JiApplication.getAppContext();
	}
	
	public static synchronized JiEarningsRecordApi getInstance() {
		
		if (null == mInstance) {
			mInstance = new JiEarningsRecordApi();
		}
		
		return mInstance;
	}
	
	/*
	 * 将解锁记录信息生成param
	 */
	private String buildEarningRecordParam(JiEarningsRecordData erData) {
		
		int msgId = erData.getId();
		int adId = erData.getAdId();
		int uid = erData.getUid();
		int mid = erData.getMid();
		int type = erData.getType();
		int subType = erData.getSubType();
		float money = erData.getMoney();
		
		// The record id is passed to getBaseParams. uid and mid are removed and then re-added, so
		// the record's own values are sent instead of the base ones.
		JiParameters param = JiBaseInfo.getBaseParams(msgId);
		param.remove("uid");
		param.remove("mid");
		
		param.add("adid", adId);
		param.add("uid", uid);
		param.add("mid", mid);
		param.add("type", type);
		param.add("subtype", subType);
		param.add("money", money);
		
		String result = JiEnDeCode.buildUrlParam(param);
		
		return result;
	}
	
	/*
	 * 解析解锁记录上传的返回值
	 * 返回值：0代表成功，1代表失败
	 */
	private int analyzeEarningRecordRsp(String response) {
		
		// Any decode or parse problem yields 1. A reply such as icode 1, return 1, msgid 5 deletes
		// row 5 and yields 0.
		int result = 0;
		String rsp = JiEnDeCode.decodeEx(response);
		
		if(TextUtils.isEmpty(rsp)) {
			result = 1;
			JiLog.error(TAG, "decode param is null.");
		} else {
			result = 0;
			
			if(JiConsts.DEBUG) {
				JiLog.error(TAG, "onResponse: " + rsp);
			}
			
			try {
				JSONObject jsonObject = new JSONObject(rsp);
				
				int iCode = jsonObject.getInt("icode");
				// getString throws when errMsg is absent, so a reply without it is treated as a
				// failure by the catch below.
				String errMsg = jsonObject.getString("errMsg");
				
				if(iCode != 1) {				
					
					result = 1; //服务器出错
					
					JiLog.error(TAG, "iCode=" + iCode + ". errMsg=" + errMsg);
				} else {
					int ret = jsonObject.getInt("return");
					// Return values -1 and 1 are both treated as success. Any other value is a
					// failure and leaves the stored row in place.
					if(ret == -1 || ret == 1) {
						int msgId = jsonObject.getInt("msgid");
						if(msgId > 0) {
							JiEarningsRecordData.deleteById(mContext, msgId);
						}
						
						result = 0;
					} else { //未知问题
						result = 1;
					}
				}
			} catch (JSONException e) {
				result = 1;
				
				JiLog.printExceptionStackTrace(e);
			}
		}
		
		return result;
	}
	
	/*
	 * 同步和异步上传
	 * 参数：jsonData（解锁记录数据）、isAsync（是否异步）、isNotifyResult（是否通知显示结果）、isSaveWhenFailed（上传失败时是否存储数据）
	 * 返回值：0代表上传成功，1代表上传失败，-1代表数据为空
	 */
	private int req(final JiEarningsRecordData data, boolean isAsync,
			final boolean isNotifyResult, final boolean isSaveWhenFailed) {
		
		// Stays 1 when there is no network. In that case nothing is sent, but doResult still runs
		// so the record can be saved.
		int result = 1;
		
		if(null == data) {
			return -1;
		}
		
		if(!JiCommonUtils.isNetworkConnected(mContext)) {
			
			data.setUploadSuccess(false);
			
			doResult(data, isNotifyResult, isSaveWhenFailed);
		} else {
			String paramText = buildEarningRecordParam(data);
			String encodedData = JiEnDeCode.encode(paramText.getBytes());
			
			RequestParams params = new RequestParams();
			params.put("data", encodedData);
			params.put("code", "0");
			
			if(JiConsts.DEBUG) {
				JiLog.error(TAG, paramText);
				JiLog.error(TAG, encodedData);
			}
			
			if(isAsync) { //异步上传
				JiAsyncHttpClient.post(mContext, "http://data.lockapp.example/UpdateMoneys.ashx", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
						
						// Moves parsing, the provider delete and doResult off the callback thread.
						// Each callback gets its own thread.
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								switch (statusCode) {
								case HttpStatus.SC_OK:
									if(null != bytes && 0 != bytes.length) {
										final String rsp = new String(bytes);
										
										int code = analyzeEarningRecordRsp(rsp);
										if(0 == code) {
											data.setUploadSuccess(true);
										} else {							
											data.setUploadSuccess(false);
										}
									} else {
										data.setUploadSuccess(false);
									}
									
									break;
								// A non-200 status that still reaches onSuccess counts as a failed
								// upload.
								default:
									JiLog.error(TAG, "asyncReq.onSuccess | statusCode=" + statusCode + ". ");
									
									data.setUploadSuccess(false);
									break;
								}
								
								//回调
								doResult(data, isNotifyResult, isSaveWhenFailed);
							}
						});
						
						thread.start();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
						
						JiLog.error(TAG, "asyncReq.onFailure | statusCode=" + statusCode + ". ");
						
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								data.setUploadSuccess(false);
								doResult(data, isNotifyResult, isSaveWhenFailed);
							}
						});
						
						thread.start();
					}
				});
				
				// Means only that the post was issued. The real outcome reaches callers only
				// through doResult and its events.
				result = 0;
			} else { //同步
				// The callbacks can capture only final locals, so failures are summed in this
				// mutable holder. Reading it right after post relies on the callbacks having
				// finished by the time post returns.
				final Count count = new Count(0);
				
				JiSyncHttpClient.post(mContext, "http://data.lockapp.example/UpdateMoneys.ashx", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							if(null != bytes && 0 != bytes.length) {
								final String rsp = new String(bytes);
								
								int code = analyzeEarningRecordRsp(rsp);
								count.count += code;
							} else {
								count.count += 1;
							}
							
							break;
						default:
							JiLog.error(TAG, "syncReq.onSuccess | statusCode=" + statusCode + ". ");
							count.count += 1;
							break;
						}
					}
					
					@Override
					public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable throwable) {
						JiLog.error(TAG, "syncReq.onFailure | statusCode=" + statusCode + ". ");
						count.count += 1;
					}
				});
				
				if(0 == count.count) {
					data.setUploadSuccess(true);
				} else {
					data.setUploadSuccess(false);
				}
				
				//回调
				doResult(data, isNotifyResult, isSaveWhenFailed);
				
				// 0 when the reply was accepted, otherwise the number of failures added, normally
				// 1.
				result = count.count;
			}
		}
		
		return result;
	}
	
	/*
	 * 上传一次ContenProvider中的解锁记录数据
	 */
	public int syncReqSrcDB() {
		
		// Sums the per-record results, so with no network and three stored records the result is
		// 3. Failures are not saved again because the rows are already in the provider.
		int result = 0;
		ArrayList<JiEarningsRecordData> dataList = JiEarningsRecordData.getAllData(mContext);
		if(null != dataList && !dataList.isEmpty()) {
			for(JiEarningsRecordData data : dataList) {
				if(null != data) {
					result += req(data, false, true, false);
				}
			}
		}
		
		return result;
	}
	
	/*
	 * 同步上传
	 */
	public int syncReq(JiEarningsRecordData data, boolean isNotifyResult, boolean isSaveWhenFailed) {
		if(null == data) {
			return -1;
		}
		
		return req(data, false, isNotifyResult, isSaveWhenFailed);
	}
	
	/*
	 * UI线程调用这接口，异步上传
	 */
	public int uiAsyncReq(JiEarningsRecordData data, boolean isNotifyResult) {
		if(null == data) {
			return -1;
		}
		
		// Failed uploads from this path are always kept in the provider for a later syncReqSrcDB.
		return req(data, true, isNotifyResult, true);
	}
	
	/**
	 * Synchronized because async callbacks can call it from several worker threads at once. This
	 * serializes the inserts and the event posts.
	 */
	private synchronized void doResult(JiEarningsRecordData erData, boolean isNotifyResult, boolean isSaveWhenFailed) {
		if(null != erData) {
			JiLog.key(TAG, "doResult: " + erData.toString());
			
			if(!erData.isUploadSuccess() && isSaveWhenFailed) { //需要存储数据
				Uri uri = JiEarningsRecordData.insert(mContext, erData);
				if(null == uri) {
					JiLog.error(TAG, "insert error." + erData.toString());
				}
			}
			
			if(isNotifyResult) {
				// The plain 0 refresh event is skipped for SUBTYPE_TASK_100 records. The record
				// itself is still posted below.
				if(erData.getSubType() != JiEarningsRecord.SUBTYPE_TASK_100) { //广告完成任务100%记录
					EventBus.getDefault().post(0);//更新数据
				}
				
				EventBus.getDefault().post(erData);
			}
		}
	}
	
	class Count {
		int count = 0;
		
		Count(int i) {
			count = i;
		}
	}
	
}
