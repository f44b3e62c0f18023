/*
 * Shows bank card feature pages in a WebView and switches between two pages through tab-like
 * category headers. onCreate builds the promotion page URL from the bank id in the Intent and
 * loads it. categoryClick, wired from the layout, restyles the previously selected and the clicked
 * header, then loads the page that matches the clicked view's tag. preTitleTxt and preLineView
 * track the selected header so that the next click can reset its style.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;

/**
 * 信用卡特色
 * @file_name XYKTEActivity.java
 */
public class XYKTEActivity extends BaseActivity{
	private WebView webview;
	/**
	 * Starts as the header found by txt_c_title and view_c_line, so that header counts as selected
	 * at launch.
	 */
	private TextView preTitleTxt;
	private View preLineView;
	private LinearLayout lyout1;
	private LinearLayout lyout2;
	 private String url;
	 private String bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xykte_activity);
		bid = this.getIntent().getStringExtra("bid");
		// Same URL as tag "101" in categoryClick; a missing extra gives "bid=null".
		url = "http://demo.example//restful/cms/howPromote?bid="+bid;
		initViews();
	}
	
	 private void initViews() {
		 preTitleTxt = (TextView)this.findViewById(R.id.txt_c_title);
	     preLineView = this.findViewById(R.id.view_c_line);
	     lyout1 = (LinearLayout)this.findViewById(R.id.lyout_1);
	     lyout2 = (LinearLayout)this.findViewById(R.id.lyout_2);
	     webview = (WebView)this.findViewById(R.id.webview);
	     
	     webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this WebView and returning true keeps tapped links inside the
				// app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true); // 启用JavaScript
		webview.loadUrl(url);   
	 }
	 
	 /**
	  * Expects the view to be a RelativeLayout whose child 0 is the title TextView and child 1 the
	  * underline.
	  */
	 public void categoryClick(View view){
		 if (!CommonUtils.isFastDoubleClick()) {
			 RelativeLayout layout = (RelativeLayout) view;
			 TextView titleTxt = (TextView)layout.getChildAt(0);
			 View lineView = layout.getChildAt(1);
			 //之前分类标题改变成非点击效果
			 preTitleTxt.setTextColor(getResources().getColor(R.color.text_6)); /* 非选择颜色设置 */
			 preLineView.setVisibility(View.GONE);
			 //当前分类标题改变成点击效果
			 titleTxt.setTextColor(getResources().getColor(R.color.common_yellow2)); /* 选中颜色设置 */
			 lineView.setVisibility(View.VISIBLE);
			 
			 // A tag other than "101" or "102" leaves url unchanged, so the current page reloads.
			 String tag = String.valueOf(view.getTag());
			 if("101".equals(tag)){ //促销活动
			    url = "http://demo.example//restful/cms/howPromote?bid="+bid;
			 }else if("102".equals(tag)){ //还款方式
				url = "http://demo.example//restful/cms/howDo?bid="+bid;
			 }
			 webview.loadUrl(url);
			 // Remembered for the next click; clicking the selected header again just reapplies
			 // the same styles.
			 preTitleTxt = titleTxt;
			 preLineView = lineView;
		 }
	 }
}
