/*
 * Drives the home screen, which has a left sliding menu, an advert image gallery with a page
 * indicator, a notice line, today and history amounts, and buttons that open other screens.
 * onCreate builds the views and menu and shrinks the layout to fit the screen. loadData then
 * fetches home data on a worker thread. The worker stores its results in fields and caches the
 * image URLs in shared preferences, then posts SHOW_AD_IMAGES so handler can fill the views on the
 * UI thread. Failures go through the base class handler, and every click handler ignores fast
 * repeat taps.
 */
package com.cyvero.xzg.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.activity.home.bottom.BankGridActivity;
import com.cyvero.xzg.activity.home.bottom.CardRegistActivity;
import com.cyvero.xzg.activity.home.bottom.ContactBankActivity;
import com.cyvero.xzg.activity.user.InfoActivity;
import com.cyvero.xzg.activity.user.LoginActivity;
import com.cyvero.xzg.activity.user.RealNameActivity;
import com.cyvero.xzg.activity.user.SYSMActivity;
import com.cyvero.xzg.activity.user.SuggestActivity;
import com.cyvero.xzg.activity.user.TradeListActivity;
import com.cyvero.xzg.adapter.ADGalleryAdapter;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.DeviceUtils;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.LogoGallery;
import com.cyvero.xzg.common.utils.RoundImageView;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private static final int SHOW_AD_IMAGES = 1;
	
	/**
	 * Separate from the base class field of the same name; onCreate sets both to this screen.
	 */
	private Activity activity;
	
	private SlidingMenu menu;

	/*
	 * 广告图片
	 */
	private LogoGallery gallery;
	private RadioGroup radioGroup;
	private ADGalleryAdapter galleryAdapter;
	private ArrayList<String> imgList;
	/*
	 * 获取到的数据
	 */
	private String notice,noticeURL,notice1;
	private String dayAmount;
	private String hisAmount;
	
	private TextView tipTxt;
	private TextView todayTxt;
	private TextView historyTxt;
	
	private RoundImageView bgRI;
	private RoundImageView avatarRI;
	
	
	/**
	 * Created during field setup on the UI thread, so it runs there; the worker in loadData writes
	 * the fields it reads before sending the message.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog that loadData opened.
			hideProgress();
			switch (msg.what) {
			case SHOW_AD_IMAGES:
				tipTxt.setText(notice);
				todayTxt.setText(dayAmount);
				historyTxt.setText(hisAmount);
				initAuctionGallery();
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		activity = this;
		gallery = (LogoGallery) findViewById(R.id.gallery);
		radioGroup = (RadioGroup) findViewById(R.id.rg_auction);
		
		// initViews must run before a result can arrive, because handler writes to the text views
		// it looks up.
		initViews();
		
		resetViewFrame();
		
		loadData();
		
		initPlatforms(this);
	}
	
	
	
	/**
	 * 重置帧布局高度
	 */
	private void resetViewFrame(){
		UnitUtils unitUtils = UnitUtils.getInstance(activity);
		//下部分布局的高度
		LinearLayout bottomLyout = (LinearLayout)findViewById(R.id.lyout_bottom1);
		int screenWidth=UnitUtils.getDisplayWidth(activity);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) bottomLyout.getLayoutParams();
		// Each of the two bottom rows gets a third of the screen width, for example 360 px on a
		// 1080 px wide screen.
		params.height=screenWidth/3;
		bottomLyout.setLayoutParams(params);
		
		LinearLayout bottomLyout1 = (LinearLayout)findViewById(R.id.lyout_bottom2);
		params=(LinearLayout.LayoutParams) bottomLyout1.getLayoutParams();
		params.height=screenWidth/3;
		bottomLyout1.setLayoutParams(params);
		
		//上部分布局的高度
		LinearLayout topLyout = (LinearLayout)findViewById(R.id.lyout_top);
		//广告图片布局
		RelativeLayout advertRlyout = (RelativeLayout)findViewById(R.id.rlyout_advert);
		//公告布局
		TextView tipTxt = (TextView)findViewById(R.id.txt_tip);
		LinearLayout spreadLyout = (LinearLayout)findViewById(R.id.lyout_spread);
		
		// Space left for the top section: screen height minus 63 dp minus both bottom rows. On a
		// 1080x1920 screen at 3 px per dp this is 1920 - 189 - 720 = 1011 px. The division happens
		// before the multiplication, so a 1000 px width gives 333*2 = 666.
		int heightMaxPX=UnitUtils.getDisplayHeight(activity)-unitUtils.dip2px(63)-UnitUtils.getDisplayWidth(activity)/3*2;
		
		// Uses the heights declared in the layout params, because nothing is measured yet in
		// onCreate; a view declared as wrap_content or match_parent reports a negative constant
		// here.
		int gap=heightMaxPX-topLyout.getLayoutParams().height-advertRlyout.getLayoutParams().height-tipTxt.getLayoutParams().height-spreadLyout.getLayoutParams().height;
		// Only a positive gap leaves the layout unchanged; a gap of exactly zero still shrinks the
		// notice.
		if(gap>0){
			return;
		}else{
			//空间不足时缩小公告高度
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) tipTxt.getLayoutParams();
			// The notice shrinks by a fixed 20 px, once, whatever the size of the shortfall.
			params1.height=tipTxt.getLayoutParams().height-20;
			tipTxt.setLayoutParams(params1);
		}
	}
	
	private void initViews() {
		tipTxt = (TextView)findViewById(R.id.txt_tip);
		todayTxt = (TextView)findViewById(R.id.txt_today);
		historyTxt = (TextView)findViewById(R.id.txt_history);
		// Sets up a left drawer that can be dragged from anywhere on the screen and wraps it
		// around this activity's content.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidth(20);
		menu.setShadowDrawable(R.drawable.shandow);
		menu.setBehindOffset(200);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.home_left_lyout);
		
		// Looked up through menu because the avatar lives in the menu layout, so setMenu must come
		// before this line.
		avatarRI = (RoundImageView) menu.findViewById(R.id.img_avatar);
		avatarRI.setRectRadius(UnitUtils.getInstance(activity).dip2px(52));
		
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The latest app version and the update details come from preferences written elsewhere.
		String ver = preferences.getString("VERSION_APP", "");
		
		String clientVer = DeviceUtils.getClientVer(activity);
		
		// Compared part by part as numbers, so "1.10" is newer than "1.9". An empty stored
		// version never prompts.
		if(compareVersion(ver, clientVer)>0){
			
			final String updateMSG = preferences.getString("VERSION_UPDATE_MSG", "");
			final String updateURL = preferences.getString("VERSION_UPDATE_URL", "");

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("温馨提示").setMessage(updateMSG)
			.setNegativeButton("立即更新", new  DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(updateURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					dialog.dismiss();
				}
			}).setNeutralButton("取消", new  DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertBuilder.show();
		}
		
	}


	/**
	 * 按数字逐段比较版本号，缺少的段按0计
	 */
	private static int compareVersion(String ver1, String ver2) {
		// The dot is escaped because split takes a regular expression.
		String[] parts1 = ver1.split("\\.");
		String[] parts2 = ver2.split("\\.");
		// Runs to the longer length, so "1.10" against "1.9" returns 1 at the second part and
		// "2.0" against "2" returns 0.
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// A missing part counts as 0, and toInt is given 0 as its fallback value.
			int num1 = i < parts1.length ? StringUtils.toInt(parts1[i], 0) : 0;
			int num2 = i < parts2.length ? StringUtils.toInt(parts2[i], 0) : 0;
			if (num1 != num2) {
				return num1 > num2 ? 1 : -1;
			}
		}
		return 0;
	}

	private void initPlatforms(Activity activity){

	}
	

	private void loadData() {
		//图片地址放再一个独立的数组里面
		imgList = new ArrayList<String>();
		// Every path through the worker sends one message to a handler that hides this dialog.
		showProgress();
		//请求，获得公告和通知的信息
		new Thread(){
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId",userId);
					params.put("accessToken",accessToken);
					// A blocking request, so it must stay off the UI thread; isSuccessResponse
					// already reports connection and server failures, so the false branch does
					// nothing more.
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/homePageData", params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue=rootJson.getJSONObject("returnValue");
						notice1=returnValue.optString("notice", "");
						noticeURL=returnValue.optString("noticeUrl", "");
						// The notice text appears twice, separated by eleven U+3000 ideographic
						// spaces.
						notice=String.format("%s\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000%s", returnValue.optString("notice", ""),returnValue.optString("notice", ""));
						dayAmount=returnValue.optString("dayAmount", "");
						hisAmount=returnValue.optString("hisAmount", "");
						
						// getJSONArray throws if imgUrls is absent, which lands in the catch
						// below.
						JSONArray arr = returnValue.getJSONArray("imgUrls");
						
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
						// Caches the URLs as a count plus one key per index, ADVERT_IMGS_0 up to
						// count minus one; keys from an earlier, longer list are not removed.
						editor.putInt("ADVERT_IMGS_COUNT", arr.length());
						for(int i=0;i<arr.length();i++){
							imgList.add(arr.getString(i));
							editor.putString("ADVERT_IMGS_"+i, arr.getString(i));
						}
						// commit writes synchronously, which blocks only this worker thread.
						editor.commit();
						
						handler.sendEmptyMessage(SHOW_AD_IMAGES);
					}
				} catch (Exception e) {
					// Any exception, including a JSON parsing failure, is reported as a network
					// error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
				
			}
		}.start();
		
		
	}
	
	/*
	 * 显示图片
	 */
	private void initAuctionGallery() {
		// With no images, the gallery and the indicator are left as they were.
		if(imgList==null || imgList.size()==0){
			return;
		}
		galleryAdapter = new ADGalleryAdapter(this,imgList);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(galleryAdapter);
		
		RadioButton rb = null;
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
		params.width = (int)getResources().getDimension(R.dimen.gallery_indicate_width);
		params.height = (int)getResources().getDimension(R.dimen.gallery_indicate_height);
		params.leftMargin = (int)getResources().getDimension(R.dimen.gallery_indicate_left_margin);
		
		int dataListLen = imgList.size();
		// A single image needs no indicator, so the group is hidden.
		if (dataListLen <= 1) {
			radioGroup.setVisibility(View.GONE);
		}else{
			radioGroup.setVisibility(View.VISIBLE);
		}
		
		// Clears the old dots first so a repeat call does not duplicate them; then one radio
		// button is added per image, all sharing the same layout params.
		radioGroup.removeAllViews();
		for (int i = 1; i <= dataListLen; i++) {
			rb = (RadioButton) getLayoutInflater().inflate(R.layout.gallery_indicate_normal, null);//实例化
			rb.setLayoutParams(params);
			radioGroup.addView(rb);
		}
		
	}
	/**
	 * 展开侧滑菜单
	 * @param v
	 */
	public void toToggle(View v){
		// isFastDoubleClick filters rapid repeat taps; every click handler in this class checks
		// it.
		if(!CommonUtils.isFastDoubleClick()){
			menu.toggle(true);
		}
	}
	
	/**
	 * 显示公告信息
	 * @param v
	 */
	public void toNoticeDetail(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, CommonWebActivity.class);
			intent.putExtra("title", "公告");
			// noticeURL is set only once loadData succeeds; before that, this extra is null.
			intent.putExtra("url", noticeURL);
			activity.startActivity(intent);
		}
	}

	/**
	 * 收款
	 * @param v
	 */
	public void toShouKuan(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, SKActivity.class);
			activity.startActivity(intent);
		}
	}
	/**
	 * 钱包
	 * @param v
	 */
	public void toQianBao(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, MoneyPackageActivity.class);
			activity.startActivity(intent);
		}
	}
	/**
	 * 推广
	 * @param v
	 */
	public void toTuiGuang(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, SpreadActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 跳转到不同的gird界面
	 * @param v
	 */
	public void toBankGrid(View v){
		if(!CommonUtils.isFastDoubleClick()){
			// The view's tag selects the grid: tags "0" to "3" map to types 0 to 3 with matching
			// titles, and any other tag does nothing.
			String tag=(String) v.getTag();
			if("0".equals(tag)){
				Intent intent = new Intent(activity, BankGridActivity.class);
				intent.putExtra("title", "一键提额");
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}else if("1".equals(tag)){
				Intent intent = new Intent(activity, BankGridActivity.class);
				intent.putExtra("title", "一键办卡");
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			}
			else if("2".equals(tag)){
				Intent intent = new Intent(activity, BankGridActivity.class);
				intent.putExtra("title", "一键贷款");
				intent.putExtra("type", 2);
				activity.startActivity(intent);
			}else if("3".equals(tag)){
				Intent intent = new Intent(activity, BankGridActivity.class);
				intent.putExtra("title", "银行咨询");
				intent.putExtra("type", 3);
				activity.startActivity(intent);
			}
			
		}
	}
	
	/**
	 * 联系银行
	 * @param v
	 */
	public void toLXYH(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, ContactBankActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 卡号登记
	 * @param v
	 */
	public void toKHDJ(View v){
		if(!CommonUtils.isFastDoubleClick()){
			
			Intent intent = new Intent(activity, CardRegistActivity.class);
			activity.startActivity(intent);
			
		}
	}
	
	/**
	 * 跳转到个人信息界面
	 * @param v
	 */
	public void toGRXX(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, InfoActivity.class);

			activity.startActivity(intent);
			// The drawer is open when its items are tapped, so toggling closes it before the user
			// returns.
			menu.toggle(true);
		}
	}
	/**
	 * 实名认证
	 * @param v
	 */
	public void toSMRZ(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, RealNameActivity.class);

			activity.startActivity(intent);
			menu.toggle(true);
		}
	}
	
	/**
	 * 交易记录
	 * @param v
	 */
	public void toJYJL(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, TradeListActivity.class);

			activity.startActivity(intent);
			menu.toggle(true);
		}
	}
	
	/**
	 * 使用说明
	 * @param v
	 */
	public void toSYSM(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, SYSMActivity.class);

			activity.startActivity(intent);
			menu.toggle(true);
		}
	}
	
	/**
	 * 跳转到意见反馈
	 * @param v
	 */
	public void toYJFK(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, SuggestActivity.class);

			activity.startActivity(intent);
			menu.toggle(true);
		}
	}
	
	/**
	 * 关于我们
	 * @param v
	 */
	public void toGYWM(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, CommonWebActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", "http://app.example/restful/cms/article/cb20cd1a-9be5-4b65-870d-5bf64a0b11b0");
			activity.startActivity(intent);

			menu.toggle(true);
		}
	}
	
	/**
	 * 退出，跳转到登录界面
	 * @param v
	 */
	public void toTC(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			// finish removes the home screen, so going back from the login screen does not return
			// here.
			finish();
		}
	}
}
