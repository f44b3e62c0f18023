/*
 * Adapter for a list with a fixed first row, one row for each JSON object's "title", and a fixed
 * last row. getItem supplies the text for each position, and getView sets it on a recycled or new
 * TextView.
 */
package com.cyvero.xzg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvero.xzg.R;

import org.json.JSONArray;

/** 首行“信用卡特色”，中间每项标题，末行“客服电话” */
public class WithDrawListAdapter extends BaseAdapter {

	private final JSONArray data;
	private final Context context;

	public WithDrawListAdapter(JSONArray data, Context context) {
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		// The list has two more rows than the data. Example: three objects give five rows;
		// positions 0 and 4 are the fixed rows, and 1 to 3 map to data indexes 0 to 2.
		return data.length() + 2;
	}

	public Object getItem(int position) {
		if (position == 0) {
			return "信用卡特色";
		}
		if (position == data.length() + 1) {
			return "客服电话";
		}
		return data.optJSONObject(position - 1).optString("title");
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
		row.setText((String) getItem(position));
		return row;
	}
}
