/*
 * One queued statistics record: device and user strings plus the event's key/value strings, with
 * an isRealtime flag that DataManager reads to pick a queue. getLength gives the size estimate
 * that DataManager sums against its memory limit.
 */
package com.qualelio.AnalyseMain;

import java.util.Vector;

/* 
 * 
 * 数据存放区
 * 
 * */
class AttachData
{	
	String udid;
	String user_id;

	String device_type;
	String carrier_name;
	String firmware_version;
	String language;
	String region;
	String OS_name;
	String resolution_name;
	public byte isRealtime = 0;
	public byte isUsedOver = 0;
	public int  ip = 0;
	
	byte jailbroken = 0;
	char type = 0;
	int timestamp = 0;

	/**
	 * Holds alternating key and value entries, as filled by DataManager.writeTempAttachData.
	 */
	Vector<String> stringVec = new Vector<String>();
	Vector<String> eventNameVec = new Vector<String>();//@TODO:没用
	
	public int getLength()
	{
		// All nine string fields must be non-null, or a NullPointerException is thrown.
		int length = 0;
		//附加信息内容转换成二进制数据时包含的所有字节数		
        length += udid.getBytes().length;
        length += user_id.getBytes().length;
        length += device_type.getBytes().length;
        length += carrier_name.getBytes().length;
        length += firmware_version.getBytes().length;
        length += language.getBytes().length;
        length += region.getBytes().length;
        length += OS_name.getBytes().length;
        length += resolution_name.getBytes().length;
		
		for ( int index = 0; index < stringVec.size(); index++ )
		{
			// Each pair string counts two bytes per char, so "abc" adds 6. The fixed fields
			// instead count their bytes in the default charset.
			length += stringVec.get(index).length() * 2;
		}
		length += 0x0d;//9+4
		return length;
	}
}
