/*
 * Exercises the bank screens: the credit-limit screen for bid 1 with its SMS, features and
 * service-number rows, the paged bank news list and the contact-bank list. Tests log in first,
 * then add cards through HttpUtils and set the phone's subscriber id through Robolectric shadows.
 * The credit-limit screen is opened again after a card is added, because it reads cards when it
 * opens. It reads the subscriber id when a row is tapped. Results are checked on the intents each
 * screen starts, the toasts it shows and the URLs its WebView loads.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.bottom.BankQueryActivity;
import com.cyvero.xzg.activity.home.bottom.ContactBankActivity;
import com.cyvero.xzg.activity.home.bottom.WithDrawActivity;
import com.cyvero.xzg.activity.home.bottom.XYKTEActivity;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.view.pull.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BankTest extends AppTestBase {

	/**
	 * Uses the id and token that login() stored, so it must run after login; the answer is not
	 * checked here.
	 */
	private static void addCard(String bankName, String number) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", pref("USER_ID"));
		params.put("accessToken", pref("ACCESS_TOKEN"));
		params.put("name", "张三");
		params.put("bankName", bankName);
		params.put("cardNumber", number);
		HttpUtils.post("restful/bankCard/register", params, RuntimeEnvironment.getApplication());
	}

	/**
	 * The permission is granted first so the screen may read the subscriber id set on the shadow
	 * TelephonyManager.
	 */
	private static void sim(String imsi) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId(imsi);
	}

	/**
	 * Waits, up to waitFor's ten seconds, for an adapter with exactly count rows, and returns the
	 * list so a tap can be chained on it.
	 */
	private static ListView loaded(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** 一键提额 for 招商银行 (bid 1), whose two SMS rows sit between 信用卡特色 and 客服电话. */
	private static WithDrawActivity creditLimit() throws Exception {
		// The phone extra "95555" becomes the address of the SMS and dial intents checked below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class);
		intent.putExtra("bid", "1");
		intent.putExtra("phone", "95555");
		final WithDrawActivity limit = open(WithDrawActivity.class, intent);
		loaded((ListView) limit.findViewById(R.id.list), 4);
		// Besides the four rows, the private field data2Array is read by reflection and waited on,
		// so the row taps below run only after it is set.
		final Field cards = WithDrawActivity.class.getDeclaredField("data2Array");
		cards.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cards.get(limit) != null;
			}
		});
		return limit;
	}

	private static void tapRow(WithDrawActivity limit, int position) throws Exception {
		tapItem((ListView) limit.findViewById(R.id.list), position);
	}

	private static Intent sms(WithDrawActivity limit, String body) throws Exception {
		// No class is checked, since an SMS intent names no activity.
		Intent sms = waitForStarted(limit, null);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:95555", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
		return sms;
	}

	/**
	 * With one card, row 1 sends at once, with a prefix and the card's last four digits:
	 * 6225880011112222 gives CXED2222. With a second card, row 2 opens a choice dialog whose item
	 * 1 reads bank name, a space, then the number; picking 6225880033334444 sends TSED4444.
	 */
	@Test
	public void creditLimitSmsWithOneCardAndThroughTheChoiceWithTwo() throws Exception {
		login();
		sim("460001234567890");
		addCard("招商银行", "6225880011112222");
		WithDrawActivity limit = creditLimit();
		tapRow(limit, 1);
		sms(limit, "CXED2222");

		addCard("招商银行", "6225880033334444");
		limit = creditLimit();
		tapRow(limit, 2);
		ListView choice = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		assertEquals("招商银行 6225880033334444", choice.getAdapter().getItem(1));
		tapItem(choice, 1);
		sms(limit, "TSED4444");
	}

	/**
	 * With neither a card nor a SIM, the card toast comes first, so cards are checked before the
	 * SIM. Each toast is read right after its tap with no wait. The last tap reuses the screen
	 * after sim(), so the subscriber id is read at tap time.
	 */
	@Test
	public void creditLimitRefusesWithoutSimOrCard() throws Exception {
		login();
		WithDrawActivity limit = creditLimit();
		tapRow(limit, 1);
		assertEquals("不存在此银行的信用卡", toast());
		addCard("招商银行", "6225880011112222");
		limit = creditLimit();
		tapRow(limit, 1);
		assertEquals("您还没有sim卡!", toast());
		sim("310260000000000");
		tapRow(limit, 1);
		assertEquals("暂不支持您的手机服务商!", toast());
	}

	/**
	 * Row 3 opens the dialer at once with ACTION_DIAL. In the features screen a tap on "还款方式"
	 * reloads the same WebView with the howDo page.
	 */
	@Test
	public void creditLimitFeaturesAndServiceNumber() throws Exception {
		login();
		WithDrawActivity limit = creditLimit();
		tapRow(limit, 3);
		Intent dial = shadowOf(limit).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95555", dial.getDataString());
		tapRow(limit, 0);
		XYKTEActivity features = follow(limit, XYKTEActivity.class);
		WebView web = (WebView) features.findViewById(R.id.webview);
		assertEquals("http://demo.example//restful/cms/howPromote?bid=1", shadowOf(web).getLastLoadedUrl());
		tap(features, "还款方式");
		assertEquals("http://demo.example//restful/cms/howDo?bid=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void bankNewsPagesRefreshesAndOpensItems() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankQueryActivity.class);
		intent.putExtra("bid", "1");
		BankQueryActivity news = open(BankQueryActivity.class, intent);
		// the refresh header, 10 news, the footer
		ListView list = loaded(((PullToRefreshListView) news.findViewById(R.id.pl_data)).getRefreshableView(), 12);
		// Taps a footer view built by the adapter; its listener loads the next page, taking the
		// list from 12 to 14 rows, two more news.
		tap(list.getAdapter().getView(11, null, list));
		loaded(list, 14);

		// A drag from y 10 to y 300, sent as down, move and up, pulls the refresh header and
		// reloads the first page.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		// a row tapped while the reload is still on its way
		tapItem(list, 2);
		// After the reload the list is back to 12 rows, and row 2, the second news after the
		// header, opens the same item.
		assertEquals("周三五折美食活动", text(follow(news, CommonWebActivity.class), R.id.txt_title));
		loaded(list, 12);

		tapItem(list, 2);
		CommonWebActivity item = follow(news, CommonWebActivity.class);
		assertEquals("周三五折美食活动", text(item, R.id.txt_title));
		assertEquals("http://cms.example/restful/cms/getNews?id=102", item.getIntent().getStringExtra("url"));
	}

	@Test
	public void contactBankCallsTheTappedBank() throws Exception {
		// Runs without login; row 1 places a call at once with ACTION_CALL, not the dialer.
		HomeActivity home = open(HomeActivity.class);
		tap(home, "联系银行");
		ContactBankActivity contact = follow(home, ContactBankActivity.class);
		tapItem(loaded((ListView) contact.findViewById(R.id.list), 3), 1);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95588", call.getDataString());
	}
}
