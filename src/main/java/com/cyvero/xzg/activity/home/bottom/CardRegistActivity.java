/*
 * Lists the signed-in user's bank cards and opens CardAddActivity to add a card or, on a row tap,
 * to edit that card with its fields passed as extras. The list is fetched in onResume, so
 * returning from CardAddActivity shows fresh data. The fetch posts the user id and access token
 * from default shared preferences on a worker thread. It keeps the "returnValue" array in array
 * and lets handler bind a new adapter on the main thread.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.adapter.CardRegistListAdapter;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡管理页面
 * 
 *
 */
public class CardRegistActivity extends BaseActivity {

	/**
	 * Message code for a loaded card list; failures send HANDLER_RESPONSE_NET_ERROR to the base handler.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;

	private ListView list;
	/**
	 * Cards from the last successful fetch; tapped row positions index straight into it.
	 */
	private JSONArray array;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_regist_activity);

		initViews();

	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Reloading on every resume picks up cards saved in CardAddActivity, which finishes itself
		// after a successful save.
		toLoadData();
	}

	/**
	 * 初始化视图组建
	 */
	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int pos, long id) {
						
						try {
							// A tap before any list has loaded leaves array null, so the call
							// throws and the exception is only printed.
							JSONObject obj = array.getJSONObject(pos);
							Intent intent = new Intent(activity,
									CardAddActivity.class);
							// TYPE "2" puts CardAddActivity into edit mode; a missing field is
							// passed as an empty string.
							intent.putExtra("TYPE", "2");
							intent.putExtra("id", obj.optString("id",""));
							intent.putExtra("bankName", obj.optString("bankName",""));
							intent.putExtra("name", obj.optString("name",""));
							intent.putExtra("cardNumber", obj.optString("cardNumber",""));
							activity
									.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 添加银行卡
	 * 
	 * @param v
	 */
	public void toAdd(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(activity,
				CardAddActivity.class);
		// No TYPE extra is passed, so CardAddActivity opens in add mode.
		activity.startActivity(intent);
	}

	/**
	 * 请求数据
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
					params.put("userId", userId);
					params.put("accessToken", token);

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/cardList", params, activity);

					// 判断请求是否成功
					if (isSuccessResponse(resultMap)) {

						// array is replaced only on a successful response; otherwise the list
						// shown keeps its last data.
						array = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
						
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);

					}
				} catch (Exception e) {
					baseHandler
							.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:// 成功请求数据
				// A new adapter is built from array on each fetch instead of refreshing the old
				// one.
				CardRegistListAdapter adapter = new CardRegistListAdapter(array, activity);
				list.setAdapter(adapter);

				break;
			default:
				break;
			}
		}
	};
}
