/*
 * Confirmation screen opened after an SMS payment request succeeds; it only inflates its layout
 * and closes when confirmed.
 */
package com.cyvero.xzg.activity.home;

import android.os.Bundle;
import android.view.View;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;

/**
 * 
 * 短信付款
 */
public class SKDXFKActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_dxfk_activity);
	}
	
	/**
	 * 确认按钮点击响应
	 * @param view 按钮
	 */
	public void toConfirm(View view) {
		// A tap flagged by CommonUtils.isFastDoubleClick is ignored; any other tap finishes the
		// screen.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		finish();
	}
	
}
