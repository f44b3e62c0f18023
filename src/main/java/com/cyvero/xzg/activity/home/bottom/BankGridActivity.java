/*
 * Lists banks in a grid and opens a different screen for a tapped bank depending on the "type"
 * extra. onCreate reads title and type, wires the click listener, then toLoadData fetches the bank
 * array on a worker thread. The handler builds the grid adapter from the bank names on the main
 * thread. The array field is shared: the worker writes it before posting the message, and the
 * handler and click listener read it afterwards.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.adapter.MyArrayAdapter;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行宫格: type 0 一键提额, 1 一键办卡, 2 一键贷款, 3 银行咨询
 */
public class BankGridActivity extends BaseActivity {

	/**
	 * Message code posted to handler after the bank array has been stored.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;

	private GridView grid;
	/**
	 * Bank objects from the server response. Grid positions index straight into this array because
	 * the adapter's names are built from it in the same order.
	 */
	private JSONArray array;
	private String title;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_grid_activity);
		title = getIntent().getStringExtra("title");
		// Defaults to 0, the WithDrawActivity branch, when the extra is absent.
		type = getIntent().getIntExtra("type", 0);
		initViews();
		toLoadData();
	}

	private void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(title);
		grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick())
					return;
				JSONObject bank = array.optJSONObject(position);
				String bid = bank.optString("id");
				Intent intent;
				// Type 0 opens WithDrawActivity with the bank id and phone, and 3 opens
				// BankQueryActivity with the bank id. Any other value opens a web page: 1 gets the
				// card application page, every other value the loan page.
				if (type == 0) {
					intent = new Intent(activity, WithDrawActivity.class);
					intent.putExtra("bid", bid);
					intent.putExtra("phone", bank.optString("phone"));
				} else if (type == 3) {
					intent = new Intent(activity, BankQueryActivity.class);
					intent.putExtra("bid", bid);
				} else {
					intent = new Intent(activity, CommonWebActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", HttpUtils.URL_H5_YM_PREFIX
							+ (type == 1 ? "ApplyCard.aspx?bid=" : "Loan.aspx?bid=") + bid);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 请求银行列表
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					HashMap<String, Object> resultMap = HttpUtils.post2("Interface_01/Banks.ashx", params, activity);
					// The array is stored and the message posted only on a success response. A
					// thrown exception, for example from a missing data array, goes to baseHandler
					// instead.
					if (isSuccessResponse2(resultMap)) {
						array = ((JSONObject) resultMap.get("json")).getJSONArray("data");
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
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				// Names are taken in array order, so each grid position matches the bank object
				// the click listener reads.
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					names.add(array.optJSONObject(i).optString("bankName"));
				}
				grid.setAdapter(new MyArrayAdapter(activity, names));
				break;
			}
		}
	};
}
