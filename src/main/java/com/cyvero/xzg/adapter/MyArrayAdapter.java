/*
 * ArrayAdapter that shows each string in the item_text layout. ArrayAdapter's default binding
 * requires the root of that layout to be a TextView.
 */
package com.cyvero.xzg.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cyvero.xzg.R;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<String> {

	public MyArrayAdapter(Context context, List<String> items) {
		super(context, R.layout.item_text, items);
	}
}
