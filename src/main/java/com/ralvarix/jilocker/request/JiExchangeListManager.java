/*
 * Requests one page of the user's exchange records of a given type through a Volley POST. It
 * parses the detail array into JiExchangeListData items and reports them, with the balance and the
 * comp flag, to a listener. The page comes from setCurrentPage and the type from the constructor,
 * and both are read when Volley builds the body. Responses are parsed on a fresh thread. Transport
 * errors report a null message, decode or JSON errors a resource string, and server rejections the
 * server's errMsg.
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
import com.ralvarix.jilocker.data.JiExchangeListData;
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

public class JiExchangeListManager {
	
	private static final String TAG = JiExchangeListManager.class.getSimpleName();
	
	private Context mContext;
	
	/*
	 * 1手机话费2物品3积分金币
	 */
	private int mRequestType;
	/*
	 * 当前请求的页，1表示第一页，2表示第二页
	 */
	private int mRequestPage;
	
	private onExchangeDetailListener mListener;
	/**
	 * Only the last request is kept, so cancel affects only the most recent req.
	 */
	private StringRequest mRequest;
	
	public JiExchangeListManager(Context context, int requestType) {
		mContext = context;
		mRequestType = requestType;
	}
	
	public JiExchangeListManager(Context context, int requestType, onExchangeDetailListener listener) {
		this(context, requestType);
		mListener = listener;
	}
	
	public void setOnExchangeDetailListener(onExchangeDetailListener listener) {
		mListener = listener;
	}
	
	public void req() {
		RequestQueue requestQueue = JiVolleyRequestManager.getRequestQueue();
		
		// Each req creates a new request. Paging means calling setCurrentPage and then req again,
		// with each page delivered separately to the listener.
		mRequest = new StringRequest(Request.Method.POST, "http://data.lockapp.example/GetExList.ashx", 
				new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						analyseResponse(response);
					}
				});
				
				thread.start();
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				JiLog.printExceptionStackTrace(volleyError);
				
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
	
	/*
	 * 生成发送的参数
	 */
	private String buildExchange() {
		JiParameters params = JiBaseInfo.getBaseParams();

		params.add("page", mRequestPage);
		params.add("type", mRequestType);
		
		String result = JiEnDeCode.buildUrlParam(params);
		
		return result;
	}
	
	private void analyseResponse(final String response) {
		String rsp = JiEnDeCode.decodeEx(response);
		
		// An empty decode result is reported as a server exception string, not as a null message.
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
				
				if(iCode != 1) {
					doFailure(errMsg);
				} else {
					ArrayList<JiExchangeListData> detailDatas = new ArrayList<JiExchangeListData>();
					
					String bal = jsonObject.getString("bal");//玩家剩余金额
					int comp = jsonObject.getInt("comp"); //1可点兑换2不可点兑换
					// A missing detail key throws and fails the whole response. An empty array
					// still reaches onSuccess, with an empty list.
					JSONArray arr = jsonObject.getJSONArray("detail"); //兑换信息列表

					// Any element missing one of these keys aborts the whole loop through the
					// catch, so the listener never receives a partial list.
					for(int i = 0;i < arr.length();i++){
						JiExchangeListData detailData = new JiExchangeListData();
						
						int oid = arr.getJSONObject(i).getInt("oid"); //publicExchange表的索引
						int pid = arr.getJSONObject(i).getInt("pid"); //奖品编号
						String logo = arr.getJSONObject(i).getString("logo"); //图片logo地址
						int ftype = arr.getJSONObject(i).getInt("ftype"); //表示数据类别1表示兑换 2表示抽奖
						int type = arr.getJSONObject(i).getInt("type"); //话费信息1表示手机话费2表示实物话费3表示积分
						long dt = arr.getJSONObject(i).getLong("dt"); //时间
						String title = arr.getJSONObject(i).getString("title"); //标题
						String subtitle  = arr.getJSONObject(i).getString("subtitle"); //副标题
						String price  = arr.getJSONObject(i).getString("price"); //所需金额
						int num = arr.getJSONObject(i).getInt("num"); //数量
						int state = arr.getJSONObject(i).getInt("state"); //1等待处理 2处理中3处理成功4失败并退锁币
						int isprize = arr.getJSONObject(i).getInt("isprize");//is加减奖
							
						detailData.setOid(oid);
						detailData.setPid(pid);
						detailData.setLogo(logo);
						detailData.setFtype(ftype);
						detailData.setType(type);
						detailData.setDt(dt);
						detailData.setTitle(title);
						detailData.setSubtitle(subtitle);
						detailData.setPrice(price);
						detailData.setNum(num);
						detailData.setState(state);
						detailData.setIsprize(isprize);
						
						detailDatas.add(detailData);
					}
					
					doSuccess(detailDatas, bal, comp);
				}
			} catch (JSONException e) {
				doFailure(mContext.getString(R.string.global_server_exception));
				JiLog.error(TAG, "JSONException" + e);
			}
		}
	}
	
	private void doSuccess(ArrayList<JiExchangeListData> detailDatas, String bal,int comp) {
		if(null != mListener) {
			mListener.onSuccess(detailDatas, bal, comp);
		}
	}
	
	/**
	 * errMsg is null for transport errors, so listeners must handle a null message.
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
	
	public void setCurrentPage(int page) {
		mRequestPage = page;
	}
	
	public interface onExchangeDetailListener {
		public void onSuccess(ArrayList<JiExchangeListData> detailDatas, String bal, int comp);
		public void onFailure(String errMsg);
	}
}
