/*
 * A Gallery subclass that adds only the constructor used for XML inflation, so it can be declared
 * in layouts.
 */
package com.cyvero.xzg.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 广告图片滚动组件 */
@SuppressWarnings("deprecation")
public class LogoGallery extends Gallery {

	public LogoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
