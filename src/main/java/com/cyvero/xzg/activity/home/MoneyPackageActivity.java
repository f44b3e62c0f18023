/*
 * Shows the wallet balance and card holder details and submits withdrawal requests. onCreate binds
 * the views and starts a background POST to the cash account endpoint. That worker thread stores
 * four parsed strings in fields and posts a message, and handler then copies them into the text
 * views on the main thread. The two buttons validate the typed amount with isCorrectMoney and call
 * toCommit with different transferWay codes; a successful withdrawal shows a toast and closes the
 * screen.
 */
package com.cyvero.xzg.activity.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 我的钱包
 */
public class MoneyPackageActivity extends BaseActivity {

	/** 初始化加载数据成功 */
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	
	/** 提交申请成功 */
	private static final int HANDLER_COMMIT_SUCCESS = 101;
	
	/** 总金额Txt */
	private TextView totalMoneyTxt;
	
	/** 姓名Txt */
	private TextView nameTxt;
	
	/** 卡号Txt */
	private TextView cardTxt;
	
	/** 银行Txt */
	private TextView bankTxt;
	
	/** 金额Et */
	private EditText moneyEt;
	
	/** 可提现总金额 */
	private String balance;
	
	/** 持卡人姓名 */
	private String realName;
	
	/** 持卡人卡号 */
	private String accountNumber;
	
	/** 持卡人银行 */
	private String bankName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_package_activity);
		
		// initViews must run before toLoadData, because handler writes into the views that
		// initViews looks up.
		initViews();
		
		toLoadData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		totalMoneyTxt = (TextView) findViewById(R.id.txt_tixian_total);
		nameTxt = (TextView) findViewById(R.id.txt_name);
		cardTxt = (TextView) findViewById(R.id.txt_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		moneyEt = (EditText) findViewById(R.id.et_money);
	}
	
	/**
	 * 执行加载数据的操作
	 */
	private void toLoadData() {
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The stored credentials go with every request; a missing key sends an empty
					// string instead of failing here.
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/cashAccount", params, activity);
					// When isSuccessResponse returns false, this thread sends nothing to handler.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject dataJson = rootJson.getJSONObject("returnValue");
						// optString falls back to an empty string for any missing key, so the view
						// shows a blank instead of the load failing; only a missing returnValue
						// object throws.
						balance = dataJson.optString("balance", "");
						realName = dataJson.optString("realName", "");
						accountNumber = dataJson.optString("AccountNumber", "");
						bankName = dataJson.optString("bankName", "");
						
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// HANDLER_RESPONSE_NET_ERROR goes to the base handler, not this one, so any parse
					// or network failure bypasses the success cases below.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 普通提现按钮点击响应
	 * @param view 按钮
	 */
	public void toCommon(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String money = moneyEt.getText().toString();
		if (!isCorrectMoney(money)) {
			ToastUtils.showNormalToast(activity, "请输入正确的金额!", false);
			return;
		}
		
		// This button sends "2" as transferWay and the urgent button sends "1"; the code passes
		// both values through unchanged.
		toCommit("2", money);
	}
	
	/**
	 * 加急提现按钮点击响应
	 * @param view 按钮
	 */
	public void toJiaJi(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String money = moneyEt.getText().toString();
		if (!isCorrectMoney(money)) {
			ToastUtils.showNormalToast(activity, "请输入正确的金额!", false);
			return;
		}
		
		toCommit("1", money);
	}
	
	/**
	 * 金额是否正确：先确认是数字（如单独的"."不是），再要求大于0
	 * @param money 输入的金额
	 */
	private static boolean isCorrectMoney(String money) {
		// The regex must match the whole string, so "12", "12." and ".5" pass while ".", "1e3" and
		// "-1" are rejected before parsing. "0.00" passes the regex but parses to 0.0 and fails
		// the last check. Short-circuiting keeps blank or non-numeric text away from parseDouble.
		return StringUtils.isNotBlank(money) && money.matches("\\d+\\.?\\d*|\\.\\d+") && Double.parseDouble(money) > 0.0;
	}
	
	/**
	 * 执行提交提现申请的操作
	 * @param type 提现类型
	 * @param money 提现金额
	 */
	private void toCommit(final String type, final String money) {
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					params.put("transferWay", type);
					// The amount is sent as the raw typed text, so "12." stays "12." and is not
					// normalized.
					params.put("amount", money);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/withdraw", params, activity);
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper and may touch views. hideProgress runs for every
	 * message, before the switch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				totalMoneyTxt.setText(balance);
				nameTxt.setText(realName);
				cardTxt.setText(accountNumber);
				bankTxt.setText(bankName);
				break;
				
			case HANDLER_COMMIT_SUCCESS:
				ToastUtils.showNormalToast(activity, "提现申请成功!", false);
				finish();
				break;
			}
		}
	};
	
}
