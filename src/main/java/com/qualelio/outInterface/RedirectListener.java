package com.qualelio.outInterface;

/**
 * An instance is passed to the LoginModule constructor and kept there statically.
 */
public interface RedirectListener {
	/**
	 * 回调成功
	 * @param nick 返回的是用户昵称
	 * @param uid 返回的是用户id
	 */
	public void onComplete(String nick, String uid); 
	
	/**
	 * 回调失败
	 * @param lfo 返回默认错误说明,包括方法,错误url,错误码,错误信息.
	 */
	public void onErro(LoginFailObject lfo);
	
	/**
	 * 超时
	 * @param lfo 返回默认错误说明,包括方法,错误url,错误码,错误信息.
	 */
	public void onConnectTimeout(LoginFailObject lfo);
}
