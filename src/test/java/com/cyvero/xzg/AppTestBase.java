package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.user.LoginActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.HttpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Runs the app's screens under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs before every test: the backend is started and then reset, so no test depends on what an
	 * earlier test left there.
	 */
	@Before
	public void startBackend() {
		Backend.start();
		Backend.reset();
	}

	/** Runs the main looper until the condition holds, while the screens' worker threads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition gets ten seconds. On timeout, fail() throws, which ends the loop and the
		// test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check so results that worker threads posted to the
			// main thread are applied before the condition reads them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The 20 ms sleep gives the worker threads time to finish between checks.
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** The text of the latest toast, whether ToastUtils' own view or a plain text toast. */
	protected static String toast() {
		// This is null when no toast has been shown yet.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A tap through the view's own click binding; the app's double-click guard is reset first. */
	protected static void tap(View view) throws Exception {
		noDoubleClick();
		assertNotNull(view);
		view.performClick();
	}

	/** A tap on a row of a list or grid. */
	protected static void tapItem(AdapterView<?> list, int position) throws Exception {
		noDoubleClick();
		list.performItemClick(null, position, position);
	}

	private static void noDoubleClick() throws Exception {
		// The private static lastClickTime is set to zero so the app's double-click guard treats
		// every tap as the first. Renaming that field makes every tap fail with
		// NoSuchFieldException.
		Field last = CommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
	}

	protected static void tap(Activity activity, int id) throws Exception {
		tap(activity.findViewById(id));
	}

	/** Taps the control that shows the word, as a user finds it. */
	protected static void tap(Activity activity, String word) throws Exception {
		tap(activity.getWindow().getDecorView(), word);
	}

	protected static void tap(View root, String word) throws Exception {
		View view = find(root, word);
		assertNotNull(word, view);
		tap(view);
	}

	/** The control, or the row holding it, that reacts to a tap on the word. */
	protected static View find(View view, String word) {
		// On a text match, the search climbs from the TextView to the nearest view with a click
		// listener. The tree is searched depth-first, so the first match in child order wins. The
		// result is null when nothing matches.
		if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks an item of the action sheet or dialog just shown. */
	protected static void pick(String word) throws Exception {
		// This throws if no dialog has been shown.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() drives the activity through create, start and resume, so its loading begins
		// before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity to start its next screen, checks its class and returns the intent. */
	protected static Intent waitForStarted(final Activity activity, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so a later call does not
				// see it again.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// A null class skips the check, for implicit intents such as SMS, dial or view.
		if (cls != null) {
			assertEquals(cls.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/** Opens the screen that the activity started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity activity, Class<T> cls) throws Exception {
		// The started intent itself opens the next screen, so the extras the app put on it reach
		// that screen.
		return open(cls, waitForStarted(activity, cls));
	}

	/** Logs in through the login screen, as a user does. */
	protected static void login() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Per LoginTest, this account logs in as user 1001.
		type(login, R.id.et_name, "demo");
		type(login, R.id.et_pwd, "123456");
		tap(login, "登录");
		waitForStarted(login, HomeActivity.class);
	}

	/** A payment taken for the logged-in user, as the receive screen sends it. */
	protected static void receive(String amount) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The user id comes from preferences, so login() must run first. Without it the value is
		// an empty string.
		params.put("user.id", pref("USER_ID"));
		params.put("source", "B");
		params.put("mcc", "5311");
		params.put("amount", amount);
		params.put("remarks", "");
		assertEquals(HttpUtils.SUCCESS, HttpUtils.post("restful/payment/receive", params, RuntimeEnvironment.getApplication()).get("code"));
	}

	protected static String pref(String key) {
		// A missing key gives an empty string, which HomeTest uses to decide whether to log in.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}
}
