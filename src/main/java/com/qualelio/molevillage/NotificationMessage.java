package com.qualelio.molevillage;

// Data objects for local notification message queue
class NotificationMessage {
	/**
	 * Queue entry. All fields are public and can change after construction.
	 */
	public NotificationMessage(int type, int timeout, String title, String text){
		this.type = type;
		this.timeout = timeout;
		this.title = title;
		this.text = text;
	}
	public int type;
	public int timeout;
	public String title;
	public String text;
}
