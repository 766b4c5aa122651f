package com.qualelio.outInterface;

/**
 * An instance is passed to the LoginModule constructor and kept there statically.
 */
public interface RedirectListener {
	/**
	 * 回调成功
	 * @param userid 返回的是用户id
	 * @param session 返回的是登录session
	 */
	public void onComplete(String userid, String session); 
	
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
