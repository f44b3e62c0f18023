/*
 * Collects an amount, goods category and remark for one of three collection modes and asks the
 * server to create a payment. categoryClick switches tabs, showing one of three input panels and
 * highlighting the tapped tab. toChangeGoodsCategory opens an action sheet whose selection is
 * written back into whichever category text was tapped. Each submit method validates on the main
 * thread; a worker thread then re-reads its panel's fields, maps the category name to a code with
 * getGoodsId, and POSTs to one shared receive endpoint with its own source value. On success the
 * worker posts to handler, which opens the follow-up screen for that mode.
 */
package com.cyvero.xzg.activity.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;
import com.cyvero.xzg.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收款
 */
public class SKActivity extends BaseActivity {

	/** 扫码付款提交成功 */
	private static final int HANDLER_SMFK_CONN_SUCCESS = 100;
	
	/** 短信付款提交成功 */
	private static final int HANDLER_DXFK_CONN_SUCCESS = 101;
	
	/** 店主代付提交成功 */
	private static final int HANDLER_DZDF_CONN_SUCCESS = 102;
	
	/** 标题Txt */
	private TextView mTitle;
	
	/** 上一个标题Txt */
	private TextView preTitleTxt;
	
	/** 上一个标题下面的View */
	private View preLineView;
	
	/** Lyout1 */
	private LinearLayout lyout1;
	
	/** Lyout2 */
	private LinearLayout lyout2;
	
	/** Lyout3 */
	private LinearLayout lyout3;
	
	/** 金额Et1 */
	private EditText moneyEt1;
	
	/** 商品分类 */
	private TextView goodsTxt1;
	
	/** 备注 */
	private TextView remark1;
	
	/** 金额Et2 */
	private EditText moneyEt2;
	
	/** 商品分类 */
	private TextView goodsTxt2;
	
	/** 备注 */
	private TextView remark2;
	
	/** 金额Et3 */
	private EditText moneyEt3;
	
	/** 商品分类 */
	private TextView goodsTxt3;
	
	/** 备注 */
	private TextView remark3;
	
	/** 手机号 */
	private EditText mobileEt;
	
	/** ActionSheet */
	private NormalActionSheet normalSheet;
	
	/** 商品分类 */
	private TextView goodsTxt = null;
	
	/** 商品分类List */
	private ArrayList<HashMap<String, String>> goodsList = null;
	
	/** 付款url */
	private String payURL;

