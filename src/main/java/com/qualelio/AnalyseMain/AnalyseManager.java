/*
 * Entry point for event logging. The constructor keeps the activity and publishes itself as the
 * static instance. startSession creates and starts a StatisticsThread and logs SessionStart.
 * logEvent turns each event into a record for DataManager while holding a one-permit semaphore,
 * then resumes the thread. endSession logs SessionPause before it releases the network listener
 * and stops the thread. Events logged before startSession, or while the thread is not running, are
 * dropped without notice.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class AnalyseManager 
{
	private static final String TAG = "AnalyseManager";
	/**
	 * This is a process-wide flag shared by all managers, read and written only through setTest
	 * and getTest.
	 */
	private static boolean mTest = false;
	
	/**
	 * Each constructor call overwrites this, so it points to the most recently created manager.
	 * startSession, endSession and DataManager.writeTempAttachData all go through it.
	 */
	static public AnalyseManager instance = null;
	/**
	 * The single permit serialises logEvent callers, because they share map_parameters.
	 */
	public final Semaphore mSemp = new Semaphore(1);
	StatisticsThread mAnalyseThread = null;
	DataManager mDataMgr = new DataManager();
	Activity activity = null;
	/**
	 * This scratch map is reused by every logEvent call. It is filled and then cleared while mSemp
	 * is held, so one event's pairs never mix with another's.
	 */
	HashMap<String, String> map_parameters = new HashMap<String,String>();
	public AnalyseManager(Activity act)
	{
		if(act!=null)
		{
			Log.i(TAG, "init");
		}
		activity = act;
		instance = this;
	}
	
	static public void setTest(boolean bTest)
	{
		mTest  = bTest;
	}
	
	static public boolean getTest()
	{
		return mTest;
	}
	
	public void setUserId( String id)
	{
		MsgInfo.setUserId(id);
	}
	
	/**
	 * Every call replaces mAnalyseThread with a fresh StatisticsThread. The listener, thread
	 * start, user id and SessionStart steps run only when that new thread reports it is not
	 * running.
	 */
	public void startSession(String game_name, String game_version, String channel_name, String id)
	{
		//激活启动线程
	    mAnalyseThread =  new StatisticsThread();
		
		if(mAnalyseThread!=null)
		{
			mAnalyseThread.mThread = new Thread(mAnalyseThread,
						"Statistics Thread");
		}
		
		NetPackageManager.setBasicInfo(game_name, game_version, channel_name);
		if(mAnalyseThread != null && mAnalyseThread.isRunning() == false)
		{
			Http.ListenNetState(activity);	
			mAnalyseThread.start();
			
			// The user id is set before SessionStart is logged, so that first record carries it
			// instead of the placeholder that DataManager uses for a null id.
			MsgInfo.setUserId(id);
			instance.logEvent("SessionStart",true, new HashMap<String,String>()); 
		}
	}
	
	/**
	 * SessionPause is logged before the thread is stopped, because logEvent discards events
	 * whenever mAnalyseThread.isRunning() is false.
	 */
	public void endSession()
	{
		instance.logEvent("SessionPause",true, new HashMap<String,String>());
		if(mAnalyseThread != null)
		{
			Http.release(activity);
			mAnalyseThread.stop();
		}
		
	}
	
	/**
	 * Session start and pause keep their names, and any other name gets a suffix: for example
	 * "level_up" is stored as "level_up__count". The final name is also put into the caller's own
	 * map under "event_name".
	 */
	public void logEvent(String event_name, boolean is_runtime, Map<String,String> parameters)
	{

		//检测线程是否为null
		if(instance == null || mAnalyseThread == null || mSemp == null || "".equals(event_name))
		{
			return;
		}
		else if( mAnalyseThread.isRunning() == false)
		{
			return;
		}

		try
		{
			// A null map is replaced by an empty one so that the put calls below work, and the
			// record still gets its event_name pair.
			if(parameters == null)
			{
				parameters = new HashMap<String,String>();
			}
			mSemp.acquire();
			// The shared map is emptied and the permit returned however the record ends, so a
			// failed event neither blocks later ones nor leaves its parameters behind.
			try
			{
				if("SessionStart".equals(event_name) || "SessionPause".equals(event_name))
				{
					MsgInfo.setEventName(event_name);
					parameters.put("event_name", event_name);
					//(1)将事件名和数据交给线程处理
					map_parameters.putAll(parameters);
					//(1)将事件名和数据存放到缓存，等待发送
					mDataMgr.writeTempAttachData(map_parameters,is_runtime);
				}
				else
				{
					String event_nameTemp = event_name + "__count";
					MsgInfo.setEventName(event_nameTemp);
					parameters.put("event_name", event_nameTemp);
					map_parameters.putAll(parameters);
					//(2)将事件名和数据存放到缓存，等待发送
					mDataMgr.writeTempAttachData(map_parameters,is_runtime);
				}
			}
			finally
			{
				//(3)->resume
				map_parameters.clear();
				mSemp.release();
			}
			
			// This runs only when the record was handed over without an exception. Any failure,
			// including an interrupted acquire, jumps to the log line below and skips the resume.
			mAnalyseThread.resume();
		}		
		catch(Exception e)
		{
			Log.e(TAG, "log event match error.");
		}
	}

	/**
	 * Does nothing without an activity. Resumes the thread only when the check leaves
	 * Http.isNetConnected true and a session has started it.
	 */
	public void checkIsNetValidate()
	{
		if(activity != null)
		{
			//如果网络通畅恢复数据通信
			Http.checkNetWorkEnable(activity);
			if(Http.isNetConnected == true && mAnalyseThread != null)
			{
				mAnalyseThread.resume();
			}
		}
	}
}
