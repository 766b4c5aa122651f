/*
 * Turns queued AttachData records into one binary upload package and its byte stream.
 * getValidDataPackage clears the shared static mDataPackage and adds records until its running
 * length estimate passes packageMaxSize. Each record's strings are deduplicated into per-field
 * string lists, and the record gains one session entry and one message entry that refer to those
 * strings by index. getNetStreamBytes then writes a little-endian buffer of exactly the estimated
 * length: a 32-byte header, the basic-info strings, the string lists, the session entries and the
 * message entries, and finally an MD5 digest into header bytes 16 to 31. setBasicInfo must be
 * called before packaging.
 */
package com.qualelio.AnalyseMain;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Vector;

class NetPackageManager {

	private static final String TAG = "NetPackageManger"; //debug TAG

	/**
	 * Created during static initialization; its constructor runs init(), which measures network
	 * speed and sets the first size budget.
	 */
	public static NetPackageManager instance = new NetPackageManager();
 
	/**
	 * Written first in the stream, so sessions refer to them as strings 0, 1 and 2; an empty
	 * string stops getValidDataPackage, but null is not covered by that test.
	 */
	private static String mGameName;
	private static String mGameVersion;
	private static String mChannelName;
	
	private static byte mAge          = 0;
	private static byte mGender       = 0;
	private static byte mJailbroken   = 0;
	
	//提供给外部的设置方法
	public static void setBasicInfo(String gameName,String gameVersion,String channelName)
	{
		mGameName    = gameName;
		mGameVersion = gameVersion;
		mChannelName = channelName;
	}
	
	// No initializer: instance above is built first, and its init() has already set the budget.
	private static long                       packageMaxSize;
	/**
	 * One instance is reused for every build and is both filled by getValidDataPackage and read by
	 * getNetStreamBytes, so a new build discards the previous build's lists.
	 */
	private static DataPackage                mDataPackage    = new DataPackage();
		
	private NetPackageManager()
	{
		init();
	}
	
	private static void clear()
	{
		mDataPackage.mCharArrayInfo.clear();
		mDataPackage.mSendArrayInfo.clear();
		mDataPackage.mSessionArrayInfo.clear();
	}
	
	/**
	 * The budget is the measured speed times 1024, so a speed of 4 gives 4096 bytes;
	 * StatisticsThread replaces it with 1024 before each of its builds.
	 */
	static void init()
	{ 
		int speed = NetWorkInfo.getCurNetSpeed("10.1.1.163") ;
		setPackMaxSize(speed * 1024);
	}
	
	static void setPackMaxSize(long size)
	{
		packageMaxSize = size;
	}
	
