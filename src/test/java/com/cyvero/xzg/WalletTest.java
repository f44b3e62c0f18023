/*
 * Robolectric tests of the wallet screen against Backend. They cover the balance shown after
 * receipts, the transferWay value each withdrawal button sends, amounts that must be refused, and
 * two withdrawals sent without waiting. wallet() opens the screen from the home menu and returns
 * once the balance text is non-empty. withdraw() opens a fresh wallet for each request.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.MoneyPackageActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

public class WalletTest extends AppTestBase {

	private MoneyPackageActivity wallet() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		tap(home, "钱包");
		final MoneyPackageActivity wallet = follow(home, MoneyPackageActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(wallet, R.id.txt_tixian_total).length() > 0;
			}
		});
		return wallet;
	}

	/**
	 * Waits for the screen to finish before reading the toast. It then checks transferWay on the
	 * newest entry, because Backend appends each accepted withdrawal to the end of its list.
	 */
	private void withdraw(String word, String amount, String transferWay) throws Exception {
		final MoneyPackageActivity wallet = wallet();
		type(wallet, R.id.et_money, amount);
		tap(wallet, word);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wallet.isFinishing();
			}
		});
		assertEquals("提现申请成功!", toast());
		List<Map<String, Object>> done = Backend.withdrawals();
		assertEquals(transferWay, done.get(done.size() - 1).get("transferWay"));
	}

	@Test
	public void balanceShownAndNormalAndUrgentWithdrawals() throws Exception {
		login();
		receive("100");
		MoneyPackageActivity wallet = wallet();
		assertEquals("100.00", text(wallet, R.id.txt_tixian_total));
		assertEquals("张三", text(wallet, R.id.txt_name));
		withdraw("普通提现", "30", "2");
		withdraw("加急提现", "20", "1");
		// Backend's balance is receipts minus withdrawals: 100 − 30 − 20 = 50, shown as 50.00.
		assertEquals("50.00", text(wallet(), R.id.txt_tixian_total));
	}

	@Test
	public void emptyZeroAndTooLargeAmountsAreRefused() throws Exception {
		login();
		receive("10");
		MoneyPackageActivity wallet = wallet();
		tap(wallet, "普通提现");
		assertEquals("请输入正确的金额!", toast());
		type(wallet, R.id.et_money, "0");
		tap(wallet, "加急提现");
		assertEquals("请输入正确的金额!", toast());
		type(wallet, R.id.et_money, ".");
		tap(wallet, "普通提现");
		assertEquals("请输入正确的金额!", toast());
		tap(wallet, "加急提现");
		assertEquals("请输入正确的金额!", toast());
		// 10.01 is positive with two decimals, so it passes Backend's amount check. It exceeds the
		// 10.00 balance, though, so account/withdraw refuses it before recording anything.
		type(wallet, R.id.et_money, "10.01");
		tap(wallet, "普通提现");
		waitForToast("余额不足");
		assertEquals(0, Backend.withdrawals().size());
		assertEquals("10.00", Backend.balance());
	}

	@Test
	public void twoWithdrawalsBackToBackLeaveNoSpinner() throws Exception {
		login();
		receive("10");
		final MoneyPackageActivity wallet = wallet();
		// Both taps send 5. The first leaves 5.00, and the second equals the balance rather than
		// exceeding it, so Backend accepts both and the wait ends at two records.
		type(wallet, R.id.et_money, "5");
		tap(wallet, "普通提现");
		tap(wallet, "加急提现");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wallet.isFinishing() && Backend.withdrawals().size() == 2;
			}
		});
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
