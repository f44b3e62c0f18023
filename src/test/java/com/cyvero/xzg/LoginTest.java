/*
 * Runs the login screen through launch, a good login, refusals, a password reset with a sent code
 * and the agreement page. It checks the stored preferences and the toasts and screens that follow.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.cyvero.xzg.activity.home.HomeActivity;
import com.cyvero.xzg.activity.user.LoginActivity;
import com.cyvero.xzg.activity.user.PwdModifyActivity;
import com.cyvero.xzg.activity.user.RegisterProtocolActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

public class LoginTest extends AppTestBase {

	@Test
	public void startShowsLoginWithLastAccount() throws Exception {
		// commit writes at once, so the account is stored before the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LAST_LOGIN_ACCOUNT", "demo").commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cyvero.xzg");
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		assertEquals(LoginActivity.class.getName(), name);
		assertEquals("demo", text(open(LoginActivity.class, main), R.id.et_name));
	}

	@Test
	public void loginStoresTokenAndOpensHome() throws Exception {
		login();
		// The demo login stores user id 1001, a 32-character token and the account name.
		assertEquals("1001", pref("USER_ID"));
		assertEquals(32, pref("ACCESS_TOKEN").length());
		assertEquals("demo", pref("LAST_LOGIN_ACCOUNT"));
	}

	@Test
	public void blankFieldsAndWrongPasswordAreRefused() throws Exception {
		// Empty fields are refused at once, name before password. The wrong password is refused by
		// the server, so that toast is waited for, and no screen opens and no token is stored.
		LoginActivity login = open(LoginActivity.class);
		tap(login, "登录");
		assertEquals("用户名/手机号不能为空!", toast());
		type(login, R.id.et_name, "demo");
		tap(login, "登录");
		assertEquals("密码不能为空!", toast());
		type(login, R.id.et_pwd, "wrong1");
		tap(login, "登录");
		waitForToast("用户名或密码错误");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals("", pref("ACCESS_TOKEN"));
	}

	@Test
	public void forgotPasswordResetsWithTheSentCode() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		tap(login, "忘记密码");
		final PwdModifyActivity reset = follow(login, PwdModifyActivity.class);
		assertEquals("忘记密码", text(reset, R.id.txt_title));
		type(reset, R.id.et_mobile, "13800138000");
		tap(reset, R.id.btn_vcode);
		// Waits until the code is issued and the button shows its countdown label, "重新发送 (".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.code("13800138000") != null && text(reset, R.id.btn_vcode).startsWith("重新发送 (");
			}
		});
		type(reset, R.id.et_pwd, "654321");
		// The wrong code can never equal the issued one: 111111 if the code is 000000, else
		// 000000.
		type(reset, R.id.et_vcode, "000000".equals(Backend.code("13800138000")) ? "111111" : "000000");
		tap(reset, "确定");
		waitForToast("验证码错误");
		type(reset, R.id.et_vcode, Backend.code("13800138000"));
		tap(reset, "确定");
		waitForToast("密码修改成功！");
		assertTrue(reset.isFinishing());

		// The new password 654321 must then log in and reach home.
		LoginActivity again = open(LoginActivity.class);
		type(again, R.id.et_name, "demo");
		type(again, R.id.et_pwd, "654321");
		tap(again, "登录");
		waitForStarted(again, HomeActivity.class);
	}

	@Test
	public void registerOpensTheAgreement() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		tap(login, "注册");
		RegisterProtocolActivity page = follow(login, RegisterProtocolActivity.class);
		assertEquals("注册协议", text(page, R.id.txt_title));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://h5.example/Pages/RegisterProtocol.aspx", shadowOf(web).getLastLoadedUrl());
		tap(page, "返回");
		assertTrue(page.isFinishing());
	}
}
