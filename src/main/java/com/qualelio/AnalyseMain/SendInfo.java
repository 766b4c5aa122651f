/*
 * Holds one message entry: addLogMessage fills it with indexes into the shared string lists, and
 * getNetStreamBytes writes it to the stream.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

class SendInfo { 
	int  msg_len;                    // 后续数据长度（当前条消息的长度）
	char session_index;               // 会话索引
	char type;                        // 事件类型（默认为 0x0000）
	int timestamp;                      // 事件发生时间
	char msg_name_index;               // 类型名在字节流中的偏移
	int param_count;                    // 参数数量
	Vector<MyInteger> param_name_indexVec;     //  参数偏移数组
 
	/**
	 * Value indexes, kept parallel to param_name_indexVec, so the same position holds one
	 * key-value pair.
	 */
	Vector<MyInteger> param_name_valueVec;
	
	SendInfo()
	{ 
		msg_len                   = 0;
		session_index             = 0;
		type                      = 0 ;
		timestamp                 = (int) (System.currentTimeMillis() / 1000);
		msg_name_index            = 0 ;
		param_count               = 0;
		
		param_name_indexVec       = new Vector<MyInteger>();
	
		param_name_valueVec = new Vector<MyInteger>();
	}
	
	//在pkg结构中的固定大小
	static int getRisePartFixedSize()
	{
		return 16;
	}
	
	//参数队列和值队列的变长部分大小
	int getRiseNFixedSize()
	{
		int size = getRisePartFixedSize();
		size += (param_name_indexVec.size() + param_name_valueVec.size()) * 2;  
		return  size;
	}
}
