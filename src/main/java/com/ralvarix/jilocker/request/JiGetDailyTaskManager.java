/*
 * Posts the base parameters to a service and turns the reply into a list of JiDailyTaskData plus
 * two integers, "fin" and "golds", for an OnDailyTaskListener. req queues a Volley POST whose
 * getParams encodes the buildParam string into "data". analyseRsp runs on a new thread for each
 * reply, checks "icode", then walks the "task" array. doSuccess and doFailure forward only when a
 * listener is set, and cancel stops the last queued request.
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
import com.ralvarix.jilocker.data.JiDailyTaskData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取每日任务业务
 * 
 */

public class JiGetDailyTaskManager {

	private static final String TAG = JiGetDailyTaskManager.class.getSimpleName();

	/**
	 * Overwritten by each req call, so cancel reaches only the latest request.
	 */
	private StringRequest mRequest;
	private Context mContext;
	private OnDailyTaskListener mListener;
	
	/**
	 * 每日任务的回调接口
	 * 
	 */
	public interface OnDailyTaskListener {
		public void onSuccess(ArrayList<JiDailyTaskData> datas, int fin, int usrGolds);
		public void onFailure(String errMsg);
	}

	public JiGetDailyTaskManager(Context context) {
		this.mContext = context;
	}

	public JiGetDailyTaskManager(Context context, OnDailyTaskListener listener) {
		this(context);
		this.mListener = listener;
	}

	public void setOnNewOneTaskListener(OnDailyTaskListener listener) {
		this.mListener = listener;
	}
	/**
	 * 构建每日任务请求所需的参数
	 * @return 请求参数字符串
	 */
	private String buildParam() {
		final JiParameters param = JiBaseInfo.getBaseParams();
		String data = JiEnDeCode.buildUrlParam(param);
		return data;
	}

	/**
	 * 解析每日任务服务器响应的数据
	 * @param data 服务器响应的数据
	 */
	private void analyseRsp(String data) {
		String rsp = JiEnDeCode.decodeEx(data);
		// A null or empty decode reports the server-exception string.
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
			if (iCode != 1) {
				// errMsg is needed only when icode is not 1.
				String errMsg = tmpObj.getString("errMsg");
				doFailure(errMsg);
				return;
			}
			// A new list is built for each reply, and an empty "task" array yields an empty list
			// rather than a failure.
			ArrayList<JiDailyTaskData> datas = new ArrayList<JiDailyTaskData>();
			JSONArray jsonArray = tmpObj.getJSONArray("task");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every element needs id, title, state and gold; one bad element throws, and the
				// whole reply is reported as a failure with no partial list.
				JSONObject tmp = jsonArray.getJSONObject(i);
				JiDailyTaskData data2 = new JiDailyTaskData();
				data2.setId(tmp.getInt("id"));
				data2.setTitle(tmp.getString("title"));
				data2.setState(tmp.getInt("state"));
				data2.setGold(tmp.getInt("gold"));
				datas.add(data2);
			}
			// These are read after the array, and onSuccess takes fin before usrGolds, the reverse
			// of this order.
			int usrGolds = tmpObj.getInt("golds");
			int fin = tmpObj.getInt("fin");
			doSuccess(datas, fin, usrGolds);
		} catch (JSONException ex) {
			JiLog.error(TAG, "JSONException" + ex);
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
	}

	public void req() {
		RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
		mRequest = new StringRequest(Request.Method.POST,
				"http://data.service.example/GetNewOneTask.ashx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// Parsing here means listener calls for a reply come from this new thread,
						// while network errors are reported on Volley's delivery thread with a
						// null message.
						new Thread(new Runnable() {
							@Override
							public void run() {
								analyseRsp(s);
							}
						}).start();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// error
						JiLog.printExceptionStackTrace(volleyError);
						doFailure(null);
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

	private void doSuccess(ArrayList<JiDailyTaskData> datas, int fin, int usrGolds) {
		if (mListener != null) {
			mListener.onSuccess(datas, fin, usrGolds);
		}
	}

	private void doFailure(String errMsg) {
		if (mListener != null) {
			mListener.onFailure(errMsg);
		}
	}

	/**
	 * This stops Volley delivery only; a reply whose parsing thread has already started still
	 * reaches the listener.
	 */
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

}
