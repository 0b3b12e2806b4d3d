/*
 * Fetches a demo picture URL for one ad id and reports the result to an OnPicDemoListener. req()
 * queues a POST on the shared Volley queue, and Volley calls getParams when it writes the body:
 * buildParam's output is passed through JiEnDeCode.encode and sent as the data field, with code
 * fixed at 0. A delivered reply is decoded and parsed by analyseRsp on a new thread, and that
 * always ends in exactly one doSuccess or doFailure. A network error skips parsing and reports
 * failure with a null message.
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

public class JiPicDemoManager {
	private static final String TAG = JiPicDemoManager.class.getSimpleName();
	private Context mContext;
	private int mAdId;
	/**
	 * Set by each req() call, so cancel() can only reach the most recent request.
	 */
	private StringRequest mRequest;
	private OnPicDemoListener mListener;

	public JiPicDemoManager(Context context, int adId) {
		mContext = context;
		mAdId = adId;
	}
	
	public JiPicDemoManager(Context context, int adId, OnPicDemoListener l) {
		this(context, adId);
		this.mListener = l;
	}

	public void setOnPicDemoListener(OnPicDemoListener l){
		mListener = l;
	}
	
	/**
	 * Runs from getParams when Volley builds the body, not when req() is called, so mAdId is read
	 * at send time.
	 */
	private String buildParam() {
		JiParameters params = JiBaseInfo.getBaseParams();
		params.add("adid", mAdId);
		final String postData = JiEnDeCode.buildUrlParam(params);
		return postData; 
	}
	
	/**
	 * Turns the raw reply into exactly one listener call. An empty decode result, unparsable JSON
	 * or a missing key all give the global_server_exception text. For example,
	 * {"icode":0,"errMsg":"busy"} gives onFailure("busy"), while {"icode":0} throws on errMsg and
	 * falls back to the generic text. Only icode 1 reads picurl.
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
					String picurl = jsonObject.getString("picurl");
					doSuccess(picurl);
				}
			} catch (JSONException e) {
				JiLog.error(TAG, "JSONException" + e);
				doFailure(mContext.getString(R.string.global_server_exception));
			}
		}
	}
	
	public void req() {
		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		String url = "http://data.lockapp.example/GetTaskDemoPic.ashx";
		mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
						// Parsing moves to this worker thread, so success and parse failures reach
						// the listener here, while network errors arrive on Volley's delivery
						// thread.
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
                        // A null errMsg marks a network-level failure, so listeners must accept
                        // null here.
                        doFailure(null);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String data1 = buildParam();
				String data2 = JiEnDeCode.encode(data1.getBytes());
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", data2);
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

    private void doSuccess(String picurl) {
        if (null != mListener) {
            mListener.onSuccess(picurl);
        }
    }

    private void doFailure(String errMsg) {
        if (null != mListener) {
            mListener.onFailure(errMsg);
        }
    }

    /**
     * Volley then skips delivering a response that has not been delivered yet. A parse thread that
     * has already started still calls the listener.
     */
    public void cancel() {
        if (null != mRequest) {
            mRequest.cancel();
        }
    }

    public interface OnPicDemoListener {
        public void onSuccess(String picurl);
        public void onFailure(String errMsg);
    }
}
