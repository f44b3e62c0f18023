/*
 * Turns the payment link passed as extra "imgStr" into a QR code image. initViews hands the string
 * to createQRCode and puts the resulting bitmap into the image view; if encoding or drawing
 * throws, a failure toast is shown instead.
 */
package com.cyvero.xzg.activity.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 扫码付款: 把 extra "imgStr" 的付款链接显示为二维码
 */
public class SKSMFKActivity extends BaseActivity {

	/**
	 * Width and height in pixels requested for the encoded QR matrix.
	 */
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sksmfk_activity);
		initViews();
	}

	private void initViews() {
		ImageView qrImg = (ImageView) findViewById(R.id.img_qr);
		// The catch takes any exception, not only WriterException, so every failure on this path
		// ends in the same toast.
		try {
			qrImg.setImageBitmap(createQRCode(getIntent().getStringExtra("imgStr")));
		} catch (Exception e) {
			ToastUtils.showNormalToast(activity, "二维码生成失败!", false);
		}
	}

	private Bitmap createQRCode(String content) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		// Each matrix cell becomes one opaque black or white pixel. They are stored row by row, so
		// index y * w + x matches the stride w passed to setPixels.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
