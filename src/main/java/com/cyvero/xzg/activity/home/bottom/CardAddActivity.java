/*
 * Form for adding a bank card, or editing one passed in by the card list, with an optional camera
 * scan of the card number. A "TYPE" extra of "2" prefills the fields, keeps the card id and shows
 * the top-right button. toAdd checks the three fields, then toLoadData posts them to the register
 * or modify endpoint depending on whether id is set. After a scan, getBankName looks the bank up
 * from the first six digits and fills the bank field. Each request runs on its own thread and
 * reports back through handler or baseHandler.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡添加页面
 * 
 *
 */
public class CardAddActivity extends BaseActivity {

	/**
	 * Codes for handler: a saved card and a resolved bank name.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;
	private static final int BANKNAME_CONN_SUCCESS = 3;

	/**
	 * Matched in onActivityResult to recognise the scanner's result.
	 */
	private static final int MY_SCAN_REQUEST_CODE = 2;
	
	/**
	 * name, num and bank are taken from the fields in toAdd on the main thread and read later by
	 * the worker thread in toLoadData.
	 */
	private String name;
	private String num;
	private String bank;
	
	/**
	 * Card id from the edit intent; blank means a new card, which picks the register endpoint and
	 * the "added" toast.
	 */
	private String id;
	private EditText nameEt;
	private EditText numEt;
	private EditText bankEt;
	/**
	 * Set on the worker thread by the bank lookup before BANKNAME_CONN_SUCCESS is sent.
	 */
	private String bankName;
	private JSONArray array;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_add_activity);

		// 初始化视图组建
		initViews();
	}

	/**
	 * 初始化视图组建
	 */
	private void initViews() {
		nameEt = (EditText) findViewById(R.id.et_name);
		numEt = (EditText) findViewById(R.id.et_num);
		bankEt = (EditText) findViewById(R.id.et_bank);
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("TYPE");
		// Any other TYPE, or none, leaves the form empty and id null, which is add mode.
		if ("2".equalsIgnoreCase(type)) {
			
			nameEt.setText(intent.getStringExtra("name"));
			numEt.setText(intent.getStringExtra("cardNumber"));
			bankEt.setText(intent.getStringExtra("bankName"));
			id = intent.getStringExtra("id");
			findViewById(R.id.btn_right_top).setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * 确定添加.
	 * 
	 * @param view
	 */
	public void toAdd(View view) {
		// Fast repeated taps are dropped, so the same card is not submitted twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		name = nameEt.getText().toString();
		num = numEt.getText().toString();
		bank = bankEt.getText().toString();
		// Checks run in the order name, number, bank; only the first blank field is reported, and
		// nothing is sent until all three have text.
		if (StringUtils.isBlank(name)) {
			ToastUtils.showNormalToast(activity, "持卡人姓名不能为空!", false);
		} else if (StringUtils.isBlank(num)) {
			ToastUtils.showNormalToast(activity, "卡号不能为空!", false);
		} else if (StringUtils.isBlank(bank)) {
			ToastUtils.showNormalToast(activity, "银行名称不能为空!", false);
		}else{
			toLoadData();
		}
	}

	/**
	 * 删除
	 * 
	 * @param view
	 */
	public void toDelete(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String userId = sp.getString("USER_ID", "");
					String token = sp.getString("ACCESS_TOKEN", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", token);
					// id comes only from the edit intent, so in add mode it is null here.
					params.put("id", id);
	
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/del", params, activity);
					// baseHandler answers HTTP_DELETE_SUCCESS with its toast and closes this page.
					if (isSuccessResponse(resultMap)) {
						baseHandler.sendEmptyMessage(HTTP_DELETE_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler
							.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 拍照添加
	 * 
	 * @param view
	 */
	public void toPZ(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent scanIntent = new Intent(this, CardIOActivity.class);
		// Expiry, CVV and postal code are not asked for and manual entry stays allowed, so the
		// scanner only needs the card number.
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
		scanIntent
				.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code leaves the form as it is.
		if ((requestCode == MY_SCAN_REQUEST_CODE) && (data != null)
				&& data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data
					.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			// Spaces from the formatted number are removed, for example "1234 5678" becomes
			// "12345678".
			String result = scanResult.getFormattedCardNumber().trim().
					replaceAll(" ", "");
			numEt.setText(result.trim());
			// The bank lookup starts only after a scan, not when the number is typed by hand.
			getBankName();
		}
	}
	
	/**
	 * 获取银行名
	 */
	private void getBankName() {
		showProgress();
		new Thread() {

			public void run() {
				try {
					// The first six digits are sent as the lookup code; a number shorter than six
					// throws and ends in message HANDLER_RESPONSE_NET_ERROR.
					String str = numEt.getText().toString().substring(0, 6);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("code", str);

					HashMap<String, Object> resultMap = HttpUtils.post2(
							"Interface_01/CheckBankName.ashx", params,
							activity);
					// On an unsuccessful lookup no message is sent, so the bank field keeps
					// whatever it held.
					if (isSuccessResponse2(resultMap)) {

						JSONObject json = ((JSONObject) resultMap.get("json"))
								.getJSONObject("data");
						bankName = json.optString("bankName");

						handler.sendEmptyMessage(BANKNAME_CONN_SUCCESS);

					}

				} catch (Exception e) {
					baseHandler
							.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}
	
	/**
	 * 提交银行卡信息（新增或修改）
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {

			public void run() {
				try {
					
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String userId = sp.getString("USER_ID", "");
					String token = sp.getString("ACCESS_TOKEN", "");
				
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("name", name);
					params.put("bankName",bank);
					params.put("cardNumber", num);
					params.put("userId", userId);
					params.put("accessToken", token);	
					String url = "";
					// A blank id means a new card and the register endpoint; otherwise modify is
					// called with the id added to the parameters.
					if(StringUtils.isBlank(id)){
						url = "restful/bankCard/register";
					}else{
						url = "restful/bankCard/modify";
						params.put("id", id);
					}
					HashMap<String, Object> resultMap = HttpUtils.post(
							url, params, activity);

					// 判断请求是否成功
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					

					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the progress shown by toLoadData or getBankName; a saved card shows a toast
			// matching add or edit mode and closes the page.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:// 成功请求数据
				
				if(StringUtils.isBlank(id)){
					ToastUtils.showNormalToast(activity, "卡号添加成功!", false);
				}else{
					ToastUtils.showNormalToast(activity, "卡号修改成功!", false);
				}
				finish();

				break;
			case BANKNAME_CONN_SUCCESS:
				
				// Fills the bank field with the looked-up name, which can still be edited before
				// saving.
				bankEt.setText(bankName);
				break;
			default:
				break;
			}
		}
	};
}
