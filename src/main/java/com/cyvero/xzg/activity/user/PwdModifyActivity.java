/*
 * Resets or changes the password using an SMS verification code, with the title extra choosing the
 * endpoint pair. Requesting a code stores a countdown end time in SharedPreferences and starts a
 * runnable that refreshes the send button once a second until that time passes. Keeping the end
 * time in preferences lets onStart resume the countdown when the screen returns. Submitting checks
 * the three fields, copies them into fields and posts them with the stored credentials on a
 * background thread; success shows a toast and closes the screen.
 */
package com.cyvero.xzg.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.util.HashMap;

public class PwdModifyActivity extends BaseActivity {

	private static final int HANDLER_MODIFY_SUCCESS = 100;
	private EditText mobileEt;
	private EditText vcodeEt;
	private EditText pwdEt;
	private Button smsBtn;
	
	private String smsURL;
	private String commitURL;

	private SharedPreferences preferences;

	private String mobile, vcode, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_modify_activity);

		initViews();

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

	}

	private void initViews() {
		TextView titleTxt = (TextView) findViewById(R.id.txt_title);
		String title = getIntent().getStringExtra("title");
		if(StringUtils.isNotBlank(title)) {
			titleTxt.setText(title);
		} 
		// Compared against the same literal that LoginActivity passes from its forgot-password
		// link; a null title goes to the else branch.
		if("忘记密码".equals(title)) {
			smsURL = "restful/sms/forgetPwdCaptchas";
			commitURL = "restful/user/resetPws";
		} else {
			smsURL = "restful/sms/modifyPwdCaptchas";
			commitURL = "restful/account/modifyPws";
		}

		mobileEt = (EditText) findViewById(R.id.et_mobile);
		vcodeEt = (EditText) findViewById(R.id.et_vcode);
		pwdEt = (EditText) findViewById(R.id.et_pwd);
		smsBtn = (Button) findViewById(R.id.btn_vcode);

	}

	public void toModify(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		this.mobile = mobileEt.getText().toString();
		this.vcode = vcodeEt.getText().toString();
		this.pwd = pwdEt.getText().toString();

		if (StringUtils.isBlank(mobile)) {
			ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
		} else if (StringUtils.isBlank(vcode)) {
			ToastUtils.showNormalToast(activity, "验证码不能为空!", false);
		} else if (StringUtils.isBlank(pwd) || pwd.length() < 6) {
			ToastUtils.showNormalToast(activity, "密码不能小于6位!", false);
		} else {
			modifyPwd();
		}
	}

	public void toGetSMS(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;
		
		String mobile = mobileEt.getText().toString();
		if(!StringUtils.isMobile(mobile)) {
			ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
		}else {
			long curTime = System.currentTimeMillis();
			// 记录验证码倒计时的结束时间
			SharedPreferences.Editor editor = preferences.edit();
			// The end time is now plus 60 000 ms. The button is updated immediately, before the
			// code request is sent, and the countdown runs whatever that request returns.
			editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime + 1000 * 60);
			editor.commit();
			handler.postDelayed(runnable, 0);

			toRequestSMSCode(mobile);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// With no stored end time, getLong falls back to the current time. The gap is then 0, so
		// the first run resets the button to its idle state.
		handler.postDelayed(runnable, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		handler.removeCallbacks(runnable);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_MODIFY_SUCCESS:
				ToastUtils.showNormalToast(activity, "密码修改成功！", false);
				finish();
				break;
			}
		}
	};

	private void modifyPwd() {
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
					userId = preferences.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);

					// mobile, pwd and vcode were copied from the inputs by toModify on the UI
					// thread before this thread started.
					params.put("mobile", mobile);
					params.put("passWord", pwd);
					params.put("captchas", vcode);

					HashMap<String, Object> map = HttpUtils.post(commitURL,
							params, activity);

					if (isSuccessResponse(map)) {
						handler.sendEmptyMessage(HANDLER_MODIFY_SUCCESS);
					}
				} catch (Exception ex) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	private void toRequestSMSCode(final String mobile) {
		new Thread() {
			public void run() {
				try {
					String accessToken;
					String userId;
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					accessToken = preferences.getString(
							"ACCESS_TOKEN", "");
					userId = preferences.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("mobile", mobile);

					HashMap<String, Object> map = HttpUtils.post(smsURL,
							params, activity);
					// The boolean result is not used. This thread posts a message only on an
					// exception, and no progress indicator was shown for it.
					isSuccessResponse(map);
				} catch (Exception ex) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// isActive comes from BaseActivity. When it is false the button is not updated and no
			// further run is scheduled, so the countdown stops until onStart or toGetSMS posts the
			// runnable again.
			if (isActive)
				updateLastSMSTimeButton();
		}
	};

	private void updateLastSMSTimeButton() {
		long curTime = System.currentTimeMillis();
		long endTime = preferences.getLong(
				"USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		long gap = endTime - curTime;
		if (gap > 0) {
			// Integer division truncates, so a gap of 45 300 ms shows "重新发送 (45)". The button
			// stays unclickable and the runnable reposts itself every 1000 ms.
			smsBtn.setText("重新发送 (" + gap / 1000 + ")");
			smsBtn.setClickable(false);
			handler.postDelayed(runnable, 1000);
		} else {
			// Once the end time has passed, the reset also deletes the stored key, so a later
			// onStart finds nothing and shows the idle button.
			removeDJS();
		}
	}

	private void removeDJS() {
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}
}
