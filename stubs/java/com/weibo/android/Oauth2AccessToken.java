/* Stand-in for the Weibo Android SDK's OAuth 2.0 access token (com.weibo.android.Oauth2AccessToken). */
package com.weibo.android;

public class Oauth2AccessToken {
	private String token;
	private String uid;
	private String plat;
	private long expiresTime;

	/** expiresIn in seconds from now; "0" (or no number) leaves the token without an expiry time. */
	public Oauth2AccessToken(String token, String expiresIn, String uid) {
		this.token = token;
		this.uid = uid;
		try {
			long seconds = Long.parseLong(expiresIn);
			if (seconds != 0) {
				expiresTime = System.currentTimeMillis() + seconds * 1000;
			}
		} catch (NumberFormatException e) {
		}
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	/** Valid while a token is set and its expiry time lies ahead. */
	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
