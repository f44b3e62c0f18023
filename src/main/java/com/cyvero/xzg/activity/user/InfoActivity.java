/*
 * Shows the user's profile and links to the password, name and bank card screens. On creation a
 * background thread posts the stored user id and access token to the user info endpoint and saves
 * the returned phone and real name into fields. It then signals the handler, which writes them to
 * the views on the UI thread; any exception goes to the base handler instead. Each navigation
 * method first drops the tap when CommonUtils reports a fast double click.
 */
package com.cyvero.xzg.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.RoundImageView;
import com.cyvero.xzg.common.utils.UnitUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class InfoActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;

	private TextView realNameTxt;
	private TextView nameTxt;
	private TextView mobileTxt;
	private RoundImageView avatarRI;

	private String realName;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		realNameTxt = (TextView) findViewById(R.id.txt_real_name);
		nameTxt = (TextView) findViewById(R.id.txt_name);
		mobileTxt = (TextView) findViewById(R.id.txt_mobile);
		avatarRI = (RoundImageView) findViewById(R.id.img_avatar);
		// The avatar's corner radius is 45 dp converted to pixels for the current screen density.
		avatarRI.setRectRadius(UnitUtils.getInstance(activity).dip2px(45));
	}

	public void toEditInfo(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

	}

	public void toModifyPwd(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		Intent intent = new Intent(this, PwdModifyActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the name screen.
	 */
	public void toModifyName(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		Intent intent = new Intent(this, NameModifyActivity.class);
		startActivity(intent);
	}

	public void toWDYHK(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		// BankInfoActivity loads its own data using the same stored USER_ID and ACCESS_TOKEN
		// values.
		Intent intent = new Intent(this, BankInfoActivity.class);
		startActivity(intent);
	}

	// 加载数据
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					String accessToken;
					String userId;
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					accessToken = preferences.getString(
							"ACCESS_TOKEN", "");
					// Stored by LoginActivity after a successful sign-in; empty strings when no
					// login has been saved.
					userId = preferences.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);

					HashMap<String, Object> map = HttpUtils.post(
							"restful/account/userInfo", params, activity);
					// The success check used by the other screens is not applied here. A missing
					// "json" entry or returnValue object throws and is reported as
					// HANDLER_RESPONSE_NET_ERROR.
					JSONObject json = (JSONObject) map
							.get("json");
					JSONObject retJSON = json
							.getJSONObject("returnValue");
					// Missing keys become empty strings, so the views show blank text for them.
					phone = retJSON.optString("phone", "");
					realName = retJSON.optString("realName", "");
					handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
				} catch (Exception ex) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created during construction, so it runs on the main thread. It hides the progress indicator
	 * for every message before acting on it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				realNameTxt.setText(realName);
				// Both the real-name view and the name view show the same realName value from the
				// response.
				nameTxt.setText(realName);
				mobileTxt.setText(phone);
				break;
			}
		}
	};
}
