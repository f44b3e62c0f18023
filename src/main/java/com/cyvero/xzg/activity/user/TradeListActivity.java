/*
 * Shows the user's trade records as one text line each. toLoadData fetches them on a worker thread
 * using the stored user id and access token, and formats every record into a string there. The
 * handler then binds the finished list to the ListView on the main thread.
 */
package com.cyvero.xzg.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.adapter.MyArrayAdapter;
import com.cyvero.xzg.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class TradeListActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;

	private ListView list;
	/**
	 * The worker replaces this list as a whole instead of filling it in place, so the handler only
	 * binds a fully built list.
	 */
	private ArrayList<String> rows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_list_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/tradeList", params, activity);
					if (isSuccessResponse(resultMap)) {
						// A missing returnValue array throws here, and the exception is reported
						// through baseHandler.
						JSONArray array = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
						ArrayList<String> data = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Example: time "10:00", way "card", amount "5.00" and remarks "ok"
							// give "10:00 card ¥5.00 ok". An absent field becomes an empty string,
							// which leaves the spaces around it in place.
							data.add(obj.optString("time") + " " + obj.optString("way") + " ¥"
									+ obj.optString("amount") + " " + obj.optString("remarks"));
						}
						rows = data;
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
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
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				list.setAdapter(new MyArrayAdapter(activity, rows));
				break;
			}
		}
	};
}
