/*
 * Holds one method, getUrl, which always returns an empty string.
 */
package com.qualelio.url;

public class Oauth {
	public String getUrl(){
		return "";
	}
}
