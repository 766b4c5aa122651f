/*
 * Carries showActionDialog's arguments to the handler thread for ActionDialog. The tag goes back
 * to native code with the pressed button, and an empty negativeButton gives one button.
 */
package com.qualelio.molevillage;

class ActionDialogMessage {
	public int tag;
    public String title;
    public String message;
    public String positiveButton;
    public String negativeButton;
    
    public ActionDialogMessage(int tag, String title, String message,
    		String positiveButton, String negativeButton)
    {
    	this.tag = tag;
   		this.title = title;
   		this.message = message;
   		this.positiveButton = positiveButton;
   		this.negativeButton = negativeButton;
    }
};
