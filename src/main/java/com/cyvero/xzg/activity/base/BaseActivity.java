/*
 * Provides a base screen that other activities extend for back navigation, a shared progress
 * dialog and checking of network responses. Worker code passes a result map to isSuccessResponse
 * or isSuccessResponse2. On failure, those methods post a message to baseHandler, which runs on
 * the thread that created the activity, hides the progress dialog and shows a toast. onDestroy
 * clears pending messages so that no toast appears after the screen is gone.
 */
package com.cyvero.xzg.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.JSONObjectUtils;
import com.cyvero.xzg.common.utils.ProgressDialog;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity{
	/**
	 * Message codes for baseHandler; only HANDLER_RESPONSE_DATA_ERROR carries a payload, the error
	 * text in obj.
	 */
	public static final int HANDLER_CONN_RESRESH_ON_COMPLETE=202;
	
	public static final int HANDLER_NOT_LOGIN=203;
	
	public static final int HTTP_DELETE_SUCCESS=204;
	/** 联网响应数据err */
	private static final int HANDLER_RESPONSE_DATA_ERROR=200;
	/** 网络错误 */
	public static final int HANDLER_RESPONSE_NET_ERROR=201;
	protected Activity activity;
	/** 是否active */
	protected boolean isActive=true;
	/** 是否显示进度条 */
	protected boolean isShowProgress=true;
	/** 进度条 */
	protected ProgressDialog proDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses use this as the Context inside listeners and threads, where this refers to
		// the inner object instead.
		activity = this;
	}

	/**
	 * 返回
	 * @param v
	 */
	public void toBack(View v){
		finish();
	}
	/**
	 * 打开进度条，已显示时沿用
	 */
	protected void showProgress () {
		// Skips when a dialog is already showing, so repeated calls leave a single dialog;
		// subclasses clear isShowProgress to suppress it entirely.
		if(isShowProgress && (proDialog == null || !proDialog.isShowing())){
			proDialog = ProgressDialog.show(activity);
		}
	}
	/**
	 * 关闭进度条
	 */
	protected void hideProgress(){
		if(proDialog!=null && proDialog.isShowing()){
			proDialog.dismiss();
		}
	}
	
	/**
	 * 联网请求回调是否成功
	 * @return
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap)throws JSONException{
		boolean result = false;
		/*
		 * 网络连接是否成功
		 */
		if(HttpUtils.isNotConnectSuccess(resultMap)){
			// This may run on a worker thread, so all UI work is handed to baseHandler instead of
			// being done here.
			baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		}else{
			/*
			 * 请求是否成功
			 */
			JSONObject json = (JSONObject) resultMap.get("json");
			// A missing or non-string "isSuccess" falls back to RESPONSE_DATA_ERROR, which never
			// equals "true", so absent fields count as failure.
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", HttpUtils.RESPONSE_DATA_ERROR);
			String resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			// Compared ignoring case, so "TRUE" also counts as success.
			if("true".equalsIgnoreCase(isSuccess)){
				result = true;
			}else{
				// The server's errorReason, or the default text, travels as obj so the handler can
				// show it in a toast.
				baseHandler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		return result;
	}
	
	/**
	 * 联网请求回调是否成功
	 * @return
	 */
	public boolean isSuccessResponse2(HashMap<String, Object> resultMap)throws JSONException{
		boolean result = false;
		/*
		 * 网络连接是否成功
		 */
		if(HttpUtils.isNotConnectSuccess(resultMap)){
			baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		}else{
			/*
			 * 请求是否成功
			 */
			JSONObject json = (JSONObject) resultMap.get("json");
			String msgcode = JSONObjectUtils.optString(json, "msgcode", HttpUtils.RESPONSE_DATA_ERROR);
			String resultMsg = JSONObjectUtils.optString(json, "msg", "网络连接失败,请稍后重试!");
			// Same contract as isSuccessResponse, but success means msgcode "1" and the error text
			// comes from "msg".
			if("1".equalsIgnoreCase(msgcode)){
				result = true;
			}else{
				baseHandler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		return result;
	}
	
	/*
	 * 联网handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler baseHandler = new Handler(){
		/**
		 * 收到消息之后执行
		 */
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress dialog first, so any reported failure or completion
			// ends the spinner.
			hideProgress();
			switch (msg.what) {
			case HANDLER_RESPONSE_NET_ERROR:
				ToastUtils.showNetErrorToast(BaseActivity.this);
				break;

			case HANDLER_RESPONSE_DATA_ERROR:
				String resultMsg = (String) msg.obj;
				ToastUtils.showDataErrorToast(BaseActivity.this, resultMsg);
				break;
			case HTTP_DELETE_SUCCESS:
				// A successful delete shows a toast and then closes the screen.
				ToastUtils.showNormalToast(activity,"卡号删除成功!",false);
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		isActive=false;
		// A null token removes every pending message and callback, so nothing queued by a worker
		// runs after destruction.
		baseHandler.removeCallbacksAndMessages(null);
		hideProgress();
		super.onDestroy();
	}
	
}
