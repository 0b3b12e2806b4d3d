/*
 * Fetches a list of recommended tasks, plus an open flag, and delivers them to an
 * OnRecommendAdListener. recommendAdRequest() posts the encoded base parameters through the shared
 * Volley queue. A delivered reply is decoded and parsed on its own thread by analyseRsp, which
 * builds one JiRecommendAdData per entry in tasks. The RECOMMEND_* type constants choose which
 * keys are read for each entry. Exactly one listener call follows each reply, and network errors
 * report failure with a null message.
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
import com.ralvarix.jilocker.data.JiRecommendAdData;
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

public class JiRecommendAdManager {
	private static final String TAG = JiRecommendAdManager.class.getSimpleName();
	private Context mContext;
	/**
	 * Task type values as they appear in each entry's type key. analyseRsp uses them to decide
	 * which extra fields an entry must carry.
	 */
	public static final int RECOMMEND_DOWNLOAD = 1;
	public static final int RECOMMEND_WEB = 2;
	public static final int RECOMMEND_SHARE = 3;
	public static final int RECOMMEND_PIC = 4;
	private StringRequest mRequest;
	private OnRecommendAdListener mListener;
	
	/**
	 * Sets the OnRecommendAdListener that doSuccess and doFailure read when a reply is handled.
	 */
	public void setOnProductInfoListener(OnRecommendAdListener listener) {
		mListener = listener;
	}
	
	public JiRecommendAdManager(Context context) {
		mContext = context;
	}

	public JiRecommendAdManager(Context context, OnRecommendAdListener listener) {
		this(context);
		mListener = listener;
	}

	public void recommendAdRequest() {

		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		String url = "http://data.lockapp.example/GetRecomTask.ashx";
		mRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {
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
				return map;
			}
		};
		requestQueue.add(mRequest);
	}

	private String buildParam() {
		JiParameters params = JiBaseInfo.getBaseParams();
		final String postData = JiEnDeCode.buildUrlParam(params);
		return postData;
	}
	
	/**
	 * open and tasks are required when icode is 1; a reply missing either one becomes the generic
	 * failure. An empty tasks array still succeeds, with an empty list. Every entry needs type and
	 * ShowIcon, plus the keys of its type, and one bad entry fails the whole reply instead of
	 * being skipped.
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
					int open = jsonObject.getInt("open");
					JSONArray adArray = jsonObject.getJSONArray("tasks");
					// Each reply is parsed on its own thread: a list shared by two replies would mix them.
					ArrayList<JiRecommendAdData> adList = new ArrayList<JiRecommendAdData>();
					if (adArray != null && adArray.length() > 0) {
						for (int i = 0; i < adArray.length(); i++) {
							JiRecommendAdData recommendAdData = new JiRecommendAdData();
							JSONObject object = adArray.getJSONObject(i);
							// For example, {"type":2,"ShowIcon":"a","gourl":"b"} fills only type,
							// ShowIcon and gourl, while a type 3 entry must also carry adid,
							// title, logo, price, State, ShareNum, Optional, ShareType and desc.
							int type = object.getInt("type");
							recommendAdData.setType(type);
							recommendAdData.setShowIcon(object.getString("ShowIcon"));
							switch (type) {
							case RECOMMEND_DOWNLOAD:
								recommendAdData.setAdid(object.getInt("adid"));
								recommendAdData.setState(object.getInt("State"));
								break;
							case RECOMMEND_WEB:
								recommendAdData.setGourl(object.getString("gourl"));
								break;
							case RECOMMEND_SHARE:
								recommendAdData.setAdid(object.getInt("adid"));
								recommendAdData.setTitle(object.getString("title"));
								recommendAdData.setLogo(object.getString("logo"));
								recommendAdData.setPrice(object.getString("price"));
								recommendAdData.setState(object.getInt("State"));
								recommendAdData.setShareNum(object.getInt("ShareNum"));
								recommendAdData.setOptional(object.getString("Optional"));
								recommendAdData.setShareType(object.getInt("ShareType"));
								recommendAdData.setDesc(object.getString("desc"));
								break;
							case RECOMMEND_PIC:
								recommendAdData.setAdid(object.getInt("adid"));
								recommendAdData.setTitle(object.getString("title"));
								recommendAdData.setGourl(object.getString("gourl"));
								recommendAdData.setState(object.getInt("State"));
								break;	
							// Unknown types are not rejected: the entry is still added, with only
							// type and ShowIcon filled, so listeners must check type before
							// reading other fields.
							default:
								break;
							}
							// Entries keep the order of the tasks array.
							adList.add(recommendAdData);
						}
					}
					// The list is handed over on the parsing thread and is not touched again here,
					// so the listener owns it.
					doSuccess(open, adList);
				}
			} catch (JSONException e) {
				JiLog.error(TAG, "JsonException" + e);
				doFailure(mContext.getString(R.string.global_server_exception));
			}
		}
	}

	private void doFailure(String errMsg) {
		if (null != mListener) {
			mListener.onFailure(errMsg);
		}
	}

	private void doSuccess(int open, ArrayList<JiRecommendAdData> adList) {
		if (null != mListener) {
			mListener.onSuccess(open, adList);
		}
	}
	
	/**
	 * Only the request from the latest recommendAdRequest() call is cancelled, because each call
	 * replaces mRequest.
	 */
	public void cancel() {
		if (null != mRequest) {
			mRequest.cancel();
		}
	}

	public interface OnRecommendAdListener {
		void onSuccess(int open, ArrayList<JiRecommendAdData> adList);

		void onFailure(String errMsg);
	}
}
