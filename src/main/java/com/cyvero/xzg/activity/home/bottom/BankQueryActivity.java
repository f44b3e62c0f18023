/*
 * Shows a paged list of entries fetched for the "bid" extra, above a gallery of advert images
 * whose URLs come from default shared preferences. onCreate builds the views and starts the first
 * fetch. toLoadData posts the current pageIndex on a worker thread, stores the returned "data"
 * array in curArray, advances the page and signals handler. handler then appends the rows to
 * dataList and binds or refreshes the adapter on the main thread. Pull-to-refresh goes through
 * toReloadData to start again at page 1, and the footer view asks for the next page.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.adapter.ADGalleryAdapter;
import com.cyvero.xzg.adapter.BankQueryListAdapter;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.LogoGallery;
import com.cyvero.xzg.common.view.pull.FooterView;
import com.cyvero.xzg.common.view.pull.PullToRefreshBase;
import com.cyvero.xzg.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**资金信息查询
 * 
 *
 */
public class BankQueryActivity extends BaseActivity {

	/**
	 * Message code handled by handler; the base class handler receives HANDLER_RESPONSE_NET_ERROR
	 * when a request throws.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;

	private PullToRefreshListView auctionPL;// 下拉刷新实例
	private ListView listView;
	private FooterView footerView;// 列表视图底部
	private BankQueryListAdapter adapter;// 自定义适配器
	/**
	 * Holds the rows of every page loaded since the last reload; handler appends each curArray to
	 * it.
	 */
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();// 加载更多
	/**
	 * Rows of the most recent page, written by the worker thread before it posts HTTP_CONN_SUCCESS
	 * and read by handler after it.
	 */
	private JSONArray curArray;// 当次获取json数组

	private LogoGallery gallery;// 图片滚动组建
	private ADGalleryAdapter galleryAdapter;// 图片滚动适配器
	private ArrayList<String> imgList;// 图片资源列表
	private RadioGroup radioGroup;

