/*
 * Robolectric tests that walk the user screens (personal info and password change, real-name
 * submission, verification status, video recording and feedback) through the AppTestBase helpers.
 * The tests also work on Backend's state directly. They set the auth status before opening a
 * screen and read the verification code Backend generated. After a submission they compare what
 * Backend stored with what was typed. For photos, the real-name test registers a provider under
 * the MediaStore authority before opening the form, and photo() then answers each camera intent by
 * writing a JPEG to the file the form named.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.home.MoneyPackageActivity;
import com.cyvero.xzg.activity.user.BankInfoActivity;
import com.cyvero.xzg.activity.user.InfoActivity;
import com.cyvero.xzg.activity.user.NameModifyActivity;
import com.cyvero.xzg.activity.user.PwdModifyActivity;
import com.cyvero.xzg.activity.user.RealNameActivity;
import com.cyvero.xzg.activity.user.SuggestActivity;
import com.cyvero.xzg.activity.video.MediaRecorderActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import server.Backend;

public class UserTest extends AppTestBase {

	/**
	 * Signs in, opens the home screen and taps the menu entry labelled word, then returns the
	 * screen of type cls that this tap started.
	 */
	private static <T extends Activity> T fromMenu(String word, Class<T> cls) throws Exception {
		login();
		HomeActivity home = open(HomeActivity.class);
		tap(home, word);
		return follow(home, cls);
	}

	/**
	 * Builds a condition for waitFor that holds once view id on activity shows exactly text.
	 * equals is called on the expected string, so a null from text() counts as not yet shown
	 * instead of throwing.
	 */
	private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}

	@Test
	public void infoShowsUserAndOpensNameAndPasswordScreens() throws Exception {
		InfoActivity info = fromMenu("个人信息", InfoActivity.class);
		// The mobile number is awaited first, so the name assertion runs only after the screen has
		// filled in its data.
		waitFor(shows(info, R.id.txt_mobile, "13800138000"));
		assertEquals("张三", text(info, R.id.txt_name));
		tap(info, "昵称");
		// The returned screen is not used; this only checks that tapping the nickname entry starts
		// NameModifyActivity.
		follow(info, NameModifyActivity.class);

		tap(info, "修改密码");
		PwdModifyActivity modify = follow(info, PwdModifyActivity.class);
		type(modify, R.id.et_mobile, "13800138000");
		tap(modify, R.id.btn_vcode);
		// Backend keeps the last code it made for each mobile, and a code exists only once the
		// screen's request has reached Backend, so the test waits for it before reading it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.code("13800138000") != null;
			}
		});
		// Backend deletes the code after a successful password change, so the code has to be read
		// here, before the confirm tap.
		type(modify, R.id.et_vcode, Backend.code("13800138000"));
		// Six characters is the shortest password Backend's checkCode accepts; with five, the
		// change is refused and the success toast never appears.
		type(modify, R.id.et_pwd, "abcdef");
		tap(modify, "确定");
		waitForToast("密码修改成功！");
		assertTrue(modify.isFinishing());
	}

	@Test
	public void realNameUploadsFieldsAndPhotosUnderTheirNames() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaScanner();
		final RealNameActivity form = fromMenu("实名认证", RealNameActivity.class);
		// bankList is private and read by reflection, so renaming the field fails only at run
		// time, with NoSuchFieldException. The wait ends when the list holds the three banks the
		// test expects, which gives the bank picker entries to choose from.
		final Field banks = RealNameActivity.class.getDeclaredField("bankList");
		banks.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) banks.get(form)).size() == 3;
			}
		});
		tap(form, R.id.btn_bank_name);
		// The chosen bank must have id 1 in the backend data, because the upload check below
		// expects bankId "1".
		pick("招商银行");
		type(form, R.id.et_real_name, "张三");
		type(form, R.id.et_id_card, "110101199001011234");
		type(form, R.id.et_bank_num, "6225880011112222");
		// Each slot gets a different image size, so the three files differ in their bytes; the
		// check further down that the ID card and bank card parts differ relies on this.
		File idCard = photo(form, "身份证正面", 120, 80);
		File bankCard = photo(form, "银行卡正面", 130, 80);
		File person = photo(form, "手持身份证", 90, 140);
		assertEquals(View.VISIBLE, form.findViewById(R.id.img2).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.lyout2).getVisibility());

		tap(form, "提交认证");
		waitForToast("实名认证资料已提交，请耐心等待审核");
		assertTrue(form.isFinishing());
		Map<String, Object> upload = Backend.upload();
		assertEquals("张三", upload.get("realName"));
		assertEquals("110101199001011234", upload.get("idNumber"));
		assertEquals("1", upload.get("bankId"));
		assertArrayEquals(Files.readAllBytes(idCard.toPath()), (byte[]) upload.get("idCardPhoto"));
		assertArrayEquals(Files.readAllBytes(bankCard.toPath()), (byte[]) upload.get("bankCardPhoto"));
		assertArrayEquals(Files.readAllBytes(person.toPath()), (byte[]) upload.get("personPhoto"));
		assertFalse(new String((byte[]) upload.get("idCardPhoto")).equals(new String((byte[]) upload.get("bankCardPhoto"))));

		// Backend's realNameApprove stores the chosen bank and the account number as the account's
		// cash card, so the bank info and wallet screens opened here show the number typed into
		// et_bank_num.
		final BankInfoActivity card = open(BankInfoActivity.class);
		waitFor(shows(card, R.id.txt_card, "6225880011112222"));
		assertEquals("招商银行", text(card, R.id.txt_bankname));
		// The icon becomes a BitmapDrawable only after its logo has loaded. Backend's image server
		// answers any path with a generated 40 by 20 PNG, so this waits for loading, not for a
		// particular picture.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) card.findViewById(R.id.img_icon)).getDrawable() instanceof BitmapDrawable;
			}
		});
		MoneyPackageActivity wallet = open(MoneyPackageActivity.class);
		waitFor(shows(wallet, R.id.txt_card, "6225880011112222"));
		assertEquals("招商银行", text(wallet, R.id.txt_bank));
	}

	/** Stand-in for the device's media scanner, which a camera intent with a file:// output asks. */
	private static void mediaScanner() {
		ContentProvider scanner = new ContentProvider() {
			// Any method name gets the same answer: arg is taken as a file path and returned as a
			// file Uri under EXTRA_STREAM, and extras are ignored. The other provider operations
			// do nothing and return null or 0.
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo gives the provider its context and authority and runs onCreate. The provider
		// is then registered with Robolectric's content resolver under the same MediaStore
		// authority.
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}

	/** Takes the slot's photo: the camera writes a JPEG where the screen asked, then returns. */
	private static File photo(RealNameActivity form, String slot, int width, int height) throws Exception {
		// Sleeps until 10 ms past the next whole second, so each photo starts in a different
		// second. For example, at 250 ms into a second it sleeps 760 ms. The sleep always lies
		// between 11 and 1010 ms.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		tap(form, slot);
		pick("相机");
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes an all-black JPEG of the given size to that path, as a camera would write its
		// picture.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result carries no data Intent, so the form has to take the picture from the file it
		// named.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		return file;
	}

	@Test
	public void pendingStatusBlocksAndApprovedShowsVerified() throws Exception {
		login();
		// "20" is the status Backend itself sets after a real-name submission. With it, the screen
		// raises a dialog, and confirming the dialog finishes the screen.
		Backend.setAuthStatus("20");
		final RealNameActivity pending = open(RealNameActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的认证请求，还在处理中!", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pending.isFinishing();
			}
		});

		// With status "10", the screen shows lyout_authed and hides lyout_auth. A new activity is
		// opened because the first one is finishing.
		Backend.setAuthStatus("10");
		final RealNameActivity approved = open(RealNameActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return approved.findViewById(R.id.lyout_authed).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, approved.findViewById(R.id.lyout_auth).getVisibility());
		tap(approved, "联系客服");
		assertEquals("tel:400-000-0000", shadowOf(approved).getNextStartedActivity().getDataString());
		tap(approved, "返回首页");
		assertTrue(approved.isFinishing());
	}

	@Test
	public void videoScreenRecordsAndStops() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RealNameActivity form = open(RealNameActivity.class);
		tap(form, "录制视频");
		MediaRecorderActivity video = follow(form, MediaRecorderActivity.class);
		tap(video, "开始录制");
		// One button both starts and stops recording, and its label switches between the two words
		// on each tap.
		assertEquals("停止录制", text(video, R.id.btn_record));
		tap(video, "停止录制");
		assertEquals("开始录制", text(video, R.id.btn_record));
		assertTrue(toast().startsWith("视频已保存到"));
		assertTrue(toast().endsWith(".mp4"));
	}

	@Test
	public void feedbackReachesTheServerAndCloses() throws Exception {
		SuggestActivity suggest = fromMenu("意见反馈", SuggestActivity.class);
		tap(suggest, "提交");
		assertEquals("反馈内容不能为空!", toast());
		// The & matters here: Backend splits form bodies on & before decoding. The exact match
		// checked below therefore holds only if the app sends the content encoded or as a
		// multipart part.
		type(suggest, R.id.et_content, "希望增加对账&导出功能");
		tap(suggest, "提交");
		waitForToast("提交成功,感谢您的反馈!");
		assertTrue(suggest.isFinishing());
		// Index 0 assumes no earlier suggestion exists, which holds because the list starts empty
		// each time Backend's state is loaded.
		assertEquals("希望增加对账&导出功能", Backend.suggestions().get(0));
	}
}
