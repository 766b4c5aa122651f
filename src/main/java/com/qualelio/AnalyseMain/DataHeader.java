package com.qualelio.AnalyseMain;

/*
 * 
 * 包头信息,包含32字节,
 * 全部采用4 bytes 存放
 * 默认全部是小端存放数据
 * 
 * */
class DataHeader
{
	int pkg_len = 0;
	int proto_version = 0;
	long seq_no = 0;
	int Ip	= 0;
	long pkg_hash = 0;
	
	/**
	 * Eight 4-byte slots, 8 × 4 = 32 bytes.
	 */
	static int getFixedSize()
	{
		//sizeof(int)*8;
		return 32;
	}
}