	/**
	 * Next page number to request; it starts at 1 and advances only after a response has parsed.
	 */
	private int pageIndex;
	private String bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_query_activity);
		bid = getIntent().getStringExtra("bid");
		// 初始化视图
		pageIndex = 1;
		initViews();
		// 请求服务器数据
		toLoadData();
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		
		gallery = (LogoGallery) findViewById(R.id.gallery);
		radioGroup = (RadioGroup) findViewById(R.id.rg_auction);
		imgList = new ArrayList<String>();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Image URLs are stored as a count plus keys "ADVERT_IMGS_0" upward; with no count saved
		// the list stays empty and initAuctionGallery sets nothing up.
		int imgsCount = sp.getInt("ADVERT_IMGS_COUNT", 0);
		for (int i = 0; i < imgsCount; i++) {
			imgList.add(sp.getString("ADVERT_IMGS_" + i, ""));
		}
		initAuctionGallery();// 初始化强制触发图片切换

		auctionPL = (PullToRefreshListView) findViewById(R.id.pl_data);
		// 设置下拉刷新监听事件
		auctionPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		// 给列表视图添加底部控件
		footerView = new FooterView(activity);
		// Tapping the footer fetches the following page; the footer is attached to the list only
		// once a page has arrived.
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});

		listView = auctionPL.getRefreshableView();
		// 设置列表点击事件
		listView.setOnItemClickListener(new ListViewOnItemClickListener());

	}
	
	/**
	 * 初始化强制触发图片切换
	 */
	private void initAuctionGallery() {
		// With no image URLs the gallery gets no adapter and the indicator group is left as laid
		// out.
		if (imgList != null && imgList.size() != 0) {
			galleryAdapter = new ADGalleryAdapter(activity, imgList);
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			gallery.setAdapter(galleryAdapter);
			RadioGroup.LayoutParams sParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			sParams.width = (int) activity
					.getResources().getDimension(R.dimen.gallery_indicate_width);
			sParams.height = (int) activity
					.getResources().getDimension(
							R.dimen.gallery_indicate_height);
			sParams.leftMargin = (int) activity
					.getResources().getDimension(
							R.dimen.gallery_indicate_left_margin);
			// One radio button per image serves as a page indicator; with a size of 1 the group is
			// hidden, since there is nothing to switch between.
			int dataListLen = imgList.size();
			if (dataListLen <= 1) {
				radioGroup.setVisibility(View.GONE);
			} else {
				radioGroup.setVisibility(View.VISIBLE);
			}
			// Clearing first keeps the indicator count equal to the image count if this runs
			// again.
			radioGroup.removeAllViews();
			for (int i = 1; i <= dataListLen; i++) {
				RadioButton rb = (RadioButton) activity
						.getLayoutInflater().inflate(
								R.layout.gallery_indicate_normal, null);
				rb.setLayoutParams(sParams);
				radioGroup.addView(rb);
			}
		}
	}

	/**
	 * 请求服务器数据
	 */
	private void toLoadData() {
		// 关闭刷新
		if (auctionPL != null) {
			// Ends any pull-to-refresh animation before the request starts, so the progress dialog
			// takes over.
			auctionPL.onRefreshComplete();
		}
		showProgress();
		new Thread() {

			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The same index and bid are sent both in the query string and as posted
					// parameters.
					params.put("index", pageIndex);
					params.put("bid", bid);

					HashMap<String, Object> resultMap = HttpUtils.post2("Interface/NewsList.ashx?index=" 
							+ pageIndex + "&bid=" + bid,
							params, activity);
					

						// No success check is made here, so a missing "json" or "data" throws and
						// ends in the network-error message; pageIndex is then unchanged and the
						// same page is asked for next time.
						curArray = ((JSONObject) resultMap.get("json"))
								.getJSONArray("data");
						pageIndex++;
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);


				} catch (Exception e) {
					baseHandler
							.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}

	/**
	 * 重新加载数据
	 */
	private void toReloadData() {
		// A new list is assigned, so the first page after a refresh makes dataList.size() equal
		// curArray.length() in handler and gets a newly built adapter.
		dataList = new ArrayList<JSONObject>();
		pageIndex = 1;
		// The footer is detached until the first page is back, so it cannot ask for page 2 while
		// page 1 is still loading.
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
		toLoadData();
	}

	/**
	 * 加载更多
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each message, hiding the progress shown by toLoadData.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				try {
					// A row that fails to parse stops the copy; rows already added stay and the
					// rest of that page is dropped.
					for (int i = 0; i < curArray.length(); i++) {
						dataList.add(curArray.getJSONObject(i));
					}
				} catch (Exception e) {
				}

				// 设置控件显示
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}

				// Tells a first page from a later one. After a reload with 10 rows received, the
				// list holds 10 against 10, so a new adapter is bound. After page 2 it holds 20
				// against 10, so the bound adapter is only notified.
				if (dataList.size() == curArray.length()) {
					adapter = new BankQueryListAdapter(dataList, activity);
					listView.setAdapter(adapter);// 绑定适配器
				} else {
					adapter.notifyDataSetChanged();
				}

				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * 列表点击监听事件
	 * 
	 * 
	 */
	private class ListViewOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one for a header row ahead of the data; position 1 maps to row 0 of the
			// bound adapter, which keeps its rows while a reload fills a new dataList.
			int pos = position - 1;
			// 跳转至信息详情
			JSONObject obj = (JSONObject) adapter.getItem(pos);
			Intent intent = new Intent(activity,
					CommonWebActivity.class);
			// The detail page opens in the shared web activity with the row's id appended to the
			// URL; a row without an id gives an empty value.
			String url = "http://cms.example/restful/cms/getNews?id=" + obj.optString("id","");
			intent.putExtra("url", url);
			intent.putExtra("title",obj.optString("title",""));
			startActivity(intent);
		}
	}

	/**
	 * 下拉刷新监听器
	 * 
	 * 
	 */
	private class PullToRefreshOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			toReloadData();
		}
	}

}