	/**
	 * Writes in little-endian order only when all four bytes fit (index + 3 < length); otherwise
	 * it writes nothing and returns false. For 0x12345678 the bytes are 78 56 34 12.
	 */
	private static boolean convertIntToBytes(byte[] inbyte,int index,int in)
	{
		boolean ret = false;
		if(null == inbyte)
			return ret;
		
		int len=inbyte.length;
		if( index  +3 < len){
			inbyte[index+0]=(byte)(in & 0xff);
			inbyte[index+1]=(byte)((in>>8)&0xff);
			inbyte[index+2]=(byte)((in>>16)&0xff);
			inbyte[index+3]=(byte)((in>>24)&0xff);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Two bytes, low byte first, written only when both fit; 300 (0x012C) becomes 2C 01.
	 */
	private static boolean convertCharToBytes(byte[] inbyte,int index,char in)
	{
		boolean ret = false;
		if(null == inbyte)
			return ret;

		int len=inbyte.length;
		if( index  +1 < len){
			inbyte[index+0]=(byte)(in & 0xff);
			inbyte[index+1]=(byte)((in>>8)&0xff);
			ret = true;
		}
		return ret;
	}
	
	private static boolean writeToBytes(byte[] inbyte,byte in)
	{
		if(null != inbyte)
		{
			for(int i = 0 ; i < inbyte.length; ++i)
			{
				inbyte[i] = in; 
			}
			return true;
		}
		return false;
	}

	/**
	 * Copies the string's UTF-8 bytes without a length prefix and returns how many it wrote, so
	 * the caller can advance its cursor. It returns 0 and writes nothing when the array is null or
	 * the bytes would run past its end; an empty string also returns 0.
	 */
	private static int writeStringToBytes(byte[] inbyte,int index,String str)
	{
		if(null == inbyte)
		{
			return 0;
		} 
		try {
			byte[] byteString = str.getBytes("UTF-8"); 
			
			int len=inbyte.length;
			int size = byteString.length; 
			if( index  +  size - 1 < len){
				for(int i = 0 ; i < size ;++i)
				{
					inbyte[index+i] = byteString[i];
				}
				
				return size;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Writes each string as a 2-byte length followed by its UTF-8 bytes and returns the total
	 * advance. For {"ab", "c"} it writes 02 00 61 62 01 00 63 and returns 7; a null list throws at
	 * vec.size().
	 */
	private static int writeVectorToBytes(byte[] inbyte,int index,Vector<String> vec)
	{
		int riseLen = 0;
		if(null == inbyte)
		{
			return riseLen;
		}
		else
		{ 
			try {
				for(int i = 0 ; i < vec.size();++i)
				{
					String str = vec.get(i); 
					byte[] byteString = str.getBytes("UTF-8");

					convertCharToBytes(inbyte, index, (char) byteString.length);
					index = index + 2;
					
					int writeLen = writeStringToBytes(inbyte, index, str);
					index = index + writeLen; 
					// The 2 counts the length prefix, which is added even when the string did not
					// fit and writeLen is 0.
					riseLen = riseLen + writeLen + 2;  
				}
				
				return riseLen;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
	
	/**
	 * Returns null when the package is null, its pkg_len is not positive, or any step throws.
	 * Header values and the buffer size come from the argument, while strings, sessions and
	 * messages come from mDataPackage.
	 */
	static byte[] getNetStreamBytes(DataPackage dataPackage)
	{
		byte[] netBytes = null;
		
		try{
			if(null == dataPackage
					|| dataPackage.mDataHeader.pkg_len <= 0)
			{  
				return netBytes;
			}
			else
			{ 
				netBytes = new byte[dataPackage.mDataHeader.pkg_len];
				writeToBytes(netBytes , (byte)0);
				
				//setcontent 填充buffer
				int curRiseBuffbleLen = 0;
				// Header layout: pkg_len, proto_version, seq_no and Ip at offsets 0, 4, 8 and 12,
				// then 16 zero bytes at 16 to 31 that receive the digest at the end.
				convertIntToBytes(netBytes,curRiseBuffbleLen, dataPackage.mDataHeader.pkg_len);
				curRiseBuffbleLen += 4;
				
				//protocal version
				convertIntToBytes(netBytes,curRiseBuffbleLen, dataPackage.mDataHeader.proto_version);
				curRiseBuffbleLen += 4;
				
				//pack seq no
				convertIntToBytes(netBytes,curRiseBuffbleLen, (int) dataPackage.mDataHeader.seq_no);
				curRiseBuffbleLen += 4;
				
				//ip
				convertIntToBytes(netBytes,curRiseBuffbleLen, dataPackage.mDataHeader.Ip); 
				curRiseBuffbleLen += 4;
				//16字节留空，等待MD5计算
				curRiseBuffbleLen += 16;
				
				//name string array
				//字段个数
				convertCharToBytes(netBytes , curRiseBuffbleLen , (char) 	(dataPackage.mCharArrayInfo.getStringSize() + 3) );
				curRiseBuffbleLen += 2;
				
				//游戏名长度
				convertCharToBytes(netBytes, curRiseBuffbleLen, (char) mGameName.getBytes("UTF-8").length );
				curRiseBuffbleLen += 2; 
				curRiseBuffbleLen += writeStringToBytes(netBytes , curRiseBuffbleLen , mGameName);
				
				//版本号长度
				convertCharToBytes(netBytes, curRiseBuffbleLen, (char) mGameVersion.getBytes("UTF-8").length );
				curRiseBuffbleLen += 2;
				curRiseBuffbleLen += writeStringToBytes(netBytes , curRiseBuffbleLen , mGameVersion);
				
				//渠道号长度
				convertCharToBytes(netBytes, curRiseBuffbleLen, (char) mChannelName.getBytes("UTF-8").length );
				curRiseBuffbleLen += 2;
				curRiseBuffbleLen += writeStringToBytes(netBytes , curRiseBuffbleLen , mChannelName);
			
				// The lists are written in a fixed order, and the vecStringStartIndex lookups
				// below pick each list by its position, so this order and those positions must
				// change together.
				Vector<String> vec = null;
				
				//udid
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("udid");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec);

				//user id
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("user_id");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 
				
				//device type
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("device_type");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//carrier name
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("carrier_name");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//firmware version
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("firmware_version");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//language
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("language");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//region
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("region");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//OS name
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("OS_name");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec); 

				//resolution name
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("resolution_name");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec);  

				//message name
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("event_name");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec);   

				//parameter key string
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_key");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec);    

				//parameter value  string
				vec = mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_value");
				curRiseBuffbleLen += writeVectorToBytes(netBytes, curRiseBuffbleLen, vec);  
 
				//---------------------------------------------------------------------------//
				//session array 
				convertCharToBytes(netBytes, curRiseBuffbleLen, (char) mDataPackage.mSendArrayInfo.sendInfoVec.size() );
				curRiseBuffbleLen += 2;
				
				// Each start index turns a list-relative string index into a position in the whole
				// written string sequence: a udid_index of 1 with a udid start of 3 is written as
				// 4.
				Vector<MyInteger> vecStringStartIndex = mDataPackage.mCharArrayInfo.getVecStartIndex();//获取vec中各队列的起始下标
				
				for(int i = 0 ;i < mDataPackage.mSessionArrayInfo.sessionInfoVec.size();++i)
				{
					SessionInfo info = mDataPackage.mSessionArrayInfo.sessionInfoVec.get(i);
					
					convertCharToBytes(netBytes, curRiseBuffbleLen, info.session_id_index ); 
					curRiseBuffbleLen += 2; 
					
					int iCurStringIndex = -1;
					iCurStringIndex = vecStringStartIndex.get(0).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.udid_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;
					
					iCurStringIndex = vecStringStartIndex.get(1).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.user_id_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;

					iCurStringIndex = vecStringStartIndex.get(2).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.device_type_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;

					iCurStringIndex = vecStringStartIndex.get(3).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.carrier_name_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;
					// game name
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char) 0  );  
					curRiseBuffbleLen += 2;
					//game version
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char) 1 );  
					curRiseBuffbleLen += 2;
					//channel name
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char) 2 );   
					curRiseBuffbleLen += 2;

					iCurStringIndex = vecStringStartIndex.get(4).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.firmware_version_index + iCurStringIndex ));   
					curRiseBuffbleLen += 2;
					
