/*
 * Fetches two earnings figures, yesterday and lastmonth, and passes them to an
 * OnPoolMoneyListener. The request body carries only the base parameters from JiBaseInfo, encoded
 * and posted under data with code 0 when Volley asks getParams for the body. The reply is handled
 * away from Volley's delivery thread: analyseRsp decodes it, checks icode and calls the listener
 * once. Network errors bypass parsing, log the stack trace and report failure with a null message.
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

public class JiPoolMoneyManager {
	private static final String TAG = JiPoolMoneyManager.class.getSimpleName();
	private Context mContext;
	/**
	 * Holds the latest request for cancel(); a second req() replaces it, and the earlier request
	 * can no longer be cancelled from here.
	 */
	private StringRequest mRequest;
	private OnPoolMoneyListener mListener;

	public JiPoolMoneyManager(Context context) {
		mContext = context;
	}

	public JiPoolMoneyManager(Context context, OnPoolMoneyListener l) {
		this(context);
		this.mListener = l;
	}

	public void setOnPoolMoneyListener(OnPoolMoneyListener l) {
		mListener = l;
	}
	
	/**
	 * No request-specific fields are added, so every call sends the same base parameters that
	 * JiBaseInfo supplies.
	 */
	private String buildParam() {
		JiParameters params = JiBaseInfo.getBaseParams();
		final String postData = JiEnDeCode.buildUrlParam(params);
		return postData;
	}
	
	/**
	 * Both values are passed on as strings exactly as the reply gives them:
	 * {"icode":1,"yesterday":"0.50","lastmonth":"12.00"} gives onSuccess("0.50", "12.00"). If
	 * either key is missing, getString throws, and the listener gets the global_server_exception
	 * text instead of a partial result.
	 */
	private void analyseRsp(String param) {
		String rsp = JiEnDeCode.decodeEx(param);
		if (TextUtils.isEmpty(rsp)) {
			doFailure(mContext.getString(R.string.global_server_exception));
		} else {
			if (JiConsts.DEBUG) JiLog.error(TAG, "onResponse: " + rsp);
			try {
				JSONObject jsonObject = new JSONObject(rsp);
				int iCode = jsonObject.getInt("icode");
				if (iCode != 1) {
					String errMsg = jsonObject.getString("errMsg");
					doFailure(errMsg);
				} else {
					String yesterday = jsonObject.getString("yesterday");
					String lastmonth = jsonObject.getString("lastmonth");
					doSuccess(yesterday, lastmonth);
				}
			} catch (JSONException e) {
				JiLog.error(TAG, "JSONException" + e);
				doFailure(mContext.getString(R.string.global_server_exception));
			}
		}
	}
	
	public void req() {
		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		String url = "http://data.lockapp.example/GetPoolMoney.ashx";
		mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// The listener is called from this worker thread on every parsed path, so
						// callers that touch views must switch threads themselves.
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
						JiLog.printExceptionStackTrace(volleyError);
                        // Null means there was no server message. Server-side failures always pass
                        // errMsg or the generic text instead.
                        doFailure(null);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String data1 = buildParam();
				String data2 = JiEnDeCode.encode(data1.getBytes());
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", data2);
				// Every request in these managers sends code as the literal 0 next to the encoded
				// data.
				map.put("code", "0");
				if (JiConsts.DEBUG) {
					JiLog.error(TAG, data1);
					JiLog.error(TAG, data2);
				}
				return map;
			}
		};
		requestQueue.add(mRequest);
	}
	
	private void doSuccess(String yesterday, String lastmonth) {
        if (null != mListener) {
            mListener.onSuccess(yesterday, lastmonth);
        }
    }

    private void doFailure(String errMsg) {
        if (null != mListener) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Has no effect before req() has run, because mRequest is still null then.
     */
    public void cancel() {
        if (null != mRequest) {
            mRequest.cancel();
        }
    }

    public interface OnPoolMoneyListener {
        public void onSuccess(String yesterday, String lastmonth);
        public void onFailure(String errMsg);
    }
}
