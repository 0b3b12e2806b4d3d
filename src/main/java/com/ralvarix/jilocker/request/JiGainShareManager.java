/*
 * Posts the base parameters from JiBaseInfo to a service and hands two strings, "actual" and
 * "expect", to an OnGainShareListener. req queues a Volley StringRequest whose getParams builds
 * the parameter string with buildParam and encodes it into the "data" field. Each reply is parsed
 * by analyseRsp on a new thread. doSuccess and doFailure forward the result only if a listener is
 * set, and cancel stops the request last queued by req.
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
 * 分成业务
 * 
 */
public class JiGainShareManager {

	public static final String TAG = JiGainShareManager.class.getSimpleName();
	
	private StringRequest mRequest;
	private Context mContext;
	/**
	 * Read when a result arrives, so a listener set after req still gets that request's outcome;
	 * null discards results.
	 */
	private OnGainShareListener mListener;

	public interface OnGainShareListener {
		public void onSuccess(String actualDay, String expectDay);
		public void onFailure(String errMsg);
	}
	
	public JiGainShareManager(Context context) {
		this.mContext = context;
	}
	
	public JiGainShareManager(Context context, OnGainShareListener listener) {
		this(context);
		this.mListener = listener;
	}
	
	public void setOnGainShareListener(OnGainShareListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 构建分成业务请求所需参数
	 * @return 请求参数字符串
	 */
	private String buildParam() {
		 final JiParameters param = JiBaseInfo.getBaseParams();
		 String	data = JiEnDeCode.buildUrlParam(param);
		 return data;
	}
    
	/**
	 * 处理服务器响应内容
	 * @param data 服务器根据请求返回的数据
	 */
	private void analyseRsp(String data) {
		String rsp = JiEnDeCode.decodeEx(data);
		if (TextUtils.isEmpty(rsp)) {
			// A null or empty decode result is reported as the server-exception string.
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
		if (JiConsts.DEBUG) {
			JiLog.error(TAG, "onResponse: " + rsp);
		}
		try {
			JSONObject tmpObj = new JSONObject(rsp);
			int iCode = tmpObj.getInt("icode");
			// errMsg is read before icode is tested, so if it is absent, even an icode of 1 fails
			// through the JSONException branch.
			String errMsg = tmpObj.getString("errMsg");
			if (iCode != 1) {
				doFailure(errMsg);
				return;
			}
			// Both values are passed on as strings with no parsing or range check; getString also
			// turns a numeric JSON value into its string form.
			String actualDay = tmpObj.getString("actual");
			String expectDay = tmpObj.getString("expect");
			doSuccess(actualDay, expectDay);
		} catch (JSONException ex) {
			JiLog.error(TAG, "JSONException" + ex);
			doFailure(mContext.getString(R.string.global_server_exception));
			return;
		}
	}
	
    /**
     * 发起分成业务请求
     */
	public void req() {
		RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
		mRequest = new StringRequest(Request.Method.POST,
									"http://data.service.example/GetGainSharing.ashx",
									new Response.Listener<String>() {
										@Override
										public void onResponse(final String s) {
											// analyseRsp runs on this thread, so onSuccess and
											// onFailure for a reply are called off Volley's
											// delivery thread, unlike the error path below.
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
											// A network error reaches the listener with a null
											// errMsg.
											doFailure(null);
										}
									}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// buildParam runs when Volley builds the request body, so the parameters reflect
				// the time of sending rather than the call to req.
				String  param = buildParam();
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

	
    private void doSuccess(String actualDay, String expectDay) {
    	if (mListener != null) {
    		mListener.onSuccess(actualDay, expectDay);
    	}
    }
    
    private void doFailure(String errMsg) {
    	if (mListener != null) {
    		mListener.onFailure(errMsg);
    	}
    }   
    
    /**
     * This only stops Volley's delivery; a reply already passed to the parsing thread still
     * reaches the listener.
     */
    public void cancel(){
    	if (mRequest != null) {
    		mRequest.cancel();
    	}
    }
}
