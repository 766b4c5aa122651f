/*
 * Builds an AlertDialog from an ActionDialogMessage and reports button presses to an
 * ActionDialogListener. It passes itself to the listener so the listener can read the message's
 * tag. newInstance sets both fields; createDialog reads the message, and the click handlers read
 * the listener.
 */
package com.qualelio.molevillage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ActionDialog {
	
	public interface ActionDialogListener {
		
	    public void onDialogPositiveClick(ActionDialog dialog);
	    public void onDialogNegativeClick(ActionDialog dialog);
	}
	
	private ActionDialogListener mListener;
	private ActionDialogMessage dialogMessage;
	
	public static ActionDialog newInstance(ActionDialogListener listener, ActionDialogMessage dialogMessage)
	{
		ActionDialog dialog = new ActionDialog();
		dialog.setListener(listener);
		dialog.setDialogMessage(dialogMessage);
		return dialog;
	}
	
	public void setListener(ActionDialogListener listener)
	{
		mListener = listener;
	}
	
	public void setDialogMessage(ActionDialogMessage msg)
	{
		dialogMessage = msg;
	}
	
	public int getDialogTag()
	{
		return dialogMessage.tag;
	}
	
	public Dialog createDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// With setCancelable(false), the back key and outside touches do not close it, so a button
		// is the user's only way out.
		builder.setTitle(dialogMessage.title)
        .setMessage(dialogMessage.message)
        .setCancelable(false)
        .setPositiveButton(dialogMessage.positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	mListener.onDialogPositiveClick(ActionDialog.this);
               
            }
        });
		
		// An empty negative label gives a one-button dialog. Putting the literal first keeps this
		// test from throwing on a null label.
		if(!"".equals(dialogMessage.negativeButton))
		{
			builder.setNegativeButton(dialogMessage.negativeButton, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	mListener.onDialogNegativeClick(ActionDialog.this);
	            	
	            }
	        });
		}
		
		return builder.create();
	}
}
