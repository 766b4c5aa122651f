/*
 * Runs a background loop that, while running, builds a package from the data manager's runtime and
 * non-runtime queues, serializes it, posts it over HTTP and removes the entries it used. When
 * offline, when the queues are sent out, or after an exception, it sets the waiting flag and parks
 * in wait() on its next pass until resume() or stop() notifies it. mThread must be assigned before
 * start(), which starts it directly.
 */
package com.qualelio.AnalyseMain;

import java.net.HttpURLConnection;

	class StatisticsThread implements Runnable{

		private boolean mIsRunning = false;
		private boolean mIsWaiting = false;
		
		public Thread mThread = null;

		public void start()
		{ 
			mIsRunning = true;
			mThread.start();
		}

		/**
		 * Only sets the flag; the loop parks when it next reaches the check at the top.
		 */
		public void suspend()
		{ 
			if(!mIsWaiting)
			{
				synchronized (this) 
				{
					mIsWaiting = true;
				}
			}
		}

		public void resume() 
		{ 
			if(mIsWaiting)
			{  
				synchronized (this) 
				{
					mIsWaiting = false;
					notifyAll();
				} 
			}
		}

		/**
		 * Also wakes a thread parked in wait(), so it ends instead of waiting for a resume() that
		 * a stopped session never sends.
		 */
		public void stop()				// 结束该线程
		{ 
			if(mIsRunning)
			{  
				synchronized (this)
				{
					mIsRunning = false;
					notifyAll();
				}
			}
		} 

		public boolean isRunning()
		{
			return mIsRunning;
		}
		
		@Override
		public void run()
		{ 
			while(mIsRunning)
			{
				try
				{
					synchronized (this) 
					{  	
						if(!mIsRunning)
						{
							return;
						}
						
						if(mIsWaiting)
							wait();
					} 

					if(!Http.isNetConnected)
					{ 
						suspend();
						continue;
					} 
					
					if(AnalyseManager.instance.mDataMgr.isDataSendOver())
					{ 
						suspend();
						continue;
					}
					
					// Each round uses a 1024-byte budget, which replaces the speed-based value set
					// by init().
					NetPackageManager.setPackMaxSize(1024);
					
					MyInteger out_RtimeEleUseNum = new MyInteger(0);
					MyInteger out_NRtimeEleUseNum = new MyInteger(0);
					DataPackage dataPackage = NetPackageManager.getValidDataPackage(AnalyseManager.instance.mDataMgr.mRunTimeDataVec, AnalyseManager.instance.mDataMgr.mNoRunTimeDataVec, out_RtimeEleUseNum, out_NRtimeEleUseNum);
					byte[] netByte;
					netByte = NetPackageManager.getNetStreamBytes(dataPackage); 

					//send message to server
					Http.setSucCode(HttpURLConnection.HTTP_OK);
					
					String url ;
					
					if(AnalyseManager.getTest())
					{
						url = AnalyseConstants.TEST_URL;
					}
					else
					{
						url = "http://stats.example/t/";
					}
					
					// After a successful send the packed leading entries are dropped, bringing
					// both counters to 0.
					if( Http.sendMessageToServer(netByte,url) == true)
					{
						//erase data from vec
						while(out_RtimeEleUseNum.intValue() > 0)
						{
							AnalyseManager.instance.mDataMgr.mRunTimeDataVec.remove(0);
							out_RtimeEleUseNum.deleteValue(1);
						}
						
						while(out_NRtimeEleUseNum.intValue() > 0)
						{
							AnalyseManager.instance.mDataMgr.mNoRunTimeDataVec.remove(0);
							out_NRtimeEleUseNum.deleteValue(1);
						}
					}
					 
					// These loops do nothing after a successful send; otherwise they drop the same
					// leading entries, so a round consumes its packed entries whichever way the
					// send returns.
					while (out_RtimeEleUseNum.intValue() > 0) 
					{
						AnalyseManager.instance.mDataMgr.mRunTimeDataVec.remove(0);
						out_RtimeEleUseNum.deleteValue(1);
					}

					while (out_NRtimeEleUseNum.intValue() > 0)
					{
						AnalyseManager.instance.mDataMgr.mNoRunTimeDataVec.remove(0);
						out_NRtimeEleUseNum.deleteValue(1);
					}  
				}catch(Exception ex)
				{   
					// A failed round parks the loop until the next resume instead of retrying at once.
					ex.printStackTrace();
					suspend();
				}

			} 
		}
	}
