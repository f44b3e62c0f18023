/*
 * Runs the app's launcher activity under Robolectric and prints the visible texts of its first
 * screen. The backend is started before the activity is built. print walks the view tree depth
 * first: for each TextView it prints the text, or the hint in brackets when the text is empty. It
 * descends into other view groups and skips any view that is not visible, together with its
 * children.
 */
package com.cyvero.xzg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/**
 * The start command (see README): starts the backend stand-in, resolves the launcher activity
 * from the manifest, shows it in Robolectric and prints the texts of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("== " + info.activityInfo.name + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView txt = (TextView) view;
			// Empty text falls back to the hint in brackets. A null hint gives "[null]", which the
			// next check skips.
			String text = txt.getText().length() > 0 ? txt.getText().toString() : "[" + txt.getHint() + "]";
			if (!"[null]".equals(text)) {
				System.out.println(text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
