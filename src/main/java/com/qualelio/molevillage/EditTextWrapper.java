/*
 * Wraps one native text field for the engine: createEditText builds and places it from an
 * EditTextMessage, and the other methods then show, hide, fill, read or remove that same field.
 * Every method besides createEditText uses the stored field, so createEditText must run first.
 * Input mode, flag and return key numbers are mapped to Android input types and IME actions.
 */
package com.qualelio.molevillage;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One engine edit field: an EditText placed on the layout at the engine's pixel position and size.
 * Its IME action goes back to the listener with the field's tag.
 */
public class EditTextWrapper {

	public interface EditTextActionListener {
		public void onEditorAction(int tag);
	}

	private Context context;
	private RelativeLayout layout;
	private EditTextMessage msg;
	private EditTextActionListener listener;
	private EditText editText;

	public EditTextWrapper(Context context, RelativeLayout layout, EditTextMessage msg, EditTextActionListener listener)
	{
		this.context = context;
		this.layout = layout;
		this.msg = msg;
		this.listener = listener;
	}

	public void createEditText()
	{
		editText = new EditText(context);
		// The font size is taken in raw pixels, like the position and size below.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, msg.fontSize);
		// A maxLength of zero or less sets no limit.
		if(msg.maxLength > 0)
		{
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(msg.maxLength) });
		}
		editText.setInputType(getInputType(msg.inputMode, msg.inputFlag));
		editText.setImeOptions(getImeOptions(msg.returnType));
		editText.setHint(msg.hint);
		editText.setText(msg.text);
		if(msg.isTransparentBackground)
		{
			editText.setBackgroundColor(Color.TRANSPARENT);
		}
		int hintColor = getColorId(msg.hintColorId);
		// getIdentifier returns 0 for an unknown name, so a missing color leaves the default.
		if(hintColor != 0)
		{
			editText.setHintTextColor(context.getResources().getColor(hintColor));
		}
		int textColor = getColorId(msg.textColorId);
		if(textColor != 0)
		{
			editText.setTextColor(context.getResources().getColor(textColor));
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				listener.onEditorAction(msg.tag);
				// Returning false leaves the IME action's default handling in place after the
				// listener runs.
				return false;
			}
		});

		// Width, height and margins are pixels measured from the layout's top left corner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(msg.width, msg.height);
		params.leftMargin = msg.x;
		params.topMargin = msg.y;
		layout.addView(editText, params);
	}

	public void removeEditText()
	{
		layout.removeView(editText);
	}

	public void clearEditText()
	{
		editText.setText("");
	}

	public void showEditText(boolean needFocus, String text)
	{
		editText.setText(text);
		editText.setVisibility(View.VISIBLE);
		if(needFocus)
		{
			// Focus is taken before the keyboard is shown so that it opens for this field.
			editText.requestFocus();
			getInputMethodManager().showSoftInput(editText, 0);
		}
	}

	public void hideEditText()
	{
		// Closing first uses the field's window token while the field is still shown.
		closeKeyboard();
		editText.setVisibility(View.GONE);
	}

	public void setEditTextContent(String text)
	{
		editText.setText(text);
	}

	public String getEditTextContent()
	{
		return editText.getText().toString();
	}

	public void closeKeyboard()
	{
		getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private int getColorId(String name)
	{
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	/**
	 * The engine's edit box enums: mode 0 any, 1 email, 2 numeric, 3 phone, 4 url, 5 decimal,
	 * 6 single line; flag 0 password, 1 sensitive, 2 caps word, 3 caps sentence, 4 caps all.
	 */
	static int getInputType(int inputMode, int inputFlag)
	{
		int type;
		switch(inputMode)
		{
		case 1: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
		case 2: type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED; break;
		case 3: type = InputType.TYPE_CLASS_PHONE; break;
		case 4: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI; break;
		case 5: type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL; break;
		case 6: type = InputType.TYPE_CLASS_TEXT; break;
		// Mode 0 and any unknown mode give multi-line text.
		default: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE; break;
		}

		switch(inputFlag)
		{
		// For modes 2 and 5 the signed and decimal flags stay and the password variation is added;
		// every other mode becomes one-line text password, so email, phone and URL keyboards are
		// lost.
		case 0:
			// a password hides its text on one line; numbers keep their number keyboard
			type = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? (type & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_NUMBER_VARIATION_PASSWORD
					: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		// Flags 1 to 4 are OR-ed onto whatever class the mode chose; an unknown flag leaves the
		// type unchanged.
		case 1: type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS; break;
		case 2: type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS; break;
		case 3: type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES; break;
		case 4: type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS; break;
		}
		return type;
	}

	/**
	 * Return key: 0 default, 1 done, 2 send, 3 search, 4 go.
	 */
	static int getImeOptions(int returnType)
	{
		switch(returnType)
		{
		case 1: return EditorInfo.IME_ACTION_DONE;
		case 2: return EditorInfo.IME_ACTION_SEND;
		case 3: return EditorInfo.IME_ACTION_SEARCH;
		case 4: return EditorInfo.IME_ACTION_GO;
		// Any other value, 0 included, leaves the action unspecified.
		default: return EditorInfo.IME_ACTION_UNSPECIFIED;
		}
	}
}
