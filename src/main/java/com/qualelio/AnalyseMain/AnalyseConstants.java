/*
 * Shared static constants for the statistics code: the record buffer limit, an initial index value
 * and two server addresses.
 */
package com.qualelio.AnalyseMain;

public class AnalyseConstants {

	
	/**
	 * 缓存的最大数据条数
	 */
	public static final int MAX_MSG_COUNT = 5;
	/**
	 * 记录当前最后一条数据索引
	 */
	public static final int MAX_INDEX = -1;
	
	/**
	 * 数据统计服务器地址
	 */
	public static final String SERVER_URL = "http://wlstat.example/t/";
	
	/**
	 * 测试地址
	 */
	public static final String TEST_URL = "http://10.1.1.163/wlstat/index.php";
}
