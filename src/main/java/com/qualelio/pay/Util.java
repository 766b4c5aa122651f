/*
 * A single helper that performs a blocking HTTP GET and gathers the whole response body in memory
 * before decoding it.
 */
package com.qualelio.pay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Util {
	/**
	 * GETs url and returns the body as UTF-8 text; a failed connection or an error status throws
	 * IOException.
	 */
	public static String executeHttpGet(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only HTTPS connections get the custom hostname verifier; plain HTTP connections go out
		// as opened.
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
		}
		try {
			// getInputStream throws IOException for an error status, so only a successful body
			// reaches the loop.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on both success and exception, releasing the connection either way.
			conn.disconnect();
		}
	}
}
