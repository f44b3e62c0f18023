/*
 * Bank customer service list: rows from CardRegistListAdapter with the bank name as the title, the
 * phone at lower left and an empty key for the right-hand text.
 */
package com.cyvero.xzg.adapter;

import android.content.Context;

import org.json.JSONArray;

/** 银行客服：银行名、电话 */
public class ContactBankListAdapter extends CardRegistListAdapter {

	public ContactBankListAdapter(JSONArray array, Context context) {
		super(array, context, "bankName", "phone", "");
	}
}
