/*
 * Groups strings by field name into twelve lists created up front. It sums their UTF-8 sizes and
 * counts, and computes where each list starts in a string table whose first three slots are taken.
 * clear empties the lists but keeps the keys.
 */
package com.qualelio.AnalyseMain;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * 用来管理所有的char
 * 
 * */
class CharArrayInfo
{
	/**
	 * The other methods rely on these twelve keys being present; getVecStartIndex would throw if
	 * one were missing.
	 */
	Map<String,Vector<String>> mapInfoMap = new HashMap<String,Vector<String>>();
	
	CharArrayInfo()
	{
		mapInfoMap.put("udid", new Vector<String>());
		mapInfoMap.put("user_id", new Vector<String>());
		mapInfoMap.put("device_type", new Vector<String>());
		mapInfoMap.put("carrier_name", new Vector<String>());
		mapInfoMap.put("firmware_version", new Vector<String>());
		mapInfoMap.put("language", new Vector<String>());
		mapInfoMap.put("region", new Vector<String>());
		mapInfoMap.put("OS_name", new Vector<String>());
		mapInfoMap.put("resolution_name", new Vector<String>());
		mapInfoMap.put("event_name", new Vector<String>());
		mapInfoMap.put("user_log_key", new Vector<String>());
		mapInfoMap.put("user_log_value", new Vector<String>());
	}
	
	/**
	 * Returns where each of the 12 lists starts in the string table, in the order
	 * getNetStreamBytes writes them: the first at 3 (after game, version, channel), each next one
	 * after all strings of the one before.
	 */
	Vector<MyInteger> getVecStartIndex()
	{
		Vector<MyInteger> startIndexVec = new Vector<MyInteger>();
		int curIndex = 3;
		
		// Only the first value, 3, survives; the loop below overwrites the later entries.
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		startIndexVec.add(new MyInteger(curIndex++));
		
		String[] keys = {"udid", "user_id", "device_type", "carrier_name", "firmware_version", "language",
				"region", "OS_name", "resolution_name", "event_name", "user_log_key"};
		// Each start is the previous start plus the previous list's size. For example, with 2
		// udids and 1 user_id the starts run 3, 5, 6 and so on. The size of user_log_value is
		// never needed because no list follows it.
		for(int i = 1; i < startIndexVec.size(); i++)
		{
			startIndexVec.get(i).setValue(startIndexVec.get(i - 1).intValue() + mapInfoMap.get(keys[i - 1]).size());
		}
		return startIndexVec;
	}
	
	long getUTF8StringSumLength()
	{
		long length = 0;
		Vector<String>vec;
		// HashMap iteration order does not affect the total, since only a sum is taken.
		for(Object o: mapInfoMap.keySet())
		{
			vec = mapInfoMap.get(o);
			
			for(int index = 0; index<vec.size(); index++)
			{
				length += getUTF8StringLength(vec.get(index));
			}	
		}
		
		return length;
	}

	static long getUTF8StringLength(String name)
	{
		long length = 0;
		try {
			byte[] bytes = name.getBytes("UTF-8");
			length = bytes.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this branch does not run in
			// practice.
			length = -1;
		}
		return length;
	}
	/**
	 * This is the two-byte length prefix that DataConverter.writeVectorToBytes writes before each
	 * string.
	 */
	static int  getFixedSize()
	{
		//每条string占用的长度用2 bytes表示
		return 2;
	}
	int getStringSize()
	{
		int size = 0;
		for(Object o: mapInfoMap.keySet())
		{
			size+=mapInfoMap.get(o).size();
		}
		return size;
	}
	void clear()
	{
		for(Object o: mapInfoMap.keySet())
		{
			mapInfoMap.get(o).clear();
		}
	}
}
