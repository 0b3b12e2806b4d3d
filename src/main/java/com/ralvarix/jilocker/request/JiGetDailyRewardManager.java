/*
 * Posts the base parameters plus a task id and type to a service and reports the returned "state"
 * value to an OnGetDailyRewardListener. The id and type are fixed at construction and added in
 * buildParam. req queues a Volley POST whose getParams encodes that string into "data". Each reply
 * is parsed by analyseRsp on a new thread, and doSuccess or doFailure pass the outcome on only
 * when a listener is set; cancel stops the last queued request.
 */
package com.ralvarix.jilocker.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取每日任务奖励业务
 * 
 */
public class JiGetDailyRewardManager {
	
	private static final String TAG = JiGetDailyRewardManager.class.getSimpleName();
	
	private StringRequest mRequest;
	private Context mContext;
	private OnGetDailyRewardListener mListener;
	/**
	 * Sent as "tid", and mNewTaskType as "type"; neither has a setter, so a different task needs a
	 * new instance.
	 */
	private int mNewTaskId;
	private int mNewTaskType;

	/**
	 * 领取每日任务奖励的回调接口
	 */
	public interface OnGetDailyRewardListener {
		
		/**
		 * 领取奖励
		 * @param result 服务器返回的状态值
		 */
		public void onSuccess(int result);

		public void onFailure(String errMsg);
	}
	
	public JiGetDailyRewardManager(Context context, int newTaskId, int newTaskType) {
		this.mContext = context;
		this.mNewTaskId = newTaskId;
		this.mNewTaskType = newTaskType;
	}
	
	public JiGetDailyRewardManager(Context context, int newTaskId, int newTaskType,
			               OnGetDailyRewardListener listener) {
		this(context, newTaskId, newTaskType);
		this.mListener = listener;
	}
	
	public void setGetNewOneRewardListener(OnGetDailyRewardListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 构建领取每日任务奖励的请求所需的参数
	 * @return 请求参数字符串
	 */
	private String buildParam() {
		final JiParameters param = JiBaseInfo.getBaseParams();
		param.add("tid", mNewTaskId);
		param.add("type", mNewTaskType);
		String data = JiEnDeCode.buildUrlParam(param);
		return data;
	}

	/**
	 * 解析领取奖励的服务器响应的数据
	 * @param data 服务器响应的数据
	 */
	private void analyseRsp(String data) {
		String rsp = JiEnDeCode.decodeEx(data);
		// A null or empty decode result reports the server-exception string.
		if (TextUtils.isEmpty(rsp)) {
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
		if (JiConsts.DEBUG) {
			JiLog.error(TAG, "onResponse: " + rsp);
		}
		try {
			JSONObject tmpObj = new JSONObject(rsp);
			int iCode = tmpObj.getInt("icode");
			// errMsg is read only on failure, so a successful reply need not carry it.
			if (iCode != 1) {
				String errMsg = tmpObj.getString("errMsg");
				doFailure(errMsg);
				return;
			}
			// The raw "state" integer is passed to onSuccess and no value is treated as failure
			// here, so the listener must interpret it.
			int result = tmpObj.getInt("state");
			doSuccess(result);
		} catch (JSONException ex) {
			JiLog.error(TAG, "JSONException" + ex);
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
	}

	public void req() {
		RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
		mRequest = new StringRequest(Request.Method.POST,
				"http://data.service.example/GetNewOneReward.ashx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// Replies are parsed on this thread, so listener calls for them come off
						// Volley's delivery thread; network errors come on that thread with a null
						// message.
						new Thread(new Runnable() {
							@Override
							public void run() {
								analyseRsp(s);
							}
						}).start();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// error
						JiLog.printExceptionStackTrace(volleyError);
						doFailure( null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built at send time, when Volley asks for the body.
				String param = buildParam();
				String data = JiEnDeCode.encode(param.getBytes());
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", data);
				map.put("code", "0");
				if (JiConsts.DEBUG) {
					JiLog.error(TAG, param);
					JiLog.error(TAG, data);
				}
				return map;
			}
		};
		queue.add(mRequest);
	}

	private void doSuccess(int result) {
		if (mListener != null) {
			mListener.onSuccess(result);
		}
	}

	private void doFailure(String errMsg) {
		if (mListener != null) {
			mListener.onFailure(errMsg);
		}
	}

	/**
	 * A reply already handed to its parsing thread still reaches the listener after cancel.
	 */
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}
}
