/*
 * Stand-in for the Weibo Android SDK's request runner (com.weibo.sdk.android.net.AsyncWeiboRunner):
 * sends the request over HTTP on a background thread and calls the listener there. A "pic"
 * parameter names a file sent as a multipart part; an HTTP error status calls onError with the body.
 */
package com.weibo.sdk.android.net;

import com.weibo.android.WeiboException;
import com.weibo.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class AsyncWeiboRunner {

	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(send(url, params, httpMethod));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	static String send(String url, WeiboParameters params, String httpMethod) throws IOException, WeiboException {
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + params.encode()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (post) {
			conn.setDoOutput(true);
			String pic = params.values.get("pic");
			byte[] body;
			if (pic == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				body = params.encode().getBytes(StandardCharsets.UTF_8);
			} else {
				String boundary = "----weibo" + System.nanoTime();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (Map.Entry<String, String> e : params.values.entrySet()) {
					boolean file = e.getKey().equals("pic");
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
							+ (file ? "; filename=\"" + Paths.get(pic).getFileName() + "\"\r\nContent-Type: application/octet-stream" : "")
							+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(file ? Files.readAllBytes(Paths.get(pic)) : e.getValue().getBytes(StandardCharsets.UTF_8));
					out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				body = out.toByteArray();
			}
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		String text = buf.toString("UTF-8");
		if (code >= 400) {
			throw new WeiboException(text);
		}
		return text;
	}
}
