/*
 * Dialog of choices that opens at the bottom of the screen. The constructor builds a full-width,
 * bottom-aligned dialog with a cancel button. show fills it with one row for each item's "name"
 * and then displays it. Tapping a row dismisses the dialog and passes the tag given to show, plus
 * the row index, to the listener set earlier.
 */
package com.cyvero.xzg.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvero.xzg.R;

import java.util.ArrayList;
import java.util.HashMap;

/** 底部弹出的选项列表 */
public class NormalActionSheet {

	public interface IResultItemSelectedListener {
		void onItemSelected(int tag, int position);
	}

	private final Dialog dialog;
	private final LinearLayout itemsLyout;
	private IResultItemSelectedListener listener;
	/**
	 * Read when a row is tapped, so the tag from the latest show call is the one reported.
	 */
	private int tag;

	public NormalActionSheet(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.action_sheet);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemsLyout = (LinearLayout) dialog.findViewById(R.id.action_sheet_items);
		dialog.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setResultItemSelectedListener(IResultItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show(View view, ArrayList<HashMap<String, String>> items, int tag) {
		this.tag = tag;
		// Removes the rows of an earlier show, so each call lists only its own items.
		itemsLyout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView row = (TextView) inflater.inflate(R.layout.item_text, itemsLyout, false);
			row.setText(items.get(i).get("name"));
			row.setGravity(Gravity.CENTER);
			((LinearLayout.LayoutParams) row.getLayoutParams()).topMargin = i == 0 ? 0 : 1;
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// With no listener set, a tap only closes the dialog.
					if (listener != null) {
						listener.onItemSelected(NormalActionSheet.this.tag, position);
					}
				}
			});
			itemsLyout.addView(row);
		}
		dialog.show();
	}
}
