/*
 * Covers the home screen: its amounts, notice and ads, the update prompt, the side menu, the pages
 * it opens, the bank grid for each service and logout. home() returns only once the today amount
 * is shown, so each test starts from a loaded screen. pickFirstBank walks one grid service from
 * the home tap to the intent started for the first bank.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.SpreadActivity;
import com.cyvero.xzg.activity.home.bottom.BankGridActivity;
import com.cyvero.xzg.activity.home.bottom.BankQueryActivity;
import com.cyvero.xzg.activity.home.bottom.WithDrawActivity;
import com.cyvero.xzg.activity.user.LoginActivity;
import com.cyvero.xzg.activity.user.SYSMActivity;
import com.cyvero.xzg.common.utils.LogoGallery;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Backend;

public class HomeTest extends AppTestBase {

	private HomeActivity home() throws Exception {
		// Skips a second login in tests that already called login(), which stores the user id.
		if (pref("USER_ID").length() == 0) {
			login();
		}
		final HomeActivity home = open(HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.txt_today).length() > 0;
			}
		});
		return home;
	}

	private static String loadedUrl(CommonWebActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void homeShowsNoticeAmountsAndAds() throws Exception {
		login();
		// One payment of 88.5 makes both the today and the history totals, shown with two decimals
		// as 88.50.
		receive("88.5");
		HomeActivity home = home();
		assertEquals("88.50", text(home, R.id.txt_today));
		assertEquals("88.50", text(home, R.id.txt_history));
		assertTrue(text(home, R.id.txt_tip).startsWith("系统将于每日23:00"));
		LogoGallery gallery = (LogoGallery) home.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// The ad image at position 2 loads after getView returns, so the test waits for a bitmap
		// on it; no alert dialog may show on a plain open.
		final ImageView ad = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(3, ((RadioGroup) home.findViewById(R.id.rg_auction)).getChildCount());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The installed 1.9 and the server's 1.10 are picked so that a plain string comparison would
	 * rank 1.10 lower; the prompt shows only if the parts are compared as numbers. The negative
	 * button then opens the download page through an implicit ACTION_VIEW, so no class is checked.
	 */
	@Test
	public void newerServerVersionPromptsToUpdate() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.cyvero.xzg").versionName = "1.9";
		Backend.setAndroidVer("1.10");
		HomeActivity home = home();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent update = waitForStarted(home, null);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://h5.example/Pages/Download.aspx", update.getDataString());
	}

	@Test
	public void sideMenuOpensAndCloses() throws Exception {
		HomeActivity home = home();
		// Whether img_avatar is shown tells whether the menu is open; each tap on "菜单" toggles it.
		assertFalse(home.findViewById(R.id.img_avatar).isShown());
		tap(home, "菜单");
		assertTrue(home.findViewById(R.id.img_avatar).isShown());
		tap(home, "菜单");
		assertFalse(home.findViewById(R.id.img_avatar).isShown());
	}

	@Test
	public void noticeAndPagesOpen() throws Exception {
		HomeActivity home = home();
		tap(home, R.id.txt_tip);
		CommonWebActivity notice = follow(home, CommonWebActivity.class);
		assertEquals("公告", text(notice, R.id.txt_title));
		assertEquals("http://h5.example/Pages/Notice.aspx", loadedUrl(notice));

		tap(home, "推广");
		// The spread URL carries userId=1001, the id that the demo login stores.
		assertEquals("http://h5.example/Pages/Spread.aspx?userId=1001", loadedUrl(follow(home, SpreadActivity.class)));
		tap(home, "使用说明");
		assertEquals("http://h5.example/Pages/Instructions.aspx", loadedUrl(follow(home, SYSMActivity.class)));
		tap(home, "关于我们");
		CommonWebActivity about = follow(home, CommonWebActivity.class);
		assertEquals("关于我们", text(about, R.id.txt_title));
		assertTrue(loadedUrl(about).startsWith("http://app.example/restful/cms/article/"));
	}

	@Test
	public void bankGridOpensEachService() throws Exception {
		HomeActivity home = home();
		// The type extra runs 0 to 3 in the order 一键提额, 一键办卡, 一键贷款, 银行咨询, and each service leads
		// to its own next screen with bid 1.
		Intent limit = pickFirstBank(home, "一键提额", 0, WithDrawActivity.class);
		assertEquals("1", limit.getStringExtra("bid"));
		assertEquals("95555", limit.getStringExtra("phone"));
		Intent card = pickFirstBank(home, "一键办卡", 1, CommonWebActivity.class);
		assertEquals("http://h5.example/Pages/ApplyCard.aspx?bid=1", card.getStringExtra("url"));
		Intent loan = pickFirstBank(home, "一键贷款", 2, CommonWebActivity.class);
		assertEquals("http://h5.example/Pages/Loan.aspx?bid=1", loan.getStringExtra("url"));
		assertEquals("1", pickFirstBank(home, "银行咨询", 3, BankQueryActivity.class).getStringExtra("bid"));
	}

	/**
	 * Each call starts from the same home screen. It checks the grid's title and type, waits for
	 * three banks and taps the first.
	 */
	private Intent pickFirstBank(HomeActivity home, String word, int type, Class<?> next) throws Exception {
		tap(home, word);
		final BankGridActivity grid = follow(home, BankGridActivity.class);
		assertEquals(word, text(grid, R.id.txt_title));
		assertEquals(type, grid.getIntent().getIntExtra("type", -1));
		final GridView banks = (GridView) grid.findViewById(R.id.grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banks.getAdapter() != null && banks.getAdapter().getCount() == 3;
			}
		});
		assertEquals("招商银行", banks.getAdapter().getItem(0));
		tapItem(banks, 0);
		return waitForStarted(grid, next);
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		HomeActivity home = home();
		tap(home, "退出");
		waitForStarted(home, LoginActivity.class);
		assertTrue(home.isFinishing());
	}
}
