/*
 * Registration agreement page: a CommonWebActivity with a fixed title and a fixed page under the
 * H5 URL prefix.
 */
package com.cyvero.xzg.activity.user;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.common.utils.HttpUtils;

/**
 * 注册协议
 */
public class RegisterProtocolActivity extends CommonWebActivity {

	@Override
	protected String getPageTitle() {
		return "注册协议";
	}

	@Override
	protected String getPageUrl() {
		return HttpUtils.URL_H5_YM_PREFIX + "RegisterProtocol.aspx";
	}
}
