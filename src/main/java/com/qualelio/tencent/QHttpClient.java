/*
 * Builds a multipart/form-data body entirely in memory, POSTs it and returns the response as UTF-8
 * text. httpPostWithFile splits an already url-encoded query string into decoded text parts, then
 * adds one file part per entry and the closing delimiter. Only then does it open the connection
 * and send the bytes. part writes one section in the shared layout: delimiter, headers, blank
 * line, data, CRLF.
 */
package com.qualelio.tencent;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;

public class QHttpClient {

	/**
	 * multipart POST:queryString的每个字段一个文本段,files的每项(字段名,文件路径)一个文件段
	 * @return 响应内容
	 */
	public String httpPostWithFile(String url, String queryString, List<NameValuePair> files) throws Exception {
		// nanoTime makes the boundary differ from call to call; it only has to stay absent from
		// the part contents.
		String boundary = "----qweibo" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String pair : queryString.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs that have no '=' or an empty name, such as "flag" or "=x". A pair
			// like "a=" still sends a as empty text.
			if (eq > 0) {
				part(body, boundary, URLDecoder.decode(pair.substring(0, eq), "UTF-8"), null,
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes("UTF-8"));
			}
		}
		for (NameValuePair file : files) {
			// Each pair's value is a file path. The whole file is read into memory, and a missing
			// file throws before any connection opens.
			File f = new File(file.getValue());
			part(body, boundary, file.getName(), f.getName(), Files.readAllBytes(f.toPath()));
		}
		// The boundary followed by "--" marks the end of the body.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s per read; a timeout reaches the caller as an exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		// getInputStream throws for error statuses, so only a successful response body is
		// returned.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream resp = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			resp.write(buffer, 0, n);
		}
		in.close();
		return resp.toString("UTF-8");
	}

	private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName, byte[] data) throws Exception {
		// The name header is always written. The filename and an octet-stream Content-Type are
		// added only for file parts, and the blank line separates the headers from the data.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		// CRLF ends the data before the next delimiter or the closing one.
		body.write("\r\n".getBytes("UTF-8"));
	}
}
