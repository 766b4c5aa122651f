/*
 * Carries createEditText's arguments from the static entry point to the handler thread, where
 * AndroidControl hands the whole object to a new EditTextWrapper.
 */
package com.qualelio.molevillage;

class EditTextMessage {
	/**
	 * Integer.toString turns it into the editTextMap key, so every later call for this field must
	 * pass the same int.
	 */
	public int tag;
	public int x;
	public int y;
	public int width;
	public int height;
	public int fontSize;
	public int maxLength;
	public String hint;
	public String text;
	public int inputMode;
	public int inputFlag;
	public int returnType;
	public boolean isTransparentBackground;
	public String hintColorId;
	public String textColorId;
	
	public EditTextMessage(int tag, int x, int y, int width, int height,
			int fontSize, int maxLength, String hint, String text,
			int inputMode, int inputFlag, int returnType, boolean isTransparentBackground,
			String hintColorId, String textColorId)
	{
		this.tag = tag;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fontSize = fontSize;
		this.maxLength = maxLength;
		this.hint = hint;
		this.text = text;
		this.inputMode = inputMode;
		this.inputFlag = inputFlag;
		this.returnType = returnType;
		this.isTransparentBackground = isTransparentBackground;
		this.hintColorId = hintColorId;
		this.textColorId = textColorId;
	}
}
