/*
 * Holds records in a realtime and a non-realtime in-memory queue, with FileOperator as the
 * overflow store. writeTempAttachData builds an AttachData from DeviceInfo, MsgInfo and the event
 * pairs. writeAttachData then places the record according to isMemoryUseUp. isDataSendOver reports
 * true once both queues are empty.
 */
package com.qualelio.AnalyseMain;

import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

class DataManager
{
	private static final String TAG = "DataManager";

	/**
	 * The limit is 51200 bytes, compared against the summed AttachData.getLength values of both
	 * queues.
	 */
	private final long mMaxInnerBufferByteSize = 1024*50;
	//数据存放区
	Vector<AttachData> mRunTimeDataVec = new Vector<AttachData>();	
	Vector<AttachData> mNoRunTimeDataVec = new Vector<AttachData>();
	Vector<AttachData> mTempDataVec = new Vector<AttachData>();
	FileOperator mFileOperator = new FileOperator();
	DataManager()
	{

	}
	
	/**
	 * The realtime lengths are summed first, then the non-realtime ones. The method returns true
	 * as soon as the running total passes 51200; a total of exactly 51200 still counts as not
	 * full.
	 */
	boolean isMemoryUseUp()
	{
		boolean result = true;
		long dataLength = 0;
		int iterIndex = 0;
		
		for( ;iterIndex < mRunTimeDataVec.size(); iterIndex++)
		{
			AttachData attachData = mRunTimeDataVec.get(iterIndex);
			
			dataLength += attachData.getLength();
			if( dataLength > mMaxInnerBufferByteSize )
			{
				return result;
			}
		}
		
		for( iterIndex = 0; iterIndex < mNoRunTimeDataVec.size(); iterIndex++)
		{
			AttachData attachData = mNoRunTimeDataVec.get(iterIndex);
			
			dataLength += attachData.getLength();
			if( dataLength > mMaxInnerBufferByteSize )
			{
				return result;
			}
		}
		return false;
	}
	
	private boolean writeDataToFile(AttachData attachData)
	{
		return mFileOperator.writeDataToFile(attachData);
	}
	
	public boolean isDataSendOver()
	{	
		return ( mRunTimeDataVec.size()==0 && mNoRunTimeDataVec.size()==0)? true:false;
	}
	
	/**
	 * Builds a record from device info plus the key/value pairs and queues it through
	 * writeAttachData (memory limit, then file). Refuses when there is no activity. Needs
	 * AnalyseManager.instance set.
	 */
	public boolean writeTempAttachData(HashMap<String, String>map_parameters, boolean is_runtime )
	{	
		boolean iSuccess = false;
		if( mTempDataVec.size()>100 )
		{
			Log.e(TAG, "temp size too is ran out");
		}
		else
		{
			AttachData tempAttachData = new AttachData();
			if(AnalyseManager.instance.activity!=null)
			{
				tempAttachData.isRealtime =  is_runtime? (byte)1 : (byte)0;
				tempAttachData.isUsedOver = 0;
				tempAttachData.ip = 0;
				
				String sUserId = MsgInfo.getUserId();
				// When the user id is null, a fixed placeholder fills both udid and user_id.
				if(sUserId == null )
				{
					sUserId = "66666";
				}
				tempAttachData.udid = sUserId;//@TODO:需要将用户ID写入
				tempAttachData.user_id = sUserId;
				tempAttachData.device_type = DeviceInfo.getPhoneType(AnalyseManager.instance.activity);
				System.out.println("The phone type:" + tempAttachData.device_type) ;
				String carrier_name = "undefined";
				// The carrier field gets the active network's type name only while Http reports a
				// connection; otherwise it stays "undefined".
				if(Http.isNetConnected == true)
				{
					carrier_name = DeviceInfo.GetCurrentNetworkMode( AnalyseManager.instance.activity).netWorkTypeString;
				}
				
				tempAttachData.carrier_name = carrier_name;
				tempAttachData.firmware_version = android.os.Build.MODEL ;
				tempAttachData.language = DeviceInfo.getDeviceLanguage( AnalyseManager.instance.activity );
				tempAttachData.region = DeviceInfo.getDeviceRegion( AnalyseManager.instance.activity );
				tempAttachData.jailbroken = 0;//没用
				tempAttachData.OS_name =  DeviceInfo.getOSProperty("os.name");
				tempAttachData.resolution_name = DeviceInfo.getDeviceDisplayMetrics(AnalyseManager.instance.activity);
				
				// Build.TYPE is "user" on release builds. Other values, such as "eng" or
				// "userdebug", mark the record as test.
				if( "user".equals(android.os.Build.TYPE) )
				{
					tempAttachData.type = 1;//正式
					
				}else{
					tempAttachData.type = 0;//测试
				}
				tempAttachData.timestamp = 1356684310;//@TODO:写入时间戳，待定
			
				// Each pair is appended as key then value, so stringVec always has an even size.
				// The pair order follows HashMap iteration.
				for(Object key: map_parameters.keySet())
				{
					String sInfo = (String)key;
					String sInfoValue = map_parameters.get(key);
		
					tempAttachData.stringVec.add(sInfo);
					tempAttachData.stringVec.add(sInfoValue);
				}
				
			
				//加入缓存
				if( is_runtime == true )
				{
					//加入缓存变量
					writeAttachData(tempAttachData);
				}
				else
				{
					// Both branches make the same call; writeAttachData chooses the queue from
					// isRealtime, which is set above.
					writeAttachData(tempAttachData);
				}
				// The method reports true once writeAttachData has been called. That method's
				// result, and any file write result, are not checked.
				iSuccess = true;
			}
		}
		return iSuccess;
	}

	
	public boolean writeAttachData(AttachData attachData)
	{
		boolean bSuccess = true;
		if( attachData==null )
		{
			bSuccess = false;
		}
		else
		{
			// When memory is full, a realtime record displaces the newest non-realtime record to
			// file and takes its place in memory. If there is no non-realtime record, the realtime
			// record itself goes to file.
			if( attachData.isRealtime == 1)
			{
				if( this.isMemoryUseUp() == true )
				{
					if( mNoRunTimeDataVec.size()>0 )
					{
						AttachData noRunTimeAttachData = mNoRunTimeDataVec.get(mNoRunTimeDataVec.size()-1);
						mNoRunTimeDataVec.remove(mNoRunTimeDataVec.size()-1);
						this.writeDataToFile(noRunTimeAttachData);
						
						mRunTimeDataVec.add(attachData);
					}else
					{
						this.writeDataToFile(attachData);
					}
				}
				else
				{
					mRunTimeDataVec.add(attachData);
				}
			}
			else
			{
				// A non-realtime record never displaces anything: when memory is full it goes
				// straight to file.
				if( this.isMemoryUseUp() == true )
				{
					this.writeDataToFile(attachData);
				}
				else
				{
					mNoRunTimeDataVec.add(attachData);
				}
			}
		}
		// The result is false only for a null record; the outcome of any file write is ignored.
		return bSuccess;
	}
}
