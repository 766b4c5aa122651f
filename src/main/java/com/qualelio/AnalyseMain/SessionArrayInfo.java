/*
 * Session queue: SessionInfo entries kept in a Vector; clear empties it so the queue can be
 * reused.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

/*
 * 
 * 会话队列
 * 
 * */
class SessionArrayInfo
{
	Vector<SessionInfo> sessionInfoVec = new Vector<SessionInfo>();

	void clear()
	{
		sessionInfoVec.clear();
	}
}
