/*
 * Converts between pixels and density-independent units using the display density, which the first
 * getInstance call caches in a static field, and reads the display size from an Activity.
 */
package com.cyvero.xzg.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class UnitUtils
{
	public static float scale = -1.0f;
	
	private static WindowManager wm = null;
	
	public static UnitUtils getInstance(Context context)
	{
		if(scale == -1.0f)
		{
			scale = context.getResources().getDisplayMetrics().density;
		}
		
		return new UnitUtils();
	}
	
	public int px2dip(int px) {		
		// Adds 0.5 to round; for example, 3 px at density 2.0 gives (int) 2.0, which is 2.
		return (int) (px / scale + 0.5f);
	}
	
	public int dip2px(int dip) {
		return (int) (dip * scale + 0.5f);
	}
	
	public static int getDisplayWidth(Activity context) {
	    return context.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getDisplayHeight(Activity context) {
		return context.getWindowManager().getDefaultDisplay().getHeight();
	}
}
