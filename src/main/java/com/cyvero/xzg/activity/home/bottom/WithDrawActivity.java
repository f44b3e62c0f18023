/*
 * Shows a bank's withdraw-by-SMS options in a list, with a banner gallery of advert images, and
 * opens the SMS composer with a prepared text for one of the user's cards. onCreate reads the bank
 * id and a service phone number from the Intent and starts two background requests. The first
 * fills dataArray with the bank's SMS templates, and its success message makes handler build the
 * list. The second fills data2Array with the user's cards at that bank and sets hasCard. On a
 * template row click, the SIM carrier picks the template field, the template is split on "到" into
 * body and recipient, a card number is put into the body, and the composer opens, either directly
 * for a single card or after a card picker dialog; dataArray, data2Array and hasCard are written
 * on worker threads and read on the UI thread.
 */
package com.cyvero.xzg.activity.home.bottom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.adapter.ADGalleryAdapter;
import com.cyvero.xzg.adapter.MyArrayAdapter;
import com.cyvero.xzg.adapter.WithDrawListAdapter;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.LogoGallery;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity {
	/**
	 * What-codes posted to handler by the two loaders; handleMessage has a case only for
	 * HTTP_CONN_SUCCESS.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;
	private static final int HTTP_CONN2_SUCCESS = 2;
	private ListView list;
	private LogoGallery gallery;
	private ArrayList<String> imgList;
	private RadioGroup radioGroup;
	private ADGalleryAdapter galleryAdapter;

	private String bid;
	/**
	 * SMS template rows for the bank; list position p in 1..length maps to index p-1 here.
	 */
	private JSONArray dataArray;
	/**
	 * User's cards at this bank; stays null until the card request succeeds.
	 */
	private JSONArray data2Array;
	/**
	 * Template picked on the last list click, kept in a field so the card picker's click handler
	 * can reuse it.
	 */
	private String message;
	private String phone;
	private AlertDialog selectCardDialog;
	/**
	 * Set true only when the card request returns a non-empty array, so it is false while that
	 * request is pending or after it fails.
	 */
	private boolean hasCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.with_draw_activity);
		Intent intent = this.getIntent();
		this.phone = intent.getStringExtra("phone");
		this.bid = intent.getStringExtra("bid");
		// Both requests run at the same time; the list gets its adapter only when the template
		// request's message arrives.
		toLoadData();
		toLoadData2();
		initViews();
	}

	private void initViews() {
		list = (ListView) this.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				try {
					// Position 0 opens the features page and position dataArray.length()+1 dials
					// the service number (with 3 templates that is position 4); positions
					// 1..length are template rows.
					if (position == 0) {// 信用卡特色
						Intent intent = new Intent(activity, XYKTEActivity.class);
						intent.putExtra("bid", bid);
						activity.startActivity(intent);
					} else if (position == dataArray.length() + 1) {// 拨打客服电话
						Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						activity.startActivity(intent3);
					} else {
						// Template rows do nothing without a card; this also blocks clicks made
						// before the card request has finished.
						if (!hasCard) {
							Toast.makeText(WithDrawActivity.this, "不存在此银行的信用卡", Toast.LENGTH_SHORT).show();
							return;
						}
						String providersName = getProvidersName(WithDrawActivity.this);
						JSONObject obj = dataArray.getJSONObject(position - 1);
						message = null;
						// The carrier name picks send1, send2 or send3; "" comes from a null IMSI,
						// and any other value, such as the "其他服务商:" prefix, counts as unsupported.
						if ("中国移动".equals(providersName)) {
							message = obj.optString("send1").trim();
						} else if ("中国联通".equals(providersName)) {
							message = obj.optString("send2").trim();
						} else if ("中国电信".equals(providersName)) {
							message = obj.optString("send3").trim();
						} else if ("".equals(providersName)) {
							Toast.makeText(WithDrawActivity.this, "您还没有sim卡!", Toast.LENGTH_SHORT).show();
							return;
						} else {
							Toast.makeText(WithDrawActivity.this, "暂不支持您的手机服务商!", Toast.LENGTH_SHORT).show();
							return;
						}
						// A single card skips the picker. For example, template "XX卡号后四位到12345"
						// with card "6222001234567890" splits into msg "XX卡号后四位" and num "12345",
						// and msg becomes "XX7890".
						if (data2Array.length() == 1) {
							String cardNumber = data2Array.getJSONObject(0).optString("cardNumber");
							String[] split = message.split("到");
							// A template without "到" has no split[1]; the resulting exception is
							// caught below and shows the data error toast.
							String num = split[1];
							String msg = split[0];
							if (msg.contains("卡号后四位")) {
								// Only the first placeholder that matches is replaced; the
								// last-four form takes substring(length-4).
								msg = msg.replaceAll("卡号后四位", cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
							} else if (message.contains("全号")) {
								msg = msg.replaceAll("全号", cardNumber);
							}
							// ACTION_SENDTO with an smsto: URI opens a prefilled composer, and the
							// user still sends the message.
							Intent intent2 = new Intent(Intent.ACTION_SENDTO);
							intent2.setData(Uri.parse("smsto:" + num));
							intent2.putExtra("sms_body", msg);
							startActivity(intent2);
						} else {
							// Several cards: the picker dialog finishes the send using the message
							// field set above.
							showSelectCard(position);
						}
					}
				} catch (Exception e) {
					// JSON, split or substring failures on this path all end in the same generic
					// data error toast.
					e.printStackTrace();
					ToastUtils.showDataErrorToast(activity);
				}
			}
		});

		this.gallery = (LogoGallery) this.findViewById(R.id.gallery);
		this.radioGroup = (RadioGroup) this.findViewById(R.id.rg_auction);

		this.imgList = new ArrayList<String>();
		// Advert image URLs are cached in preferences as a count plus indexed keys; a count of 0
		// leaves imgList empty, and initAuctionGallery then returns early.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		int imcount = sharedPreferences.getInt("ADVERT_IMGS_COUNT", 0);
		for (int i = 0; i < imcount; i++) {
			imgList.add(sharedPreferences.getString("ADVERT_IMGS_" + i, ""));
		}

		initAuctionGallery();
	}

	private void toLoadData() {
		this.imgList = new ArrayList<String>();
		// The progress indicator shown here is hidden in handleMessage, which runs for either
		// success message.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> keyValues = new HashMap<String, Object>();
					keyValues.put("id", bid);
					HashMap<String, Object> resultMap = HttpUtils.post2("Interface_01/SendMess.ashx", keyValues, activity);
					if (isSuccessResponse2(resultMap)) {
						// dataArray is assigned before the message is posted, so handler sees it
						// set.
						dataArray = ((JSONObject) resultMap.get("json")).getJSONArray("data");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					// Any failure, including JSON parsing, is reported to BaseActivity's handler
					// as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	private void toLoadData2() {
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
					// Credentials come from preferences and default to empty strings when absent.
					String userId = sharedPreferences.getString("USER_ID", "");
					String accessToken = sharedPreferences.getString("ACCESS_TOKEN", "");
					HashMap<String, Object> keyValues = new HashMap<String, Object>();
					keyValues.put("userId", userId);
					keyValues.put("bankId", bid);
					keyValues.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/bank-cardList", keyValues, activity);
					if (isSuccessResponse(resultMap)) {
						data2Array = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
						if (data2Array.length() > 0) {
							// hasCard is set before the message is posted; the click handler reads
							// the flag directly.
							hasCard = true;
						}
						handler.sendEmptyMessage(HTTP_CONN2_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}

	/**
	 * 初始化拍卖会广告轮播控件
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void initAuctionGallery() {
		// With no images the gallery gets no adapter and the indicator group is left as it is.
		if (imgList == null || imgList.size() == 0) {
			return;
		}

		//初始化适配器
		galleryAdapter = new ADGalleryAdapter(activity, imgList);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(galleryAdapter);

		// One LayoutParams instance, sized from dimens, is shared by every indicator button.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params.width = (int) activity.getResources().getDimension(R.dimen.gallery_indicate_width);
		params.height = (int) activity.getResources().getDimension(R.dimen.gallery_indicate_height);
		params.leftMargin = (int) activity.getResources().getDimension(R.dimen.gallery_indicate_left_margin);
		//RadioGroup添加指示按钮
		int dataListLen = imgList.size();

		// A single image needs no position indicator, so the group is hidden.
		if (dataListLen <= 1) {
			radioGroup.setVisibility(View.GONE);
		} else {
			radioGroup.setVisibility(View.VISIBLE);
		}

		// Clearing first keeps repeated calls from piling up buttons; one RadioButton is added per
		// image, so 3 images give 3 buttons.
		radioGroup.removeAllViews();
		for (int i = 1; i <= dataListLen; i++) {
			RadioButton rb = (RadioButton) activity.getLayoutInflater().inflate(R.layout.gallery_indicate_normal, null);
			rb.setLayoutParams(params);
			radioGroup.addView(rb);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every what-code, so whichever request finishes first hides the progress
			// indicator.
			hideProgress();
			switch (msg.what) {

			case HTTP_CONN_SUCCESS:
				// Built from dataArray, which the worker thread set before posting this message.
				list.setAdapter(new WithDrawListAdapter(dataArray, activity));
				break;
			}
		}
	};

	private void showSelectCard(int position) {
		try {
			// Ignores repeat clicks while the picker is already open.
			if (selectCardDialog != null && selectCardDialog.isShowing()) {
				return;
			}
			selectCardDialog = new AlertDialog.Builder(this).create();
			List<String> selectBanks = new ArrayList<String>();
			for (int i = 0; i < data2Array.length(); i++) {
				JSONObject obj = data2Array.getJSONObject(i);
				String cardNumber = obj.optString("cardNumber");
				selectBanks.add(cardNumber);
			}
			View view = View.inflate(this, R.layout.dialog_bottom, null);
			// Fills the dialog's list; findView adds nothing when isFastDoubleClick reports a fast
			// repeat.
			findView(view);
			selectCardDialog.setView(view);
			// Anchors the picker dialog to the bottom of the screen.
			selectCardDialog.getWindow().setGravity(Gravity.BOTTOM);
			selectCardDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows read "bankName cardNumber" in data2Array order; the click handler maps the row position
	 * straight back to that index.
	 */
	private void findView(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			ListView lv = (ListView) view.findViewById(R.id.lv);
			List<String> s = new ArrayList<String>();
			for (int i = 0; i < data2Array.length(); i++) {
				JSONObject obj;
				try {
					obj = data2Array.getJSONObject(i);
					String bankName = obj.optString("bankName");
					String cardNumber = obj.optString("cardNumber");
					s.add(bankName + " " + cardNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lv.setAdapter(new MyArrayAdapter(this, s));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Dismissing first closes the dialog even if building the SMS fails.
					selectCardDialog.dismiss();
					int length = data2Array.length();
					try {
						// Same split and substitution as the single-card path, using the card at
						// the tapped row and the message field from the list click that opened
						// this dialog.
						if (position < length) {
							String cardNumber = data2Array.getJSONObject(position).optString("cardNumber");
							String[] split = message.split("到");
							String num = split[1];
							String msg = split[0];
							if (msg.contains("卡号后四位")) {
								msg = msg.replaceAll("卡号后四位", cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
							} else if (msg.contains("全号")) {
								msg = msg.replaceAll("全号", cardNumber);
							}
							Intent intent2 = new Intent(Intent.ACTION_SENDTO);
							intent2.setData(Uri.parse("smsto:" + num));
							intent2.putExtra("sms_body", msg);
							startActivity(intent2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/** 获取手机服务商信息 **/
	public static String getProvidersName(Context context) {
		// Returns "" when no IMSI can be read, which the list click treats as having no SIM.
		String providersName = "";
		// 返回唯一的用户ID；就是这张卡的编号神马的
		String imsi = getIMSI(context);

		if (imsi == null) {
			return providersName;
		}

		// IMSI号前面3位460是国家，紧接着后面2位00 表示中国移动，01是中国联通，03是中国电信。
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			providersName = "中国移动";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			providersName = "中国联通";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
			providersName = "中国电信";
		} else {
			providersName = "其他服务商:" + imsi;
		}

		return providersName;
	}

	/**
	 * Returns null for a null context or when getSubscriberId throws, for example a
	 * SecurityException when the phone-state permission is missing.
	 */
	public static String getIMSI(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return mTelephonyMgr.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}
}
