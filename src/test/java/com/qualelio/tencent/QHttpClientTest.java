/*
 * Tests the Tencent HTTP helpers. QStrOperate.getQueryString must URL-encode pairs in the order
 * they were added. QHttpClient.httpPostWithFile must send every field and the picture, so that
 * add_pic accepts the post and the broadcast timeline then lists its text with the picture's byte
 * count.
 */
package com.qualelio.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class QHttpClientTest {

	@Test
	public void queryStringIsUrlEncodedInOrder() {
		QArrayList list = new QArrayList();
		list.add(new BasicNameValuePair("content", "你好 @a&b=c"));
		list.add(new BasicNameValuePair("jing", ""));
		// Space becomes +, and @, & and = are percent-encoded so they stay inside the value. An
		// empty value still gives jing= with nothing after it.
		assertEquals("content=%E4%BD%A0%E5%A5%BD+%40a%26b%3Dc&jing=", QStrOperate.getQueryString(list));
	}

	/** The stand-in's add_pic reads the fields and the picture from the multipart parts. */
	@Test
	public void postWithFileSendsEachFieldAndThePicture() throws Exception {
		// Builds a token in the same form SignIn.values produces: tencent, the hex of the UTF-8
		// name, then a suffix, here 1.
		String name = "多段";
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		String token = "tencent." + hex + ".1";
		// The openid is the upper-case hex MD5 of the name, as SignIn.values gives it for Tencent,
		// so token and openid name the same account.
		StringBuilder openid = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8))) {
			openid.append(String.format("%02X", b));
		}
		QArrayList fields = new QArrayList();
		fields.add(new BasicNameValuePair("access_token", token));
		fields.add(new BasicNameValuePair("openid", openid.toString()));
		fields.add(new BasicNameValuePair("content", "图文 & 符号=1"));
		File pic = new File("src/main/res/drawable/tm_checked.png");
		QArrayList files = new QArrayList();
		files.add(new BasicNameValuePair("pic", pic.getPath()));

		// Fields go as one encoded query string and files as name-path pairs. The answer must
		// begin with ret and errcode both 0.
		String answer = new QHttpClient().httpPostWithFile("https://open.t.qq.com/api/t/add_pic", QStrOperate.getQueryString(fields), files);
		assertTrue(answer, answer.startsWith("{\"ret\":0,\"errcode\":0"));
		try (InputStream in = new URL("https://open.t.qq.com/api/statuses/broadcast_timeline?access_token=" + token + "&openid=" + openid).openStream()) {
			String timeline = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(timeline, timeline.contains("{\"text\":\"图文 & 符号=1\",\"pic_bytes\":" + Files.size(pic.toPath()) + "}"));
		}
	}
}
