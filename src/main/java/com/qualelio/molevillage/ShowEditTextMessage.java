/*
 * The constructor stores its three arguments unchanged, and callers read and write the public
 * fields directly, with no checks.
 */
package com.qualelio.molevillage;

// Data object carrying a tagged edit field to show, whether it takes focus, and its text
class ShowEditTextMessage {
	public ShowEditTextMessage(int tag, boolean needFocus, String text){
		this.tag = tag;
		this.needFocus = needFocus;
		this.text = text;
	}

	public int tag;
	public boolean needFocus;
	public String text;
}
