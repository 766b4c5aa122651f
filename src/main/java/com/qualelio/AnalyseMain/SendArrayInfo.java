/*
 * Message queue: SendInfo entries kept in a Vector; clear empties it so the queue can be reused.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

/*
 * 
 * 消息队列
 * 
 * */
class SendArrayInfo
{
	Vector<SendInfo> sendInfoVec = new Vector<SendInfo>();

	void clear()
	{
		sendInfoVec.clear();
	}
}
