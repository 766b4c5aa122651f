/*
 * Sends a blocking HTTP GET and returns the body as text, or a sentinel string when the request
 * fails.
 */
package com.qualelio.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * GET请求:返回响应内容,超时返回 "timeout",其它失败返回 "exp"
 */
public class CommonHttpGet {
	private static final int TIMEOUT = 5000;

	public String sendGet(String url, String params) {
		try {
			// The query is always joined with a question mark, so empty params still leave a
			// trailing one.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params).openConnection();
			// Connecting and each read wait at most five seconds; going over either limit lands in
			// the timeout branch.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "timeout";
		} catch (Exception e) {
			return "exp";
		}
	}
}
