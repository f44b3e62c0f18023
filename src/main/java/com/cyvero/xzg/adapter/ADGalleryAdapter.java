/*
 * Adapter that shows each image URL as a stretched, full-size ImageView in a Gallery, loading the
 * bitmaps through the shared ImageLoader.
 */
package com.cyvero.xzg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyvero.xzg.common.utils.image.ImageLoader;

import java.util.ArrayList;

/** 广告图片适配器 */
@SuppressWarnings("deprecation")
public class ADGalleryAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> urls;

	public ADGalleryAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. Only a new view gets the scale type and layout
		// params, because a recycled one already has them.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		// Called on every bind, so ImageLoader records the newest URL for a recycled view and
		// ignores late downloads for its old URL.
		ImageLoader.getInstance(context).DisplayImage(urls.get(position), img);
		return img;
	}
}
