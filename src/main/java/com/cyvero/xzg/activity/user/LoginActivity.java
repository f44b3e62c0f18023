/*
 * Handles sign-in: toLogin checks that the account and password fields are not blank, then
 * toLoadData posts them to the sign-in endpoint on a background thread. On a successful response
 * it stores the access token, user id, account, app update fields and last login account in
 * default SharedPreferences, where the other user screens read USER_ID and ACCESS_TOKEN. The
 * UI-thread handler then opens HomeActivity and finishes this screen. The saved last login account
 * is read back when the screen is built to prefill the account field.
 */
package com.cyvero.xzg.activity.user;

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
import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";

	private static final int HANDLER_LOGIN_SUCCESS = 100;

	private EditText nameET;
	private EditText pwdET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
	}

	private void initViews() {
		nameET = (EditText) findViewById(R.id.et_name);
		pwdET = (EditText) findViewById(R.id.et_pwd);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Prefills with the account saved by the last successful login; empty on first use.
		nameET.setText(preferences.getString("LAST_LOGIN_ACCOUNT",
				""));
	}

	public void toLogin(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		String name = nameET.getText().toString();
		String pwd = pwdET.getText().toString();

		// Checks run in order, so only one toast is shown, for the first blank field.
		if (StringUtils.isBlank(name)) {
			ToastUtils.showNormalToast(this, "用户名/手机号不能为空!", false);
		} else if (StringUtils.isBlank(pwd)) {
			ToastUtils.showNormalToast(this, "密码不能为空!", false);
		} else {
			toLoadData(name, pwd);
		}
	}

	public void toForgetPwd(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		Intent intent = new Intent(activity, PwdModifyActivity.class);
		// PwdModifyActivity compares this exact title to pick the forgot-password SMS and reset
		// endpoints instead of the modify-password ones.
		intent.putExtra("title", "忘记密码");
		startActivity(intent);
	}

	public void toRegister(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		Intent intent = new Intent(this, RegisterProtocolActivity.class);
		startActivity(intent);
	}

	// 加载数据
	private void toLoadData(final String name, final String pwd) {
		showProgress();
		new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", name);
					params.put("signPassword", pwd);
					HashMap<String, Object> map = HttpUtils
							.post("restful/user/signIn", params, activity);
					if (isSuccessResponse(map)) {
						String accessToken;
						String userId;
						String account;
						String androidUrl; 
						String androidVer;
						String updateMsg; 
						JSONObject json = (JSONObject) map
								.get("json");
						JSONObject retJSON = json
								.getJSONObject("returnValue");
						accessToken = retJSON.optString("accessToken", "");
						userId = retJSON.optString("userId", "");
						account = retJSON.optString("account", "");
						androidUrl = retJSON.optString("anroidUrl", "");
						androidVer = retJSON.optString("androidVer", "");
						updateMsg = retJSON.optString("updateMsg", "");

						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(activity).edit();
						editor.putString("ACCESS_TOKEN",
								accessToken);
						editor.putString("USER_ID", userId);
						editor.putString("ACCOUNT", account);
						editor.putString("VERSION_UPDATE_URL",
								androidUrl);
						editor.putString("VERSION_APP",
								androidVer);
						editor.putString("VERSION_UPDATE_MSG",
								updateMsg);
						
						
						// The account that was logged in, even if the field was edited while the
						// request was running.
						editor.putString("LAST_LOGIN_ACCOUNT",
								name);
						// commit writes synchronously, so the token and user id are stored before
						// the success message leads to HomeActivity and the screens that read
						// them.
						editor.commit();

						handler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
					}
				} catch (Exception ex) {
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
			case HANDLER_LOGIN_SUCCESS:
				Intent intent = new Intent(activity, HomeActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so going back from HomeActivity does not
				// return here.
				finish();
				break;
			}
		}
	};
}
