/*
 * Groups the four parts of one packed network message; each part starts empty when the package is
 * created.
 */
package com.qualelio.AnalyseMain;

/*
 * 
 * 一个网络数据包: 包头, 字符串表, 会话队列, 消息队列
 * 
 * */
class DataPackage
{
	DataHeader mDataHeader = new DataHeader();
	CharArrayInfo mCharArrayInfo = new CharArrayInfo();
	SendArrayInfo mSendArrayInfo = new SendArrayInfo();
	SessionArrayInfo mSessionArrayInfo = new SessionArrayInfo();

	/**
	 * Bytes that getNetStreamBytes writes and no other count covers: the 32-byte header, the
	 * 2-byte string count and the 2-byte session count.
	 */
	static long getFixedSize()
	{
		return DataHeader.getFixedSize() + 2 + 2;
	}
}
