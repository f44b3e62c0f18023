package com.cyvero.xzg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvero.xzg.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** 已登记银行卡：银行名、持卡人、卡号 */
public class CardRegistListAdapter extends BaseAdapter {

	private final JSONArray array;
	private final Context context;

	public CardRegistListAdapter(JSONArray array, Context context) {
		this.array = array;
		this.context = context;
	}

	public int getCount() {
		return array.length();
	}

	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
		JSONObject obj = array.optJSONObject(position);
		((TextView) row.findViewById(R.id.txt_title)).setText(obj.optString("bankName"));
		((TextView) row.findViewById(R.id.txt_left)).setText(obj.optString("name"));
		((TextView) row.findViewById(R.id.txt_right)).setText(obj.optString("cardNumber"));
		return row;
	}
}
