/*
 * Immutable record of one failed login step: the four values are set only in the constructor and
 * read through getters. toString joins them with single spaces, so a null method, url or message
 * prints as null.
 */
package com.qualelio.outInterface;

/**
 * 登录失败说明:方法,错误url,错误码,错误信息
 */
public class LoginFailObject {
	private String method;
	private String url;
	private int erroCode;
	private String erroMessage;

	public LoginFailObject(String method, String url, int erroCode, String erroMessage) {
		this.method = method;
		this.url = url;
		this.erroCode = erroCode;
		this.erroMessage = erroMessage;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public int getErroCode() {
		return erroCode;
	}

	public String getErroMessage() {
		return erroMessage;
	}

	@Override
	public String toString() {
		return method + " " + url + " " + erroCode + " " + erroMessage;
	}
}
