/*
 * Holds the current event name, its numeric ID and the user ID as static fields behind static
 * setters and getters, so one shared set of values serves the whole process.
 */
package com.qualelio.AnalyseMain;

public class MsgInfo {
	//用户信息管理类
	 private static MsgInfo instance = null; //单例模式
	 private static String msgName = null; //事件名称
	 private static int eventNameIndex = 0; // 事件名称ID
	 private static String user_id = null; // 用户userID
	 
	 private MsgInfo(){}
	 
	 /**
	  * The singleton carries no state of its own, since every field and accessor is static.
	  */
	 public static synchronized MsgInfo getInstance(){
		 if(instance == null){
			 instance = new MsgInfo();
		 }
		 return instance;
	 }
	 	 
	 
	 public static void setEventName(String eventName) {
		 //设置事件名称
		 MsgInfo.msgName = eventName;
	 }
	 
	 public static String getEventName() {
		 //获取事件名称
		 return MsgInfo.msgName;
	 }
	 
	 public static void setEventNameIndex(int nameIndex) {
		 //设置事件名称ID
		 MsgInfo.eventNameIndex = nameIndex;
	 }
	 
	 public static int getEventNameIndex() {
		 //获取事件名称ID
		 return MsgInfo.eventNameIndex;
	 }
	 
	 public static void setUserId(String strId) {
		 //设置用户userID
		 MsgInfo.user_id = strId;
	 }
	 
	 public static String getUserId() {
		 //获取用户userID
		 return MsgInfo.user_id;
	 }
}
