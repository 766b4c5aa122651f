package com.qualelio.molevillage;

// Data object carrying the text to set on a tagged edit field
class SetEditTextMessage {
	public SetEditTextMessage(int tag, String text){
		this.tag = tag;
		this.text = text;
	}

	public int tag;
	public String text;
}
