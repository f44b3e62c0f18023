/*
 * Shows a list of banks fetched from the server, where tapping a row places a phone call to that
 * bank's "phone" value. Above the list sits an advert image gallery built from URLs in default
 * shared preferences. onCreate sets up the list listener and the gallery, then calls toLoadData.
 * toLoadData fetches the bank list on a worker thread, stores its "data" array in array and has
 * handler bind a new adapter on the main thread.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.cyvero.xzg.adapter.ADGalleryAdapter;
import com.cyvero.xzg.adapter.ContactBankListAdapter;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.LogoGallery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**联系银行
 * 
 * 
 */
public class ContactBankActivity extends BaseActivity {

	/**
	 * Message code for a loaded bank list; failures send HANDLER_RESPONSE_NET_ERROR to the base handler.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;

	private ListView list;
	/**
	 * Banks from the last successful fetch; list positions index straight into it.
	 */
	private JSONArray array;
	private LogoGallery gallery;// 图片滚动组建
	private ADGalleryAdapter galleryAdapter;// 图片滚动适配器
	private ArrayList<String> imgList;// 图片资源列表
	private RadioGroup radioGroup;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_bank_activity);

		initViews();
		toLoadData();
	}
	/**
	 * 初始化视图组建
	 */
	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						
						try {
							// A row without a phone value yields an empty "tel:" number.
							String mobile = array.getJSONObject(position).optString("phone");
							// ACTION_CALL dials at once instead of opening the dialer, which
							// Android allows only with the CALL_PHONE permission.
							Intent comIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + mobile));
							startActivity(comIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
		
		gallery = (LogoGallery) findViewById(R.id.gallery);
		radioGroup = (RadioGroup) findViewById(R.id.rg_auction);
		imgList = new ArrayList<String>();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Image URLs are read as a count plus keys "ADVERT_IMGS_0" onward; with no count stored
		// the gallery is left without an adapter.
		int imgsCount = sp.getInt("ADVERT_IMGS_COUNT", 0);
		for (int i = 0; i < imgsCount; i++) {
			imgList.add(sp.getString("ADVERT_IMGS_" + i, ""));
		}
		initAuctionGallery();// 初始化强制触发图片切换

	}
	
	/**
	 * 初始化强制触发图片切换
	 */
	private void initAuctionGallery() {
		// The indicators are built only when at least one image URL was read.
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
			int dataListLen = imgList.size();
			// A single image hides the indicator row; two or more show it with one button per
			// image.
			if (dataListLen <= 1) {
				radioGroup.setVisibility(View.GONE);
			} else {
				radioGroup.setVisibility(View.VISIBLE);
			}
			// Clearing before adding keeps the button count equal to the image count.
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
	 * 请求银行列表
	 */
	private void toLoadData() {
		imgList = new ArrayList<String>();
		showProgress();
		new Thread() {

			public void run() {
				try {
					// The bank list request is sent with an empty parameter map.
					HashMap<String, Object> params = new HashMap<String, Object>();

					HashMap<String, Object> resultMap = HttpUtils.post2("Interface_01/Banks.ashx",
							params, activity);
					
					// 判断请求是否成功
					if (isSuccessResponse2(resultMap)) {

						array = ((JSONObject) resultMap.get("json"))
								.getJSONArray("data");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);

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
			// Runs on the main thread, hiding the progress shown by toLoadData before the list is
			// bound.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:// 成功请求数据
				// A new adapter is built from array on each successful load.
				ContactBankListAdapter adapter = new ContactBankListAdapter(array, activity);
				list.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
}