					netBytes[curRiseBuffbleLen++] = mAge;
					netBytes[curRiseBuffbleLen++] = mGender;

					iCurStringIndex = vecStringStartIndex.get(5).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.language_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;

					iCurStringIndex = vecStringStartIndex.get(6).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.region_index + iCurStringIndex ));  
					curRiseBuffbleLen += 2;
					
					netBytes[curRiseBuffbleLen++] = mJailbroken;

					iCurStringIndex = vecStringStartIndex.get(7).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)( info.OS_name_index + iCurStringIndex)  );  
					curRiseBuffbleLen += 2;
					
					iCurStringIndex = vecStringStartIndex.get(8).intValue();
					convertCharToBytes(netBytes, curRiseBuffbleLen, (char)(info.resolution_name_index + iCurStringIndex )  );  
					curRiseBuffbleLen += 2;
					
				}
				
				//----------------------------------------------------------------------------//
				//填充发送的内容 
				for(int i = 0 ; i < mDataPackage.mSendArrayInfo.sendInfoVec.size();++i)
				{
					SendInfo info = mDataPackage.mSendArrayInfo.sendInfoVec.get(i);
					
					// The timestamp set when the entry was built is replaced here by the current
					// time in seconds.
					info.timestamp = (int) (System.currentTimeMillis() / 1000);
					
					convertIntToBytes(netBytes, curRiseBuffbleLen, info.msg_len);
					curRiseBuffbleLen += 4;
					
					convertCharToBytes(netBytes, curRiseBuffbleLen, info.session_index); 
					curRiseBuffbleLen += 2;

					convertCharToBytes(netBytes, curRiseBuffbleLen, info.type); 
					curRiseBuffbleLen += 2;
					
					convertIntToBytes(netBytes, curRiseBuffbleLen, info.timestamp);
					curRiseBuffbleLen += 4; 

					//类型名在字节流中的偏移
					convertIntToBytes(netBytes, curRiseBuffbleLen, info.msg_name_index + vecStringStartIndex.get(11).intValue());
					curRiseBuffbleLen += 2;  
					
					//parameter 的个数
					convertIntToBytes(netBytes, curRiseBuffbleLen, info.param_count);
					curRiseBuffbleLen += 2;
					
					//add key & value
					for(int index_param = 0 ; index_param < info.param_count  ;++index_param)
					{ 
						int key_index = info.param_name_indexVec.get(index_param).intValue() + vecStringStartIndex.get(9).intValue() ;
						// The value's position in user_log_value plus that list's start.
						int value_index = info.param_name_valueVec.get(index_param).intValue() + vecStringStartIndex.get(11).intValue();
						
						if(value_index !=  info.msg_name_index + vecStringStartIndex.get(11).intValue())
						{ 
							convertCharToBytes(netBytes, curRiseBuffbleLen, (char) key_index ); 
							curRiseBuffbleLen += 2;
							
							convertCharToBytes(netBytes, curRiseBuffbleLen, (char) value_index );
							curRiseBuffbleLen += 2;
						}
					}
					
					convertIntToBytes(netBytes, curRiseBuffbleLen, -1);
					curRiseBuffbleLen+=2;
				} 
				
				//-----------------------------------------------------------------------------------//
				//remove head
				byte[] newBuff = new byte[dataPackage.mDataHeader.pkg_len - 22 ];
				for(int i = 0 ; i < netBytes.length - 32 ;++i)
				{
					newBuff[i] = netBytes[i + 32];
				}
				
				//add secondary key
				String key = "SECRET_KEY";
				byte[] byteKey = key.getBytes("UTF-8");
				for(int i = 0 ; i < byteKey.length  ; ++i )
				{ 
					newBuff[netBytes.length - 32 + i] = byteKey[i];
				}
				 
				// md5 returns null if MessageDigest fails; reading digest.length then throws, and
				// the catch below yields a null stream.
				byte[] digest = md5(newBuff);
				for(int i = 0 ; i < digest.length ; ++i )
				{ 
					netBytes[16 + i] = digest[i];
				}
				
				return netBytes;
			} 
		}
		catch(Exception ex)
		{
			 Log.e(TAG, "make pack data error.");
			 netBytes = null;
		}
		return netBytes;  
	} 
	
	/**
	 * Looks up strName in vecString by equals and reports its position through outIndex, returning
	 * 0 because nothing new is written. Otherwise it appends the string, reports the new last
	 * position (adding "bc" to ["a"] gives 1), and returns 2 plus
	 * CharArrayInfo.getUTF8StringLength.
	 */
	private static long checkIfHasString(String strName,Vector<String> vecString,MyInteger outIndex)
	{
		for(int i = 0 ; i < vecString.size() ; ++ i)
		{
			if(strName.equals(vecString.get(i)))
			{   
				if(strName == "event_name")
				{
					MsgInfo.setEventNameIndex(i);
				}
				
				outIndex.setValue(i); 
				return 0;
			}
		} 
		
		if(strName == "event_name")
		{
			MsgInfo.setEventNameIndex(vecString.size()); 
		}
		 
		outIndex.setValue(vecString.size());
		vecString.add(strName);
		return 2 + CharArrayInfo.getUTF8StringLength(strName);
	}
	
	//send info & session array    分别加在 name array的后面
	private static int addOneSession(AttachData data ,char curSessionIndex)
	{
		int curRiseBuffbleLen = 0;
		
		if(null == data)
		{
			return curRiseBuffbleLen;
		}
		
		//Session Array
		SessionInfo sessionInfoItem = new SessionInfo(); 
		sessionInfoItem.session_id_index = curSessionIndex;
		
		
		long value = 0;
		MyInteger posInString = new MyInteger(0);//字符串的下标
		
		value = checkIfHasString(data.udid,mDataPackage.mCharArrayInfo.mapInfoMap.get("udid"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.udid_index = (char)posInString.intValue();

		value = checkIfHasString(data.user_id,mDataPackage.mCharArrayInfo.mapInfoMap.get("user_id"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.user_id_index = (char)posInString.intValue();
		
		value = checkIfHasString(data.device_type,mDataPackage.mCharArrayInfo.mapInfoMap.get("device_type"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.device_type_index = (char)posInString.intValue();

		value = checkIfHasString(data.carrier_name,mDataPackage.mCharArrayInfo.mapInfoMap.get("carrier_name"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.carrier_name_index = (char)posInString.intValue();

		value = checkIfHasString(data.firmware_version,mDataPackage.mCharArrayInfo.mapInfoMap.get("firmware_version"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.firmware_version_index = (char)posInString.intValue();

		value = checkIfHasString(data.language,mDataPackage.mCharArrayInfo.mapInfoMap.get("language"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.language_index = (char)posInString.intValue();

		value = checkIfHasString(data.region,mDataPackage.mCharArrayInfo.mapInfoMap.get("region"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.region_index = (char)posInString.intValue();

		value = checkIfHasString(data.OS_name,mDataPackage.mCharArrayInfo.mapInfoMap.get("OS_name"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.OS_name_index = (char)posInString.intValue();

		value = checkIfHasString(data.resolution_name,mDataPackage.mCharArrayInfo.mapInfoMap.get("resolution_name"),posInString);
		curRiseBuffbleLen += value;
		sessionInfoItem.resolution_name_index = (char)posInString.intValue();

		curRiseBuffbleLen += SessionInfo.getUnitRiseSize(); 
		mDataPackage.mSessionArrayInfo.sessionInfoVec.add(sessionInfoItem);
		
		return curRiseBuffbleLen;
	}
	
	/**
	 * stringVec holds alternating keys and values, and its size is halved, so a trailing unpaired
	 * key is ignored (5 elements give 2 pairs). The value of an event_name key becomes the message
	 * name, and when several pairs have that key the last one wins.
	 */
	private static int addLogMessage(AttachData data , int session_index)
	{
		int curRiseBuffbleLen = 0;
		
		if(null == data)
		{
			return curRiseBuffbleLen;
		} 
		 
		//一条session信息生成一条消息 发送内容	
		//类型名在字节流中的偏移  后续填进去
		//参数的个数
		//参数名偏移
		//参数值偏移 
		//type 都是0
		SendInfo msgInfo = new SendInfo();
		msgInfo.msg_name_index = 0;
		msgInfo.param_count    = data.stringVec.size()/2;
		msgInfo.session_index  = (char)session_index;
		msgInfo.timestamp      = 0;
		msgInfo.type           = 0;
		 
		msgInfo.param_name_indexVec = new Vector<MyInteger>();
		msgInfo.param_name_valueVec = new Vector<MyInteger>();
		
		long value = 0;
		for(int i = 0 ; i < data.stringVec.size()/2 ;++i)
		{
			MyInteger nameIndex = new MyInteger(0);
			MyInteger valueIndex = new MyInteger(0);

			value =	checkIfHasString(data.stringVec.get(i*2),mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_key"),nameIndex);
			curRiseBuffbleLen = (int) (curRiseBuffbleLen + value);
			msgInfo.param_name_indexVec.add(nameIndex);
			
			value = checkIfHasString(data.stringVec.get(i*2 + 1),mDataPackage.mCharArrayInfo.mapInfoMap.get("user_log_value"),valueIndex);
			curRiseBuffbleLen =  (int) (curRiseBuffbleLen + value);
			msgInfo.param_name_valueVec.add(valueIndex);
			if("event_name".equals(data.stringVec.get(i*2)))
			{
				msgInfo.msg_name_index = (char) valueIndex.intValue();
			}
		} 
		
		// The entry size is 16 plus 2 bytes per stored index, so 2 pairs give 16 + 4 * 2 = 24.
		// msg_len holds the same figure, which leaves out the bytes of new strings counted above.
		curRiseBuffbleLen = curRiseBuffbleLen + msgInfo.getRiseNFixedSize();
		msgInfo.msg_len = msgInfo.getRiseNFixedSize();
		mDataPackage.mSendArrayInfo.sendInfoVec.add(msgInfo);
		
		return curRiseBuffbleLen;
	}

	 
	/**
	 * Returns null when a basic-info string is empty or an exception is thrown. Non-runtime
	 * records are added only if the runtime queue ran out within budget. The budget is checked
	 * after each record is added, so the crossing record stays in. For example, with a budget of
	 * 1024 and a length of 1100 after the third runtime record, the out counters become 3 and 0,
	 * the leading entries of each queue that were used.
	 */
	static DataPackage getValidDataPackage(Vector<AttachData> runTimeVec , Vector<AttachData> notRunTimeVec,MyInteger out_RtimeEleUseNum,MyInteger out_NRtimeEleUseNum)
	{
		if(  "".equals(mGameName) || "".equals(mGameVersion) || "".equals(mChannelName)  )
		{
			return null;
		}
		
		try
		{
			clear();
			
			// 此处获取数据包与网络流数据同样长度 内部加入字符串的去重 添加进vec  ,先处理名字vec ,再处理使用了这些名字的

			//先将基础信息处理完，剩余的空间, 实时处理和非实时都充分利用，
			
			long curPkgLen = DataPackage.getFixedSize();
			curPkgLen += 2 + mGameName.getBytes("UTF-8").length;
			curPkgLen += 2 + mGameVersion.getBytes("UTF-8").length;
			curPkgLen += 2 + mChannelName.getBytes("UTF-8").length;
			
			char curSessionIndex = 0;
			int insertCount = 0;
			int Idex = 0;
			boolean bPackListOver = false;
			for (Idex = 0; Idex < runTimeVec.size(); ++Idex) 
			{
				AttachData data = runTimeVec.get(Idex); //获取数据队列
				
				//AttachData Session Array
				//sessionInfo  name array  sendinfo  sessionInfo
				curPkgLen += addOneSession(data, curSessionIndex);
				curPkgLen += addLogMessage( data, curSessionIndex);

				curSessionIndex++;
				insertCount++;
				
				if (curPkgLen > packageMaxSize) 
				{
					bPackListOver = true;
					break;
				}
			}
			out_RtimeEleUseNum.setValue(insertCount);
			
			insertCount = 0;// 此处为计算单个包的长度，使用独立的计算量
			Idex = 0;
			//沿用上一个循环已经获得的数据偏移，继续使用未关联添加的数据
			if (bPackListOver == false)  //如果实时的没用完 遍历非实时数据 
			{
				for (; Idex < notRunTimeVec.size(); ++Idex) // 非实时消息
				{ 
					AttachData data = notRunTimeVec.get(Idex);
					curPkgLen +=  addOneSession(data, curSessionIndex);
					curPkgLen +=  addLogMessage( data, curSessionIndex);
										
					curSessionIndex++;
					insertCount++;
					
					if (curPkgLen > packageMaxSize)
					{
						break;
					}
				}
			}
			
			out_NRtimeEleUseNum.setValue(insertCount);
			
			//fillin dataHeader
			mDataPackage.mDataHeader.pkg_len   = (int)curPkgLen;
			mDataPackage.mDataHeader.pkg_hash = 0;
			mDataPackage.mDataHeader.proto_version = 0;
			mDataPackage.mDataHeader.Ip = 0;
			mDataPackage.mDataHeader.seq_no = (int) (System.currentTimeMillis() / 1000);

			return mDataPackage;
		} 
		catch (Exception ex) 
		{
			Log.e(TAG,ex.getMessage());
			return null; // 计算错误，数据包无效
		}  
	} 

	public static byte[] md5(byte[] data) {
		byte[] byteDigest = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(data);
			byteDigest = mdTemp.digest();
		} catch (Exception e) {
			Log.e(TAG,"md5 error.");
		}
		return byteDigest;
	}
	
}
