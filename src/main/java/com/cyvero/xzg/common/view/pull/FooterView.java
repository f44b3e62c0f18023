/*
 * A centred "load more" text row styled with text_row. setOnFooterViewClickListener only forwards
 * to setOnClickListener.
 */
package com.cyvero.xzg.common.view.pull;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvero.xzg.R;

/** 列表底部“加载更多” */
public class FooterView extends TextView {

	public FooterView(Context context) {
		super(context, null, 0, R.style.text_row);
		setGravity(Gravity.CENTER);
		setText("加载更多");
	}

	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
