/*
 * Sends an exchange request and reports the outcome to an onExchangeListener. req takes the
 * payload from buildExchange, queues a Volley POST whose getParams encodes it into the "data"
 * field, and passes each reply to analyseRsp on a new thread. analyseRsp checks "icode" and
 * "return" and calls doSuccess or doFailure, which do nothing when no listener is set. mRequest
 * keeps the last queued request for cancel.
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
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiExchangeManager {

	private static final String TAG = JiExchangeManager.class.getSimpleName();
	
	private Context mContext;
	private onExchangeListener mListener;
	/**
	 * Holds only the request from the latest req call, so cancel reaches only that one.
	 */
	private StringRequest mRequest;

	/**
	 * 用于兑换的回调接口
	 */
	public interface onExchangeListener {
		/**
		 * 兑换成功
		 */
		public void onSuccess();

		/**
		 * 兑换失败
		 * @param errMsg
		 *            错误信息描述
		 */
		public void onFailure(String errMsg);
	}

	/**
	 * 构建兑换业务请求上传的数据，此处返回 null
	 * @return
	 * 构建好的上传数据内容
	 */
	public String buildExchange() {
		return null;
	}

	/**
	 * 用于兑换业务请求
	 *
	 */
	public JiExchangeManager(Context context) {
		this.mContext = context;
	}

	public JiExchangeManager(Context context, onExchangeListener listener) {
		this(context);
		this.mListener = listener;
	}

	public void setOnExchangeListener(onExchangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * 发起兑换业务请求
	 */
	public void req() {
		// A null or empty payload reports the server-exception string and sends nothing.
		String  param = buildExchange();
		if (TextUtils.isEmpty(param)) {
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
		RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
		mRequest = new StringRequest(Request.Method.POST,
				"http://data.service.example/exchange.ashx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// Parsing runs on this new thread, so listener callbacks for a reply
						// arrive off Volley's delivery thread, while network errors below are
						// reported on the delivery thread.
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
						// Network errors pass a null errMsg to the listener.
						doFailure(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// The payload is built again when Volley asks for the body, and getBytes is called
				// on it directly, so it must not be null here.
				String param = buildExchange();
				String	data = JiEnDeCode.encode(param.getBytes());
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

	/**
	 * 解析服务器响应
	 * @param s 服务器返回的数据
	 */
	private void analyseRsp(String s) {
		String rsp = JiEnDeCode.decodeEx(s);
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
			// errMsg is read before icode is checked, so a reply without it fails through the
			// JSONException branch even when icode is 1.
			String errMsg = tmpObj.getString("errMsg");
			if (iCode != 1) {
				doFailure(errMsg);
				return;
			}
			// Both icode and return must be 1; for example, a return of 0 reports "return Code0".
			int ret = tmpObj.getInt("return");
			if (ret != 1) {
				doFailure("return Code" + ret);
				return;
			}
			doSuccess();
		} catch (JSONException ex) {
			JiLog.error(TAG, "JSONException" + ex);
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
	}

	private void doSuccess() {
		if (mListener != null) {
			mListener.onSuccess();
		}
	}

	private void doFailure(String errMsg) {
		if (mListener != null) {
			mListener.onFailure(errMsg);
		}
	}
	
    public void cancel(){
    	if (mRequest != null) {
    		mRequest.cancel();
    	}
    }
}
