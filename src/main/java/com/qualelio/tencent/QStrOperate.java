/*
 * Turns a parameter list into a url-encoded query string, the reverse of the split and decode in
 * QHttpClient.httpPostWithFile.
 */
package com.qualelio.tencent;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QStrOperate {

	/** url编码的 k=v&... */
	public static String getQueryString(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : list) {
				// '&' goes only between pairs, so an empty list yields an empty string.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as empty text: (a, null) becomes "a=". URLEncoder turns
				// spaces into '+'.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
