/*
 * Shows toasts through one shared Toast whose view is replaced with a freshly inflated text view
 * on each call, so each new message reuses the same Toast object. The helper methods pass fixed
 * error messages or a caller's text, always with the short duration.
 */
package com.cyvero.xzg.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvero.xzg.R;

public class ToastUtils {
	private static Toast toast = null;
	
	public static void showNormalToast(Context context, String content, boolean duration) {
		// Using the application context keeps the static Toast from holding an Activity.
		context = context.getApplicationContext();
		TextView txt = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_normal, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txt.setLayoutParams(lp);
		txt.setText(content);
		if (toast == null) {
	        // The Toast is created once; later calls only swap its view and duration.
	        toast = Toast.makeText(context, "", duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	        toast.setView(txt);
		} else {
			toast.setView(txt);
			toast.setDuration(duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}
	    toast.show();
	}
	
	public static void showNetErrorToast(Context context) {
		showNormalToast(context, "网络连接失败,请稍后重试!", false);
	}
	
	public static void showDataErrorToast(Context context) {
		showNormalToast(context, "获取数据失败,请稍候重试!", false);
	}
	
	public static void showDataErrorToast(Context context, String content) {
		showNormalToast(context, content, false);
	}
}
