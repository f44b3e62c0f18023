/*
 * Adapter that shows the "title" of each JSON object in a single text row inflated from item_text.
 */
package com.cyvero.xzg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvero.xzg.R;

import java.util.ArrayList;

import org.json.JSONObject;

/** 资讯列表：每行显示标题 */
public class BankQueryListAdapter extends BaseAdapter {

	private final ArrayList<JSONObject> dataList;
	private final Context context;

	public BankQueryListAdapter(ArrayList<JSONObject> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when there is no view to recycle. The cast requires the root of
		// item_text to be a TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
		// optString returns an empty string for an object with no title, so that row shows blank.
		row.setText(dataList.get(position).optString("title"));
		return row;
	}
}
