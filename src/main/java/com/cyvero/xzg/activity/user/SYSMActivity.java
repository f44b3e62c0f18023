/*
 * Usage instructions page: a CommonWebActivity with a fixed title and a fixed page under the H5
 * URL prefix.
 */
package com.cyvero.xzg.activity.user;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.common.utils.HttpUtils;

/**
 * 使用说明
 */
public class SYSMActivity extends CommonWebActivity {

	@Override
	protected String getPageTitle() {
		return "使用说明";
	}

	@Override
	protected String getPageUrl() {
		return HttpUtils.URL_H5_YM_PREFIX + "Instructions.aspx";
	}
}
