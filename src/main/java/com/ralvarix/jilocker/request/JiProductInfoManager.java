/*
 * Loads the detail record for one product id and delivers it as a JiShopListInfoData.
 * productInfoRequest() queues a POST whose encoded body is built lazily by getParams from
 * buildParam, which adds pid to the base parameters. When a reply arrives, it is decoded on a new
 * thread, and analyseRsp copies thirteen fields into a fresh data object before calling the
 * listener once. Unlike the other managers, this one logs nothing on network errors and never logs
 * the outgoing parameters.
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
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiProductInfoManager {
	private static final String TAG = JiProductInfoManager.class.getSimpleName();	
	private Context mContext;
	private StringRequest mRequest;
	private OnProductInfoListener mListener;
	/**
	 * Stays 0 when the one-argument constructor is used, so such an instance requests pid 0 unless
	 * another path sets it.
	 */
	private int mPid;
	
	/**
	 * Replaces any listener given to the constructor. The listener read at callback time is the
	 * one used, so it can be swapped while a request is in flight.
	 */
	public void setOnProductInfoListener(OnProductInfoListener listener) {
		mListener = listener;
	}
	
	public JiProductInfoManager(Context context) {
		mContext = context;
	}

	public JiProductInfoManager(Context context, int pid, OnProductInfoListener listener) {
		this(context);
		mListener = listener;
		mPid = pid;
	}

	public void productInfoRequest() {

		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		String url = "http://data.lockapp.example/GetProcDetail.ashx";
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
                        // Neither the status nor the exception is logged here; the listener only
                        // learns that the failure was not a server reply.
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
		params.add("pid", mPid);
		final String postData = JiEnDeCode.buildUrlParam(params);
		return postData;
	}
	
	/**
	 * All thirteen fields are required: one missing key or a value of the wrong type throws, and
	 * the whole reply becomes the generic failure, with nothing partly filled passed on. price and
	 * bal come in as doubles and are narrowed to float. price is then stored as text, so a price
	 * of 10 becomes "10.0" and 9.9 becomes "9.9", while bal stays numeric.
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
					// A new object for each reply, so a listener can keep it without it being
					// overwritten by a later request.
					JiShopListInfoData productInfoData = new JiShopListInfoData();
					String banner = jsonObject.getString("banner");
					String title = jsonObject.getString("title");
					String subtitle = jsonObject.getString("subtitle");
					float price = (float) jsonObject.getDouble("price");
					int sy = jsonObject.getInt("sy");
					int yx = jsonObject.getInt("yx");
					String jieshao = jsonObject.getString("jieshao");
					String shuoming = jsonObject.getString("shuoming");
					float bal = (float) jsonObject.getDouble("bal");
					String url = jsonObject.getString("url");
					int limit = jsonObject.getInt("limit");
					int pnum = jsonObject.getInt("pnum");
					int canBuy = jsonObject.getInt("canbuy");
					productInfoData.setBanner(banner);
					productInfoData.setTitle(title);
					productInfoData.setSubtitle(subtitle);
					// Float concatenation always includes a decimal point, so whole prices gain a
					// trailing ".0".
					productInfoData.setPrice(price + "");
					productInfoData.setSy(sy);
					productInfoData.setYx(yx);
					productInfoData.setJieshao(jieshao);
					productInfoData.setShuoming(shuoming);
					productInfoData.setBal(bal);
					productInfoData.setUrl(url);
					productInfoData.setLimit(limit);
					productInfoData.setPnum(pnum);
					productInfoData.setCanBuy(canBuy);
					doSuccess(productInfoData);
				}
			} catch (JSONException e) {
				JiLog.error(TAG, "JsonException" + e);
				doFailure(mContext.getString(R.string.global_server_exception));
			}
		}
	}

	/**
	 * Receives either a server errMsg, the global_server_exception string or null, and forwards it
	 * unchanged.
	 */
	private void doFailure(String errMsg) {
		if (null != mListener) {
			mListener.onFailure(errMsg);
		}
	}

	private void doSuccess(JiShopListInfoData data) {
		if (null != mListener) {
			mListener.onSuccess(data);
		}
	}
	
	/**
	 * Cancelling does not reset mPid or the listener, so the same instance can send the request
	 * again.
	 */
	public void cancel() {
		if (null != mRequest) {
			mRequest.cancel();
		}
	}

	public interface OnProductInfoListener {
		void onSuccess(JiShopListInfoData data);

		void onFailure(String errMsg);
	}
}
