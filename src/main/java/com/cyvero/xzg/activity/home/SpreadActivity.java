/*
 * Promotion page: a CommonWebActivity with a fixed title and a URL that carries the stored user
 * id.
 */
package com.cyvero.xzg.activity.home;

import android.preference.PreferenceManager;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.common.utils.HttpUtils;

/**
 * 推广
 */
public class SpreadActivity extends CommonWebActivity {

	@Override
	protected String getPageTitle() {
		return "推广";
	}

	@Override
	protected String getPageUrl() {
		// If the USER_ID preference is absent, the userId query value is an empty string.
		return HttpUtils.URL_H5_YM_PREFIX + "Spread.aspx?userId="
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("USER_ID", "");
	}
}
