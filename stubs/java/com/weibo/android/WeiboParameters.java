/* Stand-in for the Weibo Android SDK's request parameters (com.weibo.android.WeiboParameters). */
package com.weibo.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	/** In the order added; AsyncWeiboRunner sends them. */
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	/** url-encoded k=v&... of every parameter. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
