/*
 * Runs AndroidControl's UI work on this handler's thread. Each static entry point in
 * AndroidControl posts a Message whose what is one of the codes below. handleMessage switches on
 * that code, casts msg.obj to the payload type for it and calls the matching AndroidControl
 * instance method. The handler keeps the AndroidControl that created it, so work goes to the most
 * recently built instance.
 */
package com.qualelio.molevillage;

import android.os.Handler;
import android.os.Message;

class ACHandler extends Handler{
	
	/**
	 * Assigned only by the constructor; every case forwards to it.
	 */
	private AndroidControl ac;
	
	/**
	 * Codes 2, 3 and 5 carry the edit text tag as a decimal string, and 6, 7, 10, 11, 13 and 15
	 * ignore msg.obj. The other codes carry the object that their case casts to.
	 */
	public static final int HANDLER_CREATE_EDITTEXT = 1;
	public static final int HANDLER_REMOVE_EDITTEXT = 2;
	public static final int HANDLER_CLEAR_EDITTEXT = 3;
	public static final int HANDLER_SHOW_EDITTEXT = 4;
	public static final int HANDLER_HIDE_EDITTEXT = 5;
	public static final int HANDLER_SHOW_PROGRESSBAR = 6;
	public static final int HANDLER_HIDE_PROGRESSBAR = 7;
	public static final int HANDLER_SET_NOTIFICATION = 8;
	public static final int HANDLER_SHOW_ACTION_DIALOG = 9;
	public static final int HANDLER_HIDE_ALL_EDITTEXT = 10;
	public static final int HANDLER_TAKE_SCREENSHOT = 11;
	public static final int HANDLER_OPEN_BROWSER = 12;
	public static final int HANDLER_CLOSE_APP = 13;
	public static final int HANDLER_SET_EDITTEXT = 14;
	public static final int HANDLER_SAVE_OPENGL_PIXEL = 15;
	public static final int HANDLER_SHOW_TOAST = 16;
	public static final int HANDLER_SHOW_HELP_VIEW = 17;
	
	public ACHandler(AndroidControl ac)
	{
		this.ac = ac;
	}
	 
	@Override
	public void handleMessage(Message msg)
	{
		// A what value with no case is ignored. A payload of the wrong type for its code throws
		// ClassCastException on this thread.
		switch (msg.what)
		{
		case ACHandler.HANDLER_CREATE_EDITTEXT:
			ac.createEditText((EditTextMessage)msg.obj);
			break;
		case ACHandler.HANDLER_REMOVE_EDITTEXT:
			ac.removeEditText((String)msg.obj);
			break;
		case ACHandler.HANDLER_CLEAR_EDITTEXT:
			ac.clearEditText((String)msg.obj);
			break;
		case ACHandler.HANDLER_SHOW_EDITTEXT:
			ac.showEditText((ShowEditTextMessage)msg.obj);
			break;
		case ACHandler.HANDLER_HIDE_EDITTEXT:
			ac.hideEditText((String)msg.obj);
			break;
		case ACHandler.HANDLER_SHOW_PROGRESSBAR:
			ac.showProgressDialog();
			break;
		case ACHandler.HANDLER_HIDE_PROGRESSBAR:
			ac.hideProgressDialog();
			break;
		case ACHandler.HANDLER_SET_NOTIFICATION:
			ac.onSetNotification((NotificationMessage)msg.obj);
			break;
		case ACHandler.HANDLER_SHOW_ACTION_DIALOG:
			ac.showActionDialog((ActionDialogMessage)msg.obj);
			break;
		case ACHandler.HANDLER_HIDE_ALL_EDITTEXT:
			ac.onHideAllEditText();
			break;
		case ACHandler.HANDLER_TAKE_SCREENSHOT:
			ac.onTakeScreenshot();
			break;
		case ACHandler.HANDLER_OPEN_BROWSER:
			ac.onOpenBrowser((String)msg.obj);
			break;
		case ACHandler.HANDLER_CLOSE_APP:
			ac.onCloseApp();
			break;
		case ACHandler.HANDLER_SET_EDITTEXT:
			ac.onSetEditText((SetEditTextMessage)msg.obj);
			break;
		case ACHandler.HANDLER_SAVE_OPENGL_PIXEL:
			ac.onSaveOpenglPixelToFile();
			break;
		case ACHandler.HANDLER_SHOW_TOAST:
			ac.onShowToast((String)msg.obj);
			break;
		case ACHandler.HANDLER_SHOW_HELP_VIEW:
			ac.onShowHelpView((String)msg.obj);
			break;
		}
	}

}
