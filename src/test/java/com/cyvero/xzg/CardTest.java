/*
 * Drives the card register screen through adding, editing and deleting a card, and the add
 * screen's scan button. The register screen is built through an ActivityController rather than
 * followed, so cards() can pause and resume it and make the list reload. Scans come back as a
 * card.io result intent.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.bottom.CardAddActivity;
import com.cyvero.xzg.activity.home.bottom.CardRegistActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CardTest extends AppTestBase {

	/** The card list once loaded anew, as the screen does on each resume. */
	private static ListView cards(ActivityController<CardRegistActivity> regist, final int count) throws Exception {
		final ListView list = (ListView) regist.get().findViewById(R.id.list);
		// The adapter shown now is kept, so only a new adapter with count rows ends the wait; an
		// old list with the right count does not pass.
		final Object shown = list.getAdapter();
		regist.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != shown && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static void save(CardAddActivity add, String toast) throws Exception {
		tap(add, "确定");
		// Saving goes to the server, so the toast is waited for before the screen must be
		// finishing.
		waitForToast(toast);
		assertTrue(add.isFinishing());
	}

	/**
	 * Fields are refused in order, name, then number, then bank, each at once with its own toast.
	 * btn_right_top is hidden when adding and shown when row 0 is opened for editing.
	 */
	@Test
	public void addEditAndDeleteACard() throws Exception {
		login();
		HomeActivity home = open(HomeActivity.class);
		tap(home, "卡号登记");
		ActivityController<CardRegistActivity> back = Robolectric.buildActivity(CardRegistActivity.class,
				waitForStarted(home, CardRegistActivity.class)).setup();
		CardRegistActivity regist = back.get();
		cards(back, 0);

		tap(regist, "添加银行卡");
		CardAddActivity add = follow(regist, CardAddActivity.class);
		assertEquals(View.GONE, add.findViewById(R.id.btn_right_top).getVisibility());
		tap(add, "确定");
		assertEquals("持卡人姓名不能为空!", toast());
		type(add, R.id.et_name, "张三");
		tap(add, "确定");
		assertEquals("卡号不能为空!", toast());
		type(add, R.id.et_num, "6222020011112222");
		tap(add, "确定");
		assertEquals("银行名称不能为空!", toast());
		type(add, R.id.et_bank, "工商银行");
		save(add, "卡号添加成功!");

		tapItem(cards(back, 1), 0);
		CardAddActivity edit = follow(regist, CardAddActivity.class);
		assertEquals("6222020011112222", text(edit, R.id.et_num));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_right_top).getVisibility());
		type(edit, R.id.et_name, "李四");
		save(edit, "卡号修改成功!");

		tapItem(cards(back, 1), 0);
		CardAddActivity delete = follow(regist, CardAddActivity.class);
		assertEquals("李四", text(delete, R.id.et_name));
		tap(delete, "删除");
		waitForToast("卡号删除成功!");
		assertTrue(delete.isFinishing());
		cards(back, 0);
	}

	@Test
	public void scannedCardFillsNumberAndBank() throws Exception {
		CardAddActivity add = open(CardAddActivity.class);
		scan(add, "6225 8800 1111 2222");
		assertEquals("6225880011112222", text(add, R.id.et_num));
		waitFor(bank(add, "招商银行"));

		scan(add, "9999 9900 1111 2222");
		waitForToast("未找到该卡所属银行");
		assertEquals("招商银行", text(add, R.id.et_bank));
	}

	private static Callable<Boolean> bank(final Activity add, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(add, R.id.et_bank));
			}
		};
	}

	private static void scan(CardAddActivity add, String number) throws Exception {
		tap(add, "拍照识别");
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		Intent result = new Intent();
		// The screen gets RESULT_OK with a CreditCard built from the number with its spaces
		// removed.
		result.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard(number.replace(" ", ""), 12, 2030, "", "", "张三"));
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, result);
	}
}
