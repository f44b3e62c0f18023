/*
 * Sends user feedback. toSubmit checks the text, then posts it with the stored user id and access
 * token on a worker thread. On success the handler shows a thank-you toast and closes the screen.
 * Exceptions are reported through the base class handler.
 */
package com.cyvero.xzg.activity.user;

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

import java.util.HashMap;

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseActivity {

	/**
	 * Message code that handler turns into the success toast and finish().
	 */
	private static final int HANDLER_COMMIT_SUCCESS = 1;

	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_activity);
		initViews();
	}

	private void initViews() {
		contentEt = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * 提交按钮点击响应
	 */
	public void toSubmit(View view) {
		// Returns early when CommonUtils reports a fast repeated tap, so one tap sends at most one
		// request.
		if (CommonUtils.isFastDoubleClick())
			return;

		// Trimmed so that input made only of spaces is rejected below without a request. It is
		// final so the worker thread can capture it.
		final String content = contentEt.getText().toString().trim();
		if (StringUtils.isBlank(content)) {
			ToastUtils.showNormalToast(activity, "反馈内容不能为空!", false);
			return;
		}
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Missing credentials are sent as empty strings rather than left out of the
					// request.
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					params.put("content", content);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/suggest", params, activity);
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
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
			// The progress indicator is hidden for any message that reaches this handler, before
			// its code is checked.
			hideProgress();
			switch (msg.what) {
			case HANDLER_COMMIT_SUCCESS:
				ToastUtils.showNormalToast(activity, "提交成功,感谢您的反馈!", false);
				finish();
				break;
			}
		}
	};
}
