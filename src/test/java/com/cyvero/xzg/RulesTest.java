/*
 * Checks rules that need no screen flow: how BaseActivity judges an answer and which toast it
 * shows, the StringUtils checks, and the progress count of the multipart upload body.
 */
package com.cyvero.xzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.HttpUtils;
import com.cyvero.xzg.common.utils.StringUtils;
import com.cyvero.xzg.common.utils.upload.CustomMultiPartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestBase {

	/**
	 * Builds a successful answer with a code and a parsed json, the two keys the response checks
	 * read.
	 */
	private static HashMap<String, Object> answer(String json) throws Exception {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("code", HttpUtils.SUCCESS);
		result.put("json", new JSONObject(json));
		return result;
	}

	@Test
	public void networkErrorAndFailedAnswersToast() throws Exception {
		// No server answers on port 9 of localhost, so the upload post returns NETWORK_ERROR.
		Bundle down = HttpUtils.sendUploadPost("http://localhost:9/none", null, null, RuntimeEnvironment.getApplication());
		assertEquals(HttpUtils.NETWORK_ERROR, down.getInt("code"));
		HashMap<String, Object> lost = new HashMap<String, Object>();
		lost.put("code", HttpUtils.NETWORK_ERROR);

		// isSuccessResponse shows the network toast for a lost answer or a missing isSuccess, and
		// errorReason when isSuccess is false; upper-case TRUE passes. isSuccessResponse2 reads
		// msgcode instead: "0" fails with msg as its toast, and "1" passes.
		BaseActivity screen = open(BaseActivity.class);
		assertFalse(screen.isSuccessResponse(lost));
		waitForToast("网络连接失败,请稍后重试!");
		assertFalse(screen.isSuccessResponse(answer("{\"isSuccess\":\"false\",\"errorReason\":\"请先登录\"}")));
		waitForToast("请先登录");
		assertFalse(screen.isSuccessResponse(answer("{\"returnValue\":{}}")));
		waitForToast("网络连接失败,请稍后重试!");
		assertTrue(screen.isSuccessResponse(answer("{\"isSuccess\":\"TRUE\"}")));

		assertFalse(screen.isSuccessResponse2(answer("{\"msgcode\":\"0\",\"msg\":\"未找到该卡所属银行\"}")));
		waitForToast("未找到该卡所属银行");
		assertFalse(screen.isSuccessResponse2(lost));
		assertTrue(screen.isSuccessResponse2(answer("{\"msgcode\":\"1\"}")));
	}

	@Test
	public void stringChecks() {
		assertTrue(StringUtils.isBlank(" \t"));
		assertFalse(StringUtils.isBlank(" a"));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
		// A mobile number takes 11 digits starting with 1. Passwords pass from 6 to 16 characters
		// without spaces, so 5 characters, a space or 17 characters fail.
		assertTrue(StringUtils.isMobile("13800138000"));
		assertFalse(StringUtils.isMobile("23800138000"));
		assertFalse(StringUtils.isMobile("1380013800"));
		assertTrue(StringUtils.isCorrectPwd("abc123"));
		assertFalse(StringUtils.isCorrectPwd("abc12"));
		assertFalse(StringUtils.isCorrectPwd("abc 123"));
		assertFalse(StringUtils.isCorrectPwd("12345678901234567"));
		// A decimal falls back to the default, and so does 13800138000, which is above the int
		// maximum 2147483647.
		assertEquals(12, StringUtils.toInt("12", 0));
		assertEquals(7, StringUtils.toInt("1.2", 7));
		assertEquals(5, StringUtils.toInt("13800138000", 5));
		// Digits are grouped in threes on both sides of the point.
		assertEquals("1,234,567.123,4", StringUtils.formatWithSplit("1234567.1234"));
		assertEquals("a张b", StringUtils.replace("a三b三", "三", "张").substring(0, 3));
		// Each of these characters counts as two: 张三 counts 4, within 4, and 张三李 counts 6, over 5.
		assertTrue(StringUtils.validateLength("张三", 4));
		assertFalse(StringUtils.validateLength("张三李", 5));
	}

	@Test
	public void uploadBodyReportsEveryByteWritten() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[100000]);
		// The listener keeps the last total it hears, which must equal both the bytes written and
		// the content length.
		final long[] heard = new long[1];
		CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
			public void transferred(long num) {
				heard[0] = num;
			}
		});
		entity.addPart("idCardPhoto", new FileBody(photo));
		entity.addPart("realName", new StringBody("张三", Charset.forName("utf-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(out.size(), heard[0]);
		assertEquals(entity.getContentLength(), heard[0]);
	}
}
