/*
 * Shows the logged-in user's bank card. On creation a background thread posts the stored user id
 * and access token to the cash bank card endpoint, then copies the returned logo, bank name, real
 * name and account number into fields. It then signals the UI-thread handler, which loads the logo
 * image and fills the three text views. The fields are the only hand-off between the worker thread
 * and the handler, so they must be written before the success message is sent.
 */
package com.cyvero.xzg.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.image.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的银行卡界面
 */
public class BankInfoActivity extends BaseActivity {

	/**
	 * Message code for a finished load, handled only by this class's own handler. Failures go to
	 * the base handler with HANDLER_RESPONSE_NET_ERROR.
	 */
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;

	private ImageView iconImg;
	private TextView bankTxt;
	private TextView realNameTxt;
	private TextView cardTxt;
	private String logo;
	private String bankName;
	private String realName;
	private String accountNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info_activity);
		initView();
		toLoadData();
	}

	private void initView() {
		bankTxt = (TextView) findViewById(R.id.txt_bankname);
		realNameTxt = (TextView) findViewById(R.id.txt_realname);
		cardTxt = (TextView) findViewById(R.id.txt_card);
		iconImg = (ImageView) findViewById(R.id.img_icon);
	}


	/**
	 * Built while the activity is constructed, so it runs on the main thread's looper. Every
	 * message it receives first hides the progress indicator shown by toLoadData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				ImageLoader.getInstance(activity).DisplayImage("http://app-server.example/"+logo, iconImg);
				bankTxt.setText(bankName);
				realNameTxt.setText(realName);
				cardTxt.setText(accountNumber);
				break;
			}
		}
	};

	// 加载数据
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);

					HashMap<String, Object> params = new HashMap<String, Object>();
					// Both credentials come from the values LoginActivity saved. Before any login
					// they fall back to empty strings and are still sent.
					params.put("userId",
							preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString(
							"ACCESS_TOKEN", ""));

					HashMap<String, Object> map = HttpUtils.post(
							"restful/account/cashBankCard", params, activity);
					if (isSuccessResponse(map)) {
						JSONObject json = (JSONObject) map
								.get("json");
						JSONObject retJSON = json
								.getJSONObject("returnValue");
						// optString returns the given "" for a missing key, so an absent field
						// shows as empty text rather than throwing.
						logo = retJSON.optString("logo", "");
						realName = retJSON.optString("realName", "");
						bankName = retJSON.optString("bankName", "");
						accountNumber = retJSON.optString("AccountNumber", "");
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception ex) {
					// Any exception, including a missing returnValue object, is reported through
					// the base handler with HANDLER_RESPONSE_NET_ERROR.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
