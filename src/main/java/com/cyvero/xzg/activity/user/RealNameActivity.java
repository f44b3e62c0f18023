/*
 * Collects real-name verification data (name, ID number, bank, card number and up to three photos)
 * and sends it as one multipart POST. onCreate queries the verification status on a worker thread,
 * and the main-thread handler then shows the verified panel for "10", a blocking dialog that
 * closes the screen for "20", or otherwise starts loading the bank list. Each photo tap stores a
 * slot index and target ImageView in shared fields; onActivityResult later reads them to file the
 * image path in origPathMap under an upload field name and to show a preview. toAuth validates the
 * text fields, and toUpload hands the paths and values to HttpMultipartPost, whose outcome returns
 * through the same handler.
 */
package com.cyvero.xzg.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.activity.video.MediaRecorderActivity;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.ToastUtils;
import com.cyvero.xzg.common.utils.upload.CustomMultiPartEntity;
import com.cyvero.xzg.common.view.NormalActionSheet;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity {

	/**
	 * Each slot pairs a preview image with a placeholder layout; once a photo is accepted for a
	 * slot, the image is made visible and its layout is hidden.
	 */
	private ImageView img1,img2,img3;
	private LinearLayout lyout1,lyout2,lyout3;
	
	/**
	 * Action-sheet items for every photo slot; initViews adds a single entry, so position 0 is the
	 * only choice the sheet can report, and it starts the camera.
	 */
	private ArrayList<HashMap<String, String>> picList;
	/**
	 * Maps an upload field name to a local file path; picking again for the same slot replaces the
	 * earlier path, so each field holds at most one file.
	 */
	private HashMap<String, String> origPathMap;
	/**
	 * Set by the three photo tap handlers before the sheet is shown, and read when the picture
	 * result arrives, so the last tapped slot receives the picture.
	 */
	private ImageView tempCurrentImageView;
	private int    tempCurrentIndex;
	
	/**
	 * Written by the status-loading thread before it posts HANDLER_LOAD_DATA_SUCCESS, and read by
	 * the handler once that message is delivered.
	 */
	private String   authStatus;
	private RelativeLayout authedRLyout;
	private LinearLayout authLyout;
	
	private EditText realNameEt,idCardEt,bankNumEt;
	private TextView bankNameTxt;
	/**
	 * bankName is read back from the label text, while bankId is only assigned when an item is
	 * chosen from the bank sheet.
	 */
	private String realName,idCard,bankName,bankId,bankNum;
	/**
	 * Tags passed to normalSheet.show and handed back to onItemSelected, so one listener can tell
	 * the bank list apart from the photo list.
	 */
	private final static int TYPE_ACTION_SHEET_BANK = 1;
	private final static int TYPE_ACTION_SHEET_PICT = 2;
	private NormalActionSheet normalSheet,normalSheet1;
	/**
	 * Time of the last accepted submit tap, used by toAuth to ignore taps that come within 1500 ms
	 * of it.
	 */
	private long             lastClickTime = 0;
	/**
	 * Replaced as a whole by the bank-loading thread; the bank sheet shows whatever list is
	 * current when it opens.
	 */
	private ArrayList<HashMap<String, String>> bankList = new ArrayList<HashMap<String,String>>();
	
	/**
	 * What codes for handler messages posted by the upload task and the loader threads.
	 */
	private final static int REG_SUCCESS                   = 1;
	private final static int CONN_NET_ERROR                = 2;
	private final static int CONN_DATA_ERROR               = 3;
	private final static int REG_ERROR                     = 5;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they are separate
	 * from the action-sheet tags even where the numbers match.
	 */
	private final static int PHOTO_FROM_CAMERA = 1;
	private final static int PHOTO_FROM_ALBUM = 2;
	private final static int HANDLER_LOAD_BANK_SUCCESS=101;
	private final static int HANDLER_LOAD_DATA_SUCCESS=100;
	private final static int HANDLER_TYPE_WRONG=102;
	/**
	 * Holds the photo folder first and then the full file path; onActivityResult reads the full
	 * path after the camera returns.
	 */
	private  String strImgPath=null;
	private final static int DIALOG_SELECT_PIC = 300;
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread; hideProgress is called
	 * for every message before the switch.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch(msg.what) {
                case REG_SUCCESS:
                	Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                	finish();
                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(activity, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    break;
                case REG_ERROR:
                	Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_LOAD_DATA_SUCCESS:
                	// "10" shows the verified panel, "20" shows a dialog that can only close the
                	// screen, and any other value, including the empty default, leads to the bank
                	// list loading.
                	if("10".equals(authStatus)){
                		authedRLyout.setVisibility(View.VISIBLE);
                		authLyout.setVisibility(View.GONE);
                	}else if("20".equals(authStatus)){
                		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        				builder.setCancelable(false);
        				builder.setTitle("温馨提示");
        				builder.setMessage("您的认证请求，还在处理中!");
        				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        	                    @Override  
        						public void onClick(DialogInterface dialog, int whichButton) {  
        	                    	finish();
        	                    }  
        	                });
        				builder.show();
                	}else{
                		// Starts a second background request, with its own progress indicator,
                		// that fills bankList for the bank sheet.
                		toLoadBankData();
                	}
                	break;
                // No UI work is needed here because bankList has already been replaced; the
                // message only clears the progress indicator.
                case HANDLER_LOAD_BANK_SUCCESS:
                	break;
                case HANDLER_TYPE_WRONG:
                	Toast.makeText(activity, "只能上传.jpg作品!", Toast.LENGTH_SHORT).show();
                	break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before toLoadData, because the handler touches these views as soon as
		// the status arrives.
		setContentView(R.layout.real_name_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		authedRLyout = (RelativeLayout)findViewById(R.id.lyout_authed);
		authLyout = (LinearLayout)findViewById(R.id.lyout_auth);
		
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
		realNameEt = (EditText)findViewById(R.id.et_real_name);
		idCardEt   = (EditText)findViewById(R.id.et_id_card);
		bankNameTxt = (TextView)findViewById(R.id.btn_bank_name);
		bankNumEt   = (EditText)findViewById(R.id.et_bank_num);
		origPathMap = new HashMap<String, String>();
		
		img1 = (ImageView)findViewById(R.id.img1);lyout1 = (LinearLayout)findViewById(R.id.lyout1);
		img2 = (ImageView)findViewById(R.id.img2);lyout2 = (LinearLayout)findViewById(R.id.lyout2);
		img3 = (ImageView)findViewById(R.id.img3);lyout3 = (LinearLayout)findViewById(R.id.lyout3);
		
		// The single entry gives the photo sheet one row; its position, 0, is what onItemSelected
		// checks.
		picList = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> itemMap = new HashMap<String, String>();
		itemMap.put("name", "相机");
		picList.add(itemMap);
	}
	
	/**
	 * The keyboard is hidden first so it does not cover the sheet; if the bank request has not
	 * finished, the sheet shows an empty list.
	 */
	public void toShowBank(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		normalSheet.show(v, bankList, TYPE_ACTION_SHEET_BANK);
	}
	
	public void toSFZZM(View v){
		// Slot 0 previews in img1 and uploads as idCardPhoto; the fields are set right after show,
		// before the user can pick a row.
		normalSheet.show(v, picList, TYPE_ACTION_SHEET_PICT);tempCurrentIndex=0;tempCurrentImageView=img1;
	}
	
	public void toYHKZM(View v){
		// Slot 1 previews in img2 and uploads as bankCardPhoto.
		normalSheet.show(v, picList, TYPE_ACTION_SHEET_PICT);tempCurrentIndex=1;tempCurrentImageView=img2;
	}
	
	public void toSCSFZ(View v){
		// Slot 2 previews in img3 and uploads as personPhoto.
		normalSheet.show(v, picList, TYPE_ACTION_SHEET_PICT);tempCurrentIndex=2;tempCurrentImageView=img3;
	}
	
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void goHome(View v) {
		finish();
	}
	
	/**
	 * Opens the dialer with the fixed service number filled in; the user still has to place the
	 * call.
	 */
	public void goDialog(View v){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:400-000-0000");
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Taps at 1000 ms and 2000 ms are 1000 apart, below 1500, so the second is dropped;
	 * lastClickTime changes only on an accepted tap. The fields are checked in order, and the
	 * first blank one shows a toast and stops. Photos are not checked here.
	 */
	public void toAuth(View v){
		long curClickTime = System.currentTimeMillis();
		if(curClickTime-lastClickTime>=1500){
			lastClickTime = curClickTime;
			realName = realNameEt.getText().toString();
			if(StringUtils.isBlank(realName)){
				ToastUtils.showNormalToast(activity, "真实姓名不能为空!", false);
			}else{
				idCard = idCardEt.getText().toString();
				if(StringUtils.isBlank(idCard)){
					ToastUtils.showNormalToast(activity, "身份证号不能为空!", false);
				}else{
					bankName = bankNameTxt.getText().toString();
					if(StringUtils.isBlank(bankName)){
						ToastUtils.showNormalToast(activity, "银行名称不能为空!", false);
					}else{
						bankNum = bankNumEt.getText().toString();
						if(StringUtils.isBlank(bankNum)){
							ToastUtils.showNormalToast(activity, "银行卡号不能为空!", false);
						}else{
							toUpload();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Text values and the file-path map travel as two separate entries of one map, so the task can
	 * send the first as string parts and the second as file parts.
	 */
	private synchronized void toUpload() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String accessToken = preferences.getString("ACCESS_TOKEN", "");
		String userId = preferences.getString("USER_ID", ""); 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("accessToken", accessToken);
		params.put("realName", realName);
		params.put("idNumber", idCard);
		params.put("bankId", bankId);
		params.put("accountNumber", bankNum);

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("url", "wsUploadCredentials.htm");
		paramMap.put("params", origPathMap);
		paramMap.put("params2", params);
		
		// The task receives a one-element array, and doInBackground reads element 0.
		new HttpMultipartPost().execute(new HashMap[]{paramMap});
	}
	
	private void selectFromCamera(){
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			strImgPath = Environment.getExternalStorageDirectory()
					.toString() + "/CONSDCGMPIC/";// 存放照片的文件夹
			// Names the file by the current time to the second, so each capture in a new second
			// gets its own file.
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";// 照片命名
			File out = new File(strImgPath);
			if (!out.exists()) {
				// Creates the photo folder and any missing parents, so the camera app has
				// somewhere to write.
				out.mkdirs();
			}
			out = new File(strImgPath, fileName);
			// strImgPath now holds the full path the camera is told to write to, and the result
			// handler reads that same path.
			strImgPath  = strImgPath + fileName;// 该照片的绝对路径

			 Uri uri = Uri.fromFile(out);
			 // EXTRA_OUTPUT makes the camera app save the full image at this file rather than
			 // returning a thumbnail.
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			 intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 3);
			 startActivityForResult(intent, PHOTO_FROM_CAMERA);

		} else {
			Toast.makeText(this, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_FROM_CAMERA) {	
			// Decodes the captured file at a reduced size; a null result means there was no
			// decodable image at strImgPath.
			Bitmap bitmap = compressPhoto(strImgPath);
		    if(bitmap==null){
		    	Toast.makeText(this, "获取图片失败！", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    
		    FileOutputStream fileOS;
			try {
				// Writes the downscaled bitmap back over the captured file as JPEG at quality 100,
				// so the upload sends the reduced image.
				fileOS = new FileOutputStream(strImgPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
				fileOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String key = null;
			 // The slot index chosen by the tap handlers selects the upload field name: 0 maps to
			 // idCardPhoto, 1 to bankCardPhoto and 2 to personPhoto. The same mapping is repeated
			 // for album picks.
			 if(tempCurrentIndex == 0){
				 key = "idCardPhoto";
			 }else if(tempCurrentIndex == 1){
				 key = "bankCardPhoto";
			 }else if(tempCurrentIndex == 2){
				 key = "personPhoto";
			 }
			origPathMap.put(key, strImgPath);
			
		    // Clears any cached preview for this slot before the new bitmap is set.
		    Bitmap currentBitmap = tempCurrentImageView.getDrawingCache();
		    if(currentBitmap != null){
				tempCurrentImageView.setDrawingCacheEnabled(false);
				tempCurrentImageView.setImageBitmap(null);
		    }
			 // Reveals the preview image and hides the placeholder for the slot that was tapped.
			 if(tempCurrentIndex == 0){
				 img1.setVisibility(View.VISIBLE);lyout1.setVisibility(View.GONE);
			 }else if(tempCurrentIndex == 1){
				 img2.setVisibility(View.VISIBLE);lyout2.setVisibility(View.GONE);
			 }else if(tempCurrentIndex == 2){
				 img3.setVisibility(View.VISIBLE);lyout3.setVisibility(View.GONE);
			 }
		    tempCurrentImageView.setImageBitmap(bitmap);
			// Re-enabling the drawing cache lets the next pick for this view find its old bitmap
			// through getDrawingCache.
			tempCurrentImageView.setDrawingCacheEnabled(true);
		} else if (requestCode == PHOTO_FROM_ALBUM) {
			// No intent data means nothing was picked, so the slot stays as it was.
			if(data == null)  return;
            Uri uri = data.getData();
            String picPath = uri2Path(uri);
            if(picPath == null)  return;
            int len = picPath.length();
            // The last four characters are compared with ".jpg", ignoring case; for "IMG.JPG" the
            // suffix ".JPG" passes, and any other suffix posts HANDLER_TYPE_WRONG.
            String suffix = picPath.substring(len-4, len);
            if(picPath != null){
            		if(suffix.equalsIgnoreCase(".jpg")||suffix.equalsIgnoreCase(".jpeg")){
            		}else{
            			handler.sendEmptyMessage(HANDLER_TYPE_WRONG);
            			return;
            		}
            }
		    	// The decoded bitmap is only used for the preview; the album file is not
		    	// rewritten, so its own path is what gets uploaded.
		    	Bitmap bitmap = compressPhoto(picPath);
		    	if(bitmap==null){
		    		Toast.makeText(this, "该图片不存在！", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	
		    	Bitmap currentBitmap = tempCurrentImageView.getDrawingCache();
				// The previous cached bitmap is detached from the view before it is recycled, so
				// the view no longer draws recycled memory.
				if(currentBitmap != null){
					tempCurrentImageView.setImageBitmap(null);
					currentBitmap.recycle();
					tempCurrentImageView.setDrawingCacheEnabled(false);
				}
				String key = null;
				 if(tempCurrentIndex == 0){
					 key = "idCardPhoto";
				 }else if(tempCurrentIndex == 1){
					 key = "bankCardPhoto";
				 }else if(tempCurrentIndex == 2){
					 key = "personPhoto";
				 }
				origPathMap.put(key, picPath);
				tempCurrentImageView.setImageBitmap(bitmap);
				tempCurrentImageView.setDrawingCacheEnabled(true);
		}
		// Passes the result on to the base activity after this screen has handled its own request
		// codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Resolves a gallery URI to a file path by reading the MediaStore DATA column of the first
	 * row. A null cursor shows a toast and returns null, and the cursor is closed in finally on
	 * every path.
	 */
	private String uri2Path(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = null;
		try {
			actualimagecursor = getContentResolver().query(uri,proj,null,null,null);
			if(actualimagecursor == null){
				Toast.makeText(activity, "请从相册选取图片，当前目录有误， 或者请尝试直接拍照！", Toast.LENGTH_SHORT).show();
				return path;
			}
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			path = actualimagecursor.getString(actual_image_column_index);
		}finally{
			if (actualimagecursor != null) {
				actualimagecursor.close();
			}
		}
		return path;
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * sample size from the shorter side. For 4000x3000 (width x height) the height is shorter, so
	 * 3000/240 = 12.5 and the sample size is 12; for 3000x4000 it is 3000/160 = 18.75, so 18; a
	 * 100x100 image gives 0, which is raised to 1. The decoder may round the sample size down to a
	 * power of two.
	 */
	private Bitmap compressPhoto(String imgPath){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
		opts.inJustDecodeBounds = false;

		float scale = opts.outHeight < opts.outWidth ? (opts.outHeight / 240f)
				: (opts.outWidth / 160f);
		int sampleSize = (int) scale;
		if (sampleSize <= 0)
			sampleSize = 1;
		opts.inSampleSize = sampleSize;
		// If the file is missing or unreadable, this decode returns null, which both callers treat
		// as failure.
		bitmap = BitmapFactory.decodeFile(imgPath, opts);
		return bitmap;
		
	}
	
	/**
	 * Opens the video recorder screen; nothing from it is read back here.
	 */
	public void toSP(View v){
		Intent intent = new Intent(this, MediaRecorderActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_PIC:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle("温馨提示").setMessage("请选择图片来源")
	        .setNegativeButton("立即拍照", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					selectFromCamera();
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener{

		@Override
		public void onItemSelected(int tag, int position) {
			switch (tag) {
			case TYPE_ACTION_SHEET_BANK:
				// The position indexes bankList as it was shown; the name goes on the label and
				// the id is kept for the upload's bankId.
				HashMap<String, String> itemMap = bankList.get(position);
				bankNameTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;
			case TYPE_ACTION_SHEET_PICT:
				// Position 0 is the only row in picList, and it opens the camera for the current
				// slot.
				if(position == 0){
					selectFromCamera();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Fetches the verification status on a worker thread, stores authStatus, and posts
	 * HANDLER_LOAD_DATA_SUCCESS when isSuccessResponse accepts the result.
	 */
	private void toLoadData(){
    	 showProgress();
		 new Thread(){
			public void run() {
		 		try {	 			
		 			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity); 	
		 			String accessToken = preferences.getString("ACCESS_TOKEN", ""); 
					String userId = preferences.getString("USER_ID", ""); 
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					String url = "restful/auth/approve";	
					
					HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject rootJson = json.getJSONObject("returnValue");

						// A missing authStatus becomes "", which the handler treats as not
						// verified, so the bank list is loaded next.
						authStatus = rootJson.optString("authStatus", "");

						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
						return;
					}
				} catch (Exception e) {
					// On any exception the base handler is sent HANDLER_RESPONSE_NET_ERROR instead of
					// this class's handler.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					return;
				}
		 	}
		}.start();
    }
	
	/**
	 * Fetches the bank list on a worker thread; the new list is built in full before being
	 * assigned, so the sheet never sees a half-filled list.
	 */
	private void toLoadBankData(){
    	 showProgress();
		 new Thread(){
			public void run() {
		 		try {	 			
		 			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity); 	
		 			String accessToken = preferences.getString("ACCESS_TOKEN", ""); 
					String userId = preferences.getString("USER_ID", ""); 
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					String url = "restful/account/cashBank";	
					
					HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONArray jsonArray = json.getJSONArray("returnValue");

						ArrayList<HashMap<String,String>> newBankList = new ArrayList<HashMap<String,String>>();
						HashMap<String, String> map = null;
						JSONObject obj = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							obj = jsonArray.getJSONObject(i);
							
							map = new HashMap<String, String>();
							// Missing bankName or id fields become empty strings, so every row has
							// both keys.
							map.put("name", obj.optString("bankName",""));
							map.put("id", obj.optString("id",""));
							newBankList.add(map);
						}
						bankList = newBankList;

						handler.sendEmptyMessage(HANDLER_LOAD_BANK_SUCCESS);
						return;
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					return;
				}
		 	}
		}.start();
    }
	
	/**
	 * 自定义的post异步方法，使用httpclient上传文件类型
	 * 
	 */
	public class HttpMultipartPost extends AsyncTask<HashMap<String,Object>, Integer, Bundle> {
	    
	    /**
	     * pd is created in onPreExecute and used by later callbacks; totalSize is set before the
	     * request runs, so progress percentages divide by the full body length.
	     */
	    ProgressDialog pd;
	    long totalSize;
	    
	    @Override
	    protected void onPreExecute() {
	        // 启动提示进度条
	        pd = ProgressDialog.show(activity,"温馨提示", "正在上传...");
			pd.setCancelable(false);
	        pd.show();
	    }
	    
	    @Override
	    protected Bundle doInBackground(HashMap<String,Object>... paramMaps) {
	    	Bundle bundle = new Bundle();
	        
	        try {
	        	HashMap<String,Object> paramMap = paramMaps[0];
	        	String url  = "https://demo.example/restful/auth/realNameApprove";
		        
		        HashMap<String, String> params = null;
	        	if(paramMap.get("params") != null){
	        		params= (HashMap<String, String>) paramMap.get("params");
	        	}
	        	HashMap<String, String> params2 = null;
	        	if(paramMap.get("params2") != null){
	        		params2= (HashMap<String, String>) paramMap.get("params2");
	        	}
	        	CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// Converts bytes sent into a percentage; for example, 512 of 2048 bytes
						// gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
	            
	        	if(params != null){
		            Iterator<String> it = params.keySet().iterator();
		            String key;
		            while (it.hasNext()) {
		                key = it.next();
		                
		                // Each entry becomes a file part whose name is the upload field, such as
		                // idCardPhoto, and whose content is the file at the stored path.
		                entity.addPart(key, new FileBody(new File(params.get(key))));
		            }
	        	}
	            
	            if(params2 != null){
		            Iterator<String> it = params2.keySet().iterator();
		            String key;
		            while (it.hasNext()) {
		                key = it.next();
		                
		                // UTF-8 is set so non-ASCII values such as the real name are sent as
		                // intended.
		                entity.addPart(key, new StringBody(params2.get(key), Charset.forName("utf-8")));
		            }
	            }
	            
	            // The length is taken after all parts have been added, so it covers the whole
	            // body.
	            totalSize = entity.getContentLength();
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);
	            httppost.setEntity(entity);
	            
	            // Making server call
	            HttpResponse response = httpClient.execute(httppost);
	            // Only HTTP 200 with a non-blank body produces SUCCESS; every other outcome,
	            // including any exception, produces NETWORK_ERROR, which onPostExecute reports as a
	            // network error.
	            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
	                if (entity != null) {
	                    String result = EntityUtils.toString(response.getEntity());
	                    if(StringUtils.isBlank(result)){
	                    	bundle.putInt("code", HttpUtils.NETWORK_ERROR);
	                    }else{
	                    	bundle.putInt("code", HttpUtils.SUCCESS);
	                    	bundle.putString("content", result);
	                    }
	                }
	            }
	            else {
	            	bundle.putInt("code", HttpUtils.NETWORK_ERROR);
	            }
	        }
	        catch (Exception e) {
	        	// Logs the exception and reports it as NETWORK_ERROR.
	        	Log.e("TAG", e.toString());
	        	bundle.putInt("code", HttpUtils.NETWORK_ERROR);	        	
	        }
	        
	        return bundle;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Runs on the main thread with the latest percentage from publishProgress.
	        pd.setMessage("己上传"+progress[0]+"%");
	    }
	    
	    @Override
	    protected void onPostExecute(Bundle bundle) {
	        // 显示上传结果提示
	        pd.dismiss();
	        
	        // SUCCESS means a body was received; it is then parsed as JSON, and only isSuccess
	        // equal to "true" (case ignored) counts as success. A malformed body falls through to
	        // the data-error toast.
	        if(HttpUtils.SUCCESS != bundle.getInt("code")){
	        	// CONN_NET_ERROR becomes a network-error toast; on REG_SUCCESS, returnValue is
	        	// shown as a toast and the screen closes.
	        	handler.sendEmptyMessage(CONN_NET_ERROR);
	        }else{
	        	String content = bundle.getString("content");
	        	JSONObject obj;
	        	try {
	        		obj = new JSONObject(content);
	        		String successMsg = obj.optString("isSuccess", null);
	        		if("true".equalsIgnoreCase(successMsg)){
	        			handler.obtainMessage(REG_SUCCESS, obj.optString("returnValue","")).sendToTarget();
	        		}else{
						handler.sendEmptyMessage(CONN_DATA_ERROR);
	        		}
				} catch (Exception e) {
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
	        }
	    }
	}
}
