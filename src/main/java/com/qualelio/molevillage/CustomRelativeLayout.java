/*
 * Root layout that uses static flags set by AndroidControl to intercept touches meant for its
 * children and to swallow the back key.
 */
package com.qualelio.molevillage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

	/**
	 * Starts true, so touches are intercepted whenever children exist, until hideProgressDialog
	 * first clears the flag.
	 */
	public static boolean isInterceptTouch = true;
	public static boolean isForceInterceptTouch = false;
	
	public static boolean isForceInterceptBackKeyEvent = false;
	
	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The force flag intercepts even with no children. The plain flag intercepts only when at
		// least one child exists; with zero children it falls through to super.
		return isForceInterceptTouch || (isInterceptTouch && getChildCount() > 0) ? true : super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // 添加对返回键的屏蔽
	    if((isForceInterceptTouch || isForceInterceptBackKeyEvent) && event.getKeyCode() == KeyEvent.KEYCODE_BACK && getChildCount() > 0) {
		// The isInterceptTouch flag alone never blocks the back key.
		return true;
	    } else {
		return super.dispatchKeyEvent(event);
	    }
	}
}