	/** ActionSheet分类 */
	private static final int TYPE_ACTION_SHEET_GOODS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_activity);
		
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		mTitle = (TextView) findViewById(R.id.txt_m_title);
		preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
		preLineView = findViewById(R.id.view_c_line);
		lyout1 = (LinearLayout) findViewById(R.id.lyout_1);
		lyout2 = (LinearLayout) findViewById(R.id.lyout_2);
		lyout3 = (LinearLayout) findViewById(R.id.lyout_3);
		moneyEt1 = (EditText) findViewById(R.id.txt_skje_1);
		moneyEt2 = (EditText) findViewById(R.id.txt_skje_2);
		moneyEt3 = (EditText) findViewById(R.id.txt_skje_3);
		goodsTxt1 = (TextView) findViewById(R.id.txt_spfl_1);
		goodsTxt2 = (TextView) findViewById(R.id.txt_spfl_2);
		goodsTxt3 = (TextView) findViewById(R.id.txt_spfl_3);
		remark1 = (EditText) findViewById(R.id.et_remark_1);
		remark2 = (EditText) findViewById(R.id.et_remark_2);
		remark3 = (EditText) findViewById(R.id.et_remark_3);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		
		normalSheet = new NormalActionSheet(activity);
		// The listener reads goodsTxt and goodsList, which toChangeGoodsCategory sets before each
		// show call, so a selection lands in the category text tapped most recently.
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
	}
	
	/**
	 * Item结果选择的回调接口
	 */
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) {
			case TYPE_ACTION_SHEET_GOODS:
				// pos indexes goodsList in the order the names were added, so pos 1 writes "航空公司".
				// In this class goodsList is filled before its only show call.
				HashMap<String, String> itemMap = goodsList.get(pos);
				goodsTxt.setText(itemMap.get("name"));
				break;
			}
		}
	}
	
	/**
	 * 分类选中点击响应
	 * @param view RelativeLayout
	 */
	public void categoryClick(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		// The tapped view must be a RelativeLayout whose first child is the tab label and whose
		// second child is the underline; any other layout fails these casts.
		RelativeLayout itemView = (RelativeLayout) view;
		TextView titleTxt = (TextView) itemView.getChildAt(0);
		View lineView = itemView.getChildAt(1);
		
		// The previously selected tab is dimmed before the new one is highlighted, so clicking the
		// tab that is already selected leaves it highlighted.
		preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
		// preTitleTxt and preLineView start as the txt_c_title and view_c_line views and
		// afterwards track the last tapped tab.
		preLineView.setVisibility(View.GONE);
		
		titleTxt.setTextColor(getResources().getColor(R.color.common_yellow2));
		lineView.setVisibility(View.VISIBLE);
		
		// String.valueOf lets a tag set as the text "102" or as the Integer 102 match alike. An
		// unknown or null tag changes the highlight but leaves the panels and the title as they
		// were.
		String tag = String.valueOf(view.getTag());
		if ("101".equals(tag)) {
			lyout1.setVisibility(View.VISIBLE);
			lyout2.setVisibility(View.GONE);
			lyout3.setVisibility(View.GONE);
			mTitle.setText("店主代收");
		} else if ("102".equals(tag)) {
			lyout1.setVisibility(View.GONE);
			lyout2.setVisibility(View.VISIBLE);
			lyout3.setVisibility(View.GONE);
			mTitle.setText("扫码付款");
		} else if ("103".equals(tag)) {
			lyout1.setVisibility(View.GONE);
			lyout2.setVisibility(View.GONE);
			lyout3.setVisibility(View.VISIBLE);
			mTitle.setText("短信付款");
		}
		
		preTitleTxt = titleTxt;
		preLineView = lineView;
	}
	
	/**
	 * 改变商品分类的点击响应
	 * @param view Txt
	 */
	public void toChangeGoodsCategory(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		// Stored so the action sheet callback knows which of goodsTxt1, goodsTxt2 or goodsTxt3 to
		// update.
		goodsTxt = (TextView) view;
		
		// The list is built once and reused. Its names must match the strings getGoodsId compares
		// against exactly, or the chosen category is sent as "0".
		if (goodsList == null) {
			goodsList = new ArrayList<HashMap<String, String>>();
			
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("name", "百货商店");
			goodsList.add(params1);
			
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("name", "航空公司");
			goodsList.add(params2);
			
			HashMap<String, String> params3 = new HashMap<String, String>();
			params3.put("name", "大型景区售票");
			goodsList.add(params3);
		}
		
		normalSheet.show(view, goodsList, TYPE_ACTION_SHEET_GOODS);
	}
	
	/**
	 * 店主代付按钮点击响应
	 * @param view 按钮
	 */
	public void toDZDF(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String money = moneyEt1.getText().toString();
		// Only blankness is checked here, so any non-blank text is sent unchanged as the amount.
		if (StringUtils.isBlank(money)) {
			ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			return;
		}
		
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					// The worker reads the fields again instead of reusing the value just checked,
					// so the request carries whatever the fields hold when the thread runs.
					String money = moneyEt1.getText().toString();
					String goods = goodsTxt1.getText().toString();
					String remark = remark1.getText().toString();
					
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The user id goes under the key "user.id", and this request adds no access
					// token.
					params.put("user.id", preferences.getString("USER_ID", ""));
					// The three submit methods differ only in this source value ("B" here, "W" for
					// scan, "S" for SMS), in which panel's fields they read, in the mobileNumber
					// that only SMS adds, and in the success message.
					params.put("source", "B");
					params.put("mcc", getGoodsId(goods));
					params.put("amount", money);
					params.put("remarks", remark);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/receive", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject dataJson = rootJson.getJSONObject("returnValue");
						// The scan and shop-owner flows share payURL, and handler reads it after
						// this message, so a later request overwrites it.
						payURL = dataJson.optString("payUrl", "");
						
						handler.sendEmptyMessage(HANDLER_DZDF_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 扫码付款按钮点击响应
	 * @param view 按钮
	 */
	public void toSMFK(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String money = moneyEt2.getText().toString();
		if (StringUtils.isBlank(money)) {
			ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			return;
		}
		
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					String money = moneyEt2.getText().toString();
					String goods = goodsTxt2.getText().toString();
					String remark = remark2.getText().toString();
					
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("user.id", preferences.getString("USER_ID", ""));
					params.put("source", "W");
					params.put("mcc", getGoodsId(goods));
					params.put("amount", money);
					params.put("remarks", remark);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/receive", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject dataJson = rootJson.getJSONObject("returnValue");
						payURL = dataJson.optString("payUrl", "");
						
						handler.sendEmptyMessage(HANDLER_SMFK_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 短信收款按钮点击响应
	 * @param view 按钮
	 */
	public void toDXSK(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String money = moneyEt3.getText().toString();
		String mobile = mobileEt.getText().toString();
		// The amount is checked before the mobile number, so when both are empty only the amount
		// toast appears.
		if (StringUtils.isBlank(money)) {
			ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			return;
		}
		if (StringUtils.isBlank(mobile)) {
			ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
			return;
		}
		
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					String money = moneyEt3.getText().toString();
					String goods = goodsTxt3.getText().toString();
					String remark = remark3.getText().toString();
					String mobile = mobileEt.getText().toString();
					
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("user.id", preferences.getString("USER_ID", ""));
					params.put("source", "S");
					params.put("mcc", getGoodsId(goods));
					params.put("amount", money);
					params.put("mobileNumber", mobile);
					params.put("remarks", remark);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/receive", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// This call only checks that returnValue exists; a missing object throws,
						// and the error is reported through message HANDLER_RESPONSE_NET_ERROR.
						rootJson.getJSONObject("returnValue");
						
						handler.sendEmptyMessage(HANDLER_DXFK_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 获取分类Id
	 * @param goods 分类名称
	 * @return 分类Id
	 */
	private String getGoodsId(String goods) {
		// Maps a category name to its code by exact match, so "航空公司" returns "4511". Text that
		// matches none of the three names, including any initial placeholder, returns "0".
		if ("百货商店".equals(goods)) {
			return "5311";
		}
		
		if ("航空公司".equals(goods)) {
			return "4511";
		}
		
		if ("大型景区售票".equals(goods)) {
			return "4733";
		}
		
		return "0";
	}
	
	/**
	 * Runs on the main looper, so it can start activities; hideProgress runs for every message
	 * before the switch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_SMFK_CONN_SUCCESS:
				Intent intent1 = new Intent(activity, SKSMFKActivity.class);
				// The payment URL is passed to SKSMFKActivity under the extra key "imgStr", and
				// this screen stays open underneath.
				intent1.putExtra("imgStr", payURL);
				startActivity(intent1);
				break;
				
			case HANDLER_DXFK_CONN_SUCCESS:
				Intent intent2 = new Intent(activity, SKDXFKActivity.class);
				startActivity(intent2);
				// Only the SMS flow finishes this screen, so pressing back in SKDXFKActivity does
				// not return to the form.
				finish();
				break;
				
			case HANDLER_DZDF_CONN_SUCCESS:
				// The shop-owner flow opens the returned URL in CommonWebActivity with a fixed
				// title and keeps this screen on the stack.
				Intent intent3 = new Intent(activity, CommonWebActivity.class);
				intent3.putExtra("title", "店主代付");
				intent3.putExtra("url", payURL);
				startActivity(intent3);
				break;
			}
		}
	};
	
}
