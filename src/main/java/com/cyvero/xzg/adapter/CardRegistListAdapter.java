/*
 * Adapter that fills a row of three texts (title, lower left and lower right) from each JSON
 * object in an array. The constructor chooses which three field names fill them. The public
 * constructor shows bank name, holder name and card number; subclasses pass their own field names
 * through the protected one.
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
import org.json.JSONObject;

/** 已登记银行卡：银行名、持卡人、卡号 */
public class CardRegistListAdapter extends BaseAdapter {

	private final JSONArray array;
	private final Context context;
	/** 每行标题、左下、右下显示的字段 */
	private final String[] keys;

	public CardRegistListAdapter(JSONArray array, Context context) {
		this(array, context, "bankName", "name", "cardNumber");
	}

	/**
	 * getView reads keys 0 to 2, so fewer than three keys make it throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected CardRegistListAdapter(JSONArray array, Context context, String... keys) {
		this.array = array;
		this.context = context;
		this.keys = keys;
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
		// A recycled row still holds the texts of an earlier item, so every bind sets all three
		// texts.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
		JSONObject obj = array.optJSONObject(position);
		((TextView) row.findViewById(R.id.txt_title)).setText(obj.optString(keys[0]));
		((TextView) row.findViewById(R.id.txt_left)).setText(obj.optString(keys[1]));
		((TextView) row.findViewById(R.id.txt_right)).setText(obj.optString(keys[2]));
		return row;
	}
}
