/*
 * Shows one web page in a WebView under a title bar. onCreate sets the layout, then initViews
 * writes getPageTitle into the title and loads getPageUrl; both read the launching intent's extras
 * unless a subclass overrides them. Links tapped inside the page open in the same WebView.
 */
package com.cyvero.xzg.activity.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvero.xzg.R;

/**
 * 通用网页界面: 标题取 extra "title", 地址取 extra "url"; 子类可重写 getPageTitle/getPageUrl
 */
public class CommonWebActivity extends BaseActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_activity);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(getPageTitle());
		webview = (WebView) findViewById(R.id.webview);
		// Calling loadUrl and returning true keeps link navigation inside this WebView instead of
		// passing it on to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true); // 启用JavaScript
		webview.loadUrl(getPageUrl());
	}

	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}
}
