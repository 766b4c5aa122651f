/*
 * Holds one stored notification: its type key, a 64-bit time, a title and text.
 */
package com.qualelio.molevillage;

public class NotificationItem {
	public int type;
	public long time;
	public String title;
	public String text;
	
	public NotificationItem(int type, long time, String title, String text){
		this.type = type;
		this.time = time;
		this.title = title;
		this.text = text;
	}
}
