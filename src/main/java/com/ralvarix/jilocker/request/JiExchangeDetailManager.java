/*
 * Fetches the details of the exchange order identified by mOid through a Volley POST and hands the
 * parsed result to a listener. getParams builds and encodes the body from the base parameters plus
 * oid. A successful response is parsed on a new thread, so onSuccess and parse failures reach the
 * listener off Volley's callback. Network errors reach onFailure with a null message. Decode or
 * JSON errors bring a resource string, and server rejections bring the server's errMsg. With no
 * listener set, results are dropped.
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
import com.ralvarix.jilocker.data.JiExDetailData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiExchangeDetailManager {

	private static final String TAG = JiExchangeDetailManager.class.getSimpleName();
	
	private Context mContext;
	private onExchangeListener mListener;
	/**
	 * Holds only the latest request, so cancel stops the most recent req and not earlier ones.
	 */
	private StringRequest mRequest;
	
	private int mOid;
	
	public JiExchangeDetailManager(Context context, int oid) {
		mContext = context;
		mOid = oid;
	}
	
	public JiExchangeDetailManager(Context context, int oid, onExchangeListener listener) {
		this(context, oid);
		mListener = listener;
	}
	
	public void setOnExchangeListener(onExchangeListener listener) {
		mListener = listener;
	}
	
	public void req() {
		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		
		// Each call builds a new request and overwrites mRequest. Calling req twice leaves two
		// requests in flight, each reporting to the same listener.
		mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/exDetails.ashx", 
				new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						analyseRsp(response);
					}
				});
				
				thread.start();
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				JiLog.printExceptionStackTrace(volleyError);
				// The null message distinguishes a transport failure from a server or parse
				// failure, which always carry text.
				doFailure(null);
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				String paramText = buildExchange();
				String encodedData = JiEnDeCode.encode(paramText.getBytes());
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", encodedData);
				map.put("code", "0");
				
				if(JiConsts.DEBUG) {
					JiLog.error(TAG, paramText);
					JiLog.error(TAG, encodedData);
				}
				
				return map;
			}
		};
		
		requestQueue.add(mRequest);
	}
	
	//解析
	private void analyseRsp(final String response) {
		String rsp = JiEnDeCode.decodeEx(response);

		// An empty decode result is treated like a server exception, not passed on as a null
		// message.
		if(TextUtils.isEmpty(rsp)) {
			doFailure(mContext.getString(R.string.global_server_exception));
		} else {
			if(JiConsts.DEBUG) {
				JiLog.error(TAG, "onResponse: " + rsp);
			}
			
			try {
				JSONObject jsonObject = new JSONObject(rsp);
				int iCode = jsonObject.getInt("icode");
				String errMsg = jsonObject.getString("errMsg");
				
				// Only icode 1 counts as success. For any other value the server's errMsg goes to
				// the listener as it is.
				if(iCode != 1) {
					doFailure(errMsg);
				} else {
					// Every field below is read with a throwing getter, so one missing key fails
					// the whole response through the catch instead of yielding partial data.
					JiExDetailData detailData = new JiExDetailData();
					
					String rname = jsonObject.getString("rname"); //收货方
					String addr = jsonObject.getString("addr"); //物品发货地址
					String mobile = jsonObject.getString("mobile"); //手机号
					String excode = jsonObject.getString("excode"); //充值卡密
					String account = jsonObject.getString("account"); //银行户头
					String express = jsonObject.getString("express"); //物流快递
					String expnumber = jsonObject.getString("expnumber"); //快递单号
					int state = jsonObject.getInt("state"); //状态
					int errcode = jsonObject.getInt("errcode"); //失败编码
					String errmsg = jsonObject.getString("errmsg"); //失败原因
					String dt = jsonObject.getString("dt");
					String price = jsonObject.getString("price"); //兑换前需要锁定金/玩家兑换费用
					int num = jsonObject.getInt("num"); //兑换数量 1-n
					String gourl = jsonObject.getString("gourl");
					String prompt = jsonObject.getString("ts"); //回馈提示
					String bal = jsonObject.getString("bal"); //玩家剩余金额
                    int isprize = jsonObject.getInt("isprize"); //is加减奖

					detailData.setRname(rname);
					detailData.setAddr(addr);
					detailData.setMobile(mobile);
					detailData.setExcode(excode);
					detailData.setAccount(account);
					detailData.setExpress(express);
					detailData.setExpnumber(expnumber);
					detailData.setState(state);
					detailData.setErrCode(errcode);
					detailData.setErrMsg(errmsg);
					detailData.setDt(dt);
					detailData.setPrice(price);
					detailData.setNum(num);
					detailData.setGoUrl(gourl);
					detailData.setPrompt(prompt);
					detailData.setBal(bal);
					detailData.setIsprize(isprize);
					
					doSuccess(detailData);
				}
			} catch (JSONException e) {
				doFailure(mContext.getString(R.string.global_server_exception));
				JiLog.error(TAG, "JSONException " + e);
			}
		}
	}
	
	
	/*
	 * 生成发送的参数
	 */
	private String buildExchange() {
		JiParameters params = JiBaseInfo.getBaseParams();
		
		params.add("oid", mOid);
		
		String result = JiEnDeCode.buildUrlParam(params);
		
		return result;
	}
	
	private void doSuccess(JiExDetailData detailData) {
		if(null != mListener) {
			mListener.onSuccess(detailData);
		}
	}
	
	/**
	 * errMsg may be null, which listeners must handle.
	 */
	private void doFailure(String errMsg) {
		if(null != mListener) {
			mListener.onFailure(errMsg);
		}
	}
	
	public void cancel() {
		if(null != mRequest) {
			mRequest.cancel();
		}
	}
	
	public interface onExchangeListener {
		public void onSuccess(JiExDetailData detailData);
		public void onFailure(String errMsg);
	}
}
