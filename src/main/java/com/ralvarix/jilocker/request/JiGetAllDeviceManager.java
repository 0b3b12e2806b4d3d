/*
 * Posts the base parameters from JiBaseInfo and reports the returned ids, states, count and models
 * to an onGetAllDeviceListener. uploadAllDevices queues a Volley POST whose getParams encodes the
 * buildBandDevice string into "data". Each reply goes to analyseRsp on a new thread, which reads
 * "mids", "states", "nums" and "models" once "icode" is 1. doSuccess and doFailure forward only
 * when a listener is set, and cancel stops the last queued request.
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

public class JiGetAllDeviceManager {
	
	private static final String TAG = JiGetAllDeviceManager.class.getSimpleName();

	/**
	 * 返回获取所有设备结果的回调接口
	 */
	public interface onGetAllDeviceListener {

		/**
		 * 获取所有设备成功
		 * @param ids 设备标识
		 * @param states 设备状态
		 * @param count 总数
		 * @param models 设备型号
		 */
		public void doSuccess(String ids, String states, int count, String models);

		/**
		 * 获取所有设备失败
		 * @param errMsg
		 * 错误信息描述 
		 */
		public void doFailure(String errMsg);
	}

	private Context mContext;
	/**
	 * Replaced on every uploadAllDevices call, so cancel reaches only the latest request.
	 */
	private StringRequest mRequest;
	private onGetAllDeviceListener mListener;
	
	public JiGetAllDeviceManager(Context context) {
		this.mContext = context;
	}

	public JiGetAllDeviceManager(Context context, onGetAllDeviceListener listener) {
		this(context);
		this.mListener = listener;
	}
	
	public void setOnGetAllDeviceListener(onGetAllDeviceListener listener) {
		this.mListener = listener;
	}

	/**
	 * 构建获取所有设备请求的参数
	 * @return 请求参数字符串
	 */
	private String buildBandDevice() {
		final JiParameters param = JiBaseInfo.getBaseParams();
		String data = JiEnDeCode.buildUrlParam(param);
		return data;
	}

	/**
	 * 解析服务器响应数据
	 * @param data 服务器根据请求返回的数据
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
			// errMsg must be present even on success, since it is read before icode is checked;
			// otherwise the JSONException branch reports failure.
			String errMsg = tmpObj.getString("errMsg");
			if (iCode != 1) {
				doFailure(errMsg);
				return;
			}
			// ids, states and models are handed over exactly as the server sent them, and count
			// comes from "nums" without being checked against them.
			String ids = tmpObj.getString("mids");
			String states = tmpObj.getString("states");
			int count = tmpObj.getInt("nums");
			String models = tmpObj.getString("models");
			doSuccess(ids, states, count, models);
		} catch (JSONException ex) {
			JiLog.error(TAG, "JSONException" + ex);
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
	}

	/**
	 * 发起获取所有设备的请求
	 */
	public void uploadAllDevices() {
		RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
		mRequest = new StringRequest(Request.Method.POST,
				"http://data.service.example/GetMobileByUid.ashx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// Parsing on a new thread means success and failure from a reply reach the
						// listener off Volley's delivery thread, while network errors arrive on
						// it.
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
						// Network errors give the listener a null message.
						doFailure(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// Built when Volley asks for the body, so the parameters are those current at send
				// time.
				String param = buildBandDevice();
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

	private void doSuccess(String ids, String states, int count, String models) {
		if (mListener != null) {
			mListener.doSuccess(ids, states, count, models);
		}
	}

	private void doFailure(String errMsg) {
		if (mListener != null) {
			mListener.doFailure(errMsg);
		}
	}
	
  /**
   * This stops delivery only; once a reply's parsing thread has started, the listener is still
   * called.
   */
  public void cancel(){
  	if (mRequest != null) {
  		mRequest.cancel();
  	}
  }
}
