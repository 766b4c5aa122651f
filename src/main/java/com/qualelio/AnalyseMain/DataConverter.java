/*
 * Static helpers that write little-endian two-byte values and UTF-8 text into a byte array the
 * caller supplies. writeVectorToBytes combines them into a sequence of length-prefixed strings and
 * returns how many bytes it used. The singleton holds no state.
 */
package com.qualelio.AnalyseMain;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class DataConverter 
{

	private static final String TAG = "DataConverter"; 

	private static DataConverter instance = null; 
	
	private DataConverter()
	{

	}
	
	public synchronized static DataConverter getInstance()
	{  
        if(instance == null)
        {  
            instance = new DataConverter();  
        }
        return instance;  
    } 
	
	/**
	 * The low byte is written first, so 0x1234 at index 0 gives 0x34, 0x12. The method returns
	 * false, writing nothing, when fewer than two bytes remain.
	 */
	public static boolean convertCharToBytes(byte[] bytes, int index, char value)
	{
		boolean result = false;
		if( bytes != null)
		{
			final int length = bytes.length;
			if( index + 1 < length )
			{
				bytes[index+0] = (byte)(value & 0xFF);
				bytes[index+1] = (byte)((value>>8) & 0xFF); 
				result = true; 
			}
		}
		return result;
	}
	
	public static boolean writeToBytes(byte[] bytes, byte value)
	{
		if( bytes != null)
		{
			for( int i=0; i< bytes.length; i++ )
			{
				bytes[i] = value;
			}
			return true;
		}
		return false;
	}
	
	public static int writeStringToBytes(byte[] bytes, int offset, String source)
	{
		int length = 0;//返回字符串占用的字节
		byte[] textBytes;
		if( bytes == null)
		{
			length = 0;
		}
		else
		{
			try 
			{
				textBytes = source.getBytes("UTF-8");
				final int byteCount = bytes.length;
				length = textBytes.length;
				// offset+length-1 is the last index written. In a 10-byte array at offset 8, two
				// bytes fit (index 9) but three do not. An empty string returns 0.
				if( offset + length - 1 < byteCount )
				{
					for( int i=0; i < length; i++ )
					{
						bytes[offset + i] = textBytes[i];
					}
				}
				else
				{
					length = 0;//写入缓存越界，返回0.
				}
			} 
			catch (UnsupportedEncodingException e) 
			{

				Log.e(TAG,"write string to bytes error.");
				length = 0;
			}
		}
		return length;
	}
	
	public static int writeVectorToBytes(byte[] bytes, int offset, Vector<String> v)
	{
		int addIndex = offset;
		int length = 0;
		String sendTextString;//每条里数据采用utf-8编码，
		if( bytes == null)
		{
			addIndex = 0;
		}
		else
		{
			try 
			{
				for( int i=0; i < v.size(); i++ )
				{
					sendTextString = v.get(i);
					//写入数据的长度
					convertCharToBytes(bytes, addIndex, (char)sendTextString.getBytes("UTF-8").length);
					// The index advances by 2 even if the prefix did not fit, and the string's
					// advance is 0 when it did not fit.
					addIndex+=2;	
					//写入数据
					length = writeStringToBytes( bytes, addIndex, sendTextString );
					addIndex += length;
				}
				// The result is the number of bytes used past offset. For example, ["ab","c"]
				// gives 2+2+2+1 = 7.
				addIndex = addIndex - offset;
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				addIndex = 0;
			}
		}
		return addIndex;
	}
}
