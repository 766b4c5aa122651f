package com.qualelio.outInterface;

/**
 * 微博分享和关注游戏官方微博监听器
 */
public interface WeiboRedirectListener {
	
	/**
	 * 成功
	 ***/
	public void onComplete();
	
	/**
	 * 失败
	 ***/
	public void onErro();
	
	/**
	 * 点击本页面之外的区域，页面关闭
	 ***/
	public void onDismiss();
}
