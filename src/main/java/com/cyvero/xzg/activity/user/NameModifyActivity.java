/*
 * Shows the name-editing layout and has no logic beyond setting its content view.
 */
package com.cyvero.xzg.activity.user;

import android.os.Bundle;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;

public class NameModifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_modify_activity);
	}
}
