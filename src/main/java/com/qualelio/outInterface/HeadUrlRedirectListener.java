package com.qualelio.outInterface;

/**
 * 用户头像地址回调
 */
public interface HeadUrlRedirectListener {
	/**
	 * @param url 头像地址
	 */
	public void onComplete(String url);

	/**
	 * 没有头像地址
	 */
	public void onErro();
}
