/*
 * Takes payments on the receive screen in its three ways, shop owner, QR code and SMS. Each test
 * checks the receipt that way sends, read from Backend.receipts(), and the screen opened next. The
 * last two tests check that a blank amount sends nothing and that the trade list shows payments
 * newest first.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvero.xzg.activity.base.CommonWebActivity;
import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.SKActivity;
import com.cyvero.xzg.activity.home.SKDXFKActivity;
import com.cyvero.xzg.activity.home.SKSMFKActivity;
import com.cyvero.xzg.activity.user.TradeListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import server.Backend;

public class ReceiveTest extends AppTestBase {

	/**
	 * The newest receipt is the last in the list, so at least one receipt must exist.
	 */
	private static Map<String, Object> lastReceipt() {
		List<Map<String, Object>> receipts = Backend.receipts();
		return receipts.get(receipts.size() - 1);
	}

	@Test
	public void shopOwnerWayOpensThePaymentPage() throws Exception {
		login();
		HomeActivity home = open(HomeActivity.class);
		tap(home, "收款");
		SKActivity sk = follow(home, SKActivity.class);
		type(sk, R.id.txt_skje_1, "100");
		type(sk, R.id.et_remark_1, "茶叶");
		// The picked category sets the receipt's mcc, here 5311 for "百货商店".
		tap(sk, R.id.txt_spfl_1);
		pick("百货商店");
		assertEquals("百货商店", text(sk, R.id.txt_spfl_1));
		// The word is searched for only inside lyout_1, the panel of the first way.
		tap(sk.findViewById(R.id.lyout_1), "店主代收");
		CommonWebActivity page = follow(sk, CommonWebActivity.class);
		Map<String, Object> receipt = lastReceipt();
		assertEquals("5311", receipt.get("mcc"));
		assertEquals("B", receipt.get("source"));
		assertEquals("茶叶", receipt.get("remarks"));
		assertEquals("店主代付", text(page, R.id.txt_title));
		assertTrue(page.getIntent().getStringExtra("url").length() > 0);
	}

	@Test
	public void qrWayShowsTheLinkAsQrCode() throws Exception {
		login();
		SKActivity sk = open(SKActivity.class);
		tap(sk, "扫码付款");
		assertEquals("扫码付款", text(sk, R.id.txt_m_title));
		type(sk, R.id.txt_skje_2, "25.5");
		tap(sk, R.id.txt_spfl_2);
		pick("航空公司");
		tap(sk, "生成二维码");
		SKSMFKActivity qr = follow(sk, SKSMFKActivity.class);
		assertEquals("4511", lastReceipt().get("mcc"));
		// The QR way marks its receipt W where the shop-owner way gives B.
		assertEquals("W", lastReceipt().get("source"));
		// The image is read back into ARGB pixels, with the bitmap width as row stride, and
		// decoded with ZXing. The link must equal the imgStr extra the screen was opened with.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals(qr.getIntent().getStringExtra("imgStr"), link);
		assertTrue(link.length() > 0);
	}

	@Test
	public void smsWaySendsTheLinkAndConfirmCloses() throws Exception {
		login();
		SKActivity sk = open(SKActivity.class);
		tap(sk, "短信付款");
		// The amount is checked before the mobile number. Once both are set, sending finishes the
		// receive screen and leaves an SMS for that number in Backend.
		tap(sk, "发送短信");
		assertEquals("金额不能为空!", toast());
		type(sk, R.id.txt_skje_3, "60");
		tap(sk, "发送短信");
		assertEquals("手机号不能为空!", toast());
		type(sk, R.id.et_mobile, "13900001111");
		tap(sk, R.id.txt_spfl_3);
		pick("大型景区售票");
		tap(sk, "发送短信");
		SKDXFKActivity sent = follow(sk, SKDXFKActivity.class);
		assertTrue(sk.isFinishing());
		assertEquals("4733", lastReceipt().get("mcc"));
		assertEquals("13900001111", lastReceipt().get("mobileNumber"));
		assertTrue(Backend.sms("13900001111").length() > 0);
		tap(sent, "确定");
		assertTrue(sent.isFinishing());
	}

	@Test
	public void blankAmountIsRefused() throws Exception {
		// Without login and with no amount, the shop-owner way is refused before any receipt is
		// sent.
		SKActivity sk = open(SKActivity.class);
		tap(sk.findViewById(R.id.lyout_1), "店主代收");
		assertEquals("金额不能为空!", toast());
		assertEquals(0, Backend.receipts().size());
	}

	@Test
	public void tradeListShowsTheReceipts() throws Exception {
		login();
		// Payments of 12 then 30 are listed newest first: row 0 holds 30 and row 1 holds 12.
		receive("12");
		receive("30");
		HomeActivity home = open(HomeActivity.class);
		tap(home, "交易记录");
		TradeListActivity trades = follow(home, TradeListActivity.class);
		final ListView list = (ListView) trades.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((String) list.getAdapter().getItem(0)).contains("30"));
		assertTrue(((String) list.getAdapter().getItem(1)).contains("12"));
	}
}
