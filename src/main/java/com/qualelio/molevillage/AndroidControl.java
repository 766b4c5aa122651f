/*
 * Bridges the engine and the Android UI in two directions. Static entry points wrap their
 * arguments in a Message and post it to the static ACHandler, which calls the matching instance
 * method on the handler's thread. User results go back through glView.queueEvent into the native
 * methods, so those run on the GL thread; these are dialog buttons, editor actions, music
 * completion and finished screenshots. The constructor fills the static fields, so an instance
 * must exist before any static entry point runs. Edit text wrappers live in editTextMap, keyed by
 * the decimal string of their int tag.
 */
package com.qualelio.molevillage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidControl implements ActionDialog.ActionDialogListener, EditTextWrapper.EditTextActionListener{

	/**
	 * Static so static helpers such as getStringValue can reach resources; the latest constructor
	 * call sets it.
	 */
	private static Context context;
	private RelativeLayout layout;
	
	/**
	 * Static so that entry points can post without holding an instance.
	 */
	private static ACHandler mHandler;
	private static Map<String, EditTextWrapper> editTextMap;
	/**
	 * Non-null while a loading dialog is up; this keeps repeated showLoading calls from stacking
	 * dialogs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The action dialog currently on screen, if any. Showing a new one dismisses it, and a button
	 * press clears it.
	 */
	private Dialog commonDialog;
	
	private static GLSurfaceView glView;
	
	// ---------------- JNI Methods -----------------
	private static native void nativeOnMusicCompletion();
	/**
	 * Implemented natively. The code here calls each one only from a runnable queued on glView, so
	 * each runs on its GL thread.
	 */
	private static native void nativeDialogNegativeClick(int tag);
	private static native void nativeDialogPositiveClick(int tag);
	private static native void nativeOnTakeScreenshotCompleted(String picturePath);
	private static native void nativeOnEditorAction(int tag);

	public AndroidControl(Context context, RelativeLayout layout, GLSurfaceView glView)
	{
		// The static context and glView are also overwritten, so a newer instance's view receives
		// every later queued callback.
		AndroidControl.context = context;
		this.layout = layout;
		AndroidControl.glView = glView;
		// A Handler built without a Looper binds to this thread's Looper. The constructor must
		// therefore run on a thread that has one, and every handler-side method below runs there.
		mHandler = new ACHandler(this);
		// A second instance replaces the static handler and map, so wrappers from the earlier one
		// can no longer be looked up.
		// Concurrent: the engine's GL thread reads fields while the UI thread adds and removes them.
		editTextMap = new ConcurrentHashMap<String, EditTextWrapper>();
		this.progressDialog = null;
		this.commonDialog = null;
	}
	
	// ---------------- Callbacks -----------------
	public static void onMusicCompletion()
	{
		// queueEvent moves the native call from the caller's thread onto the GL thread.
		glView.queueEvent(new Runnable() {
		    public void run() {	 
		    	nativeOnMusicCompletion();
		    } 
		});
	}
	
	public void onDialogPositiveClick(final ActionDialog dialog) {
		
		// An AlertDialog closes itself on a button press, so only the reference is dropped, and a
		// later showActionDialog has nothing to dismiss.
		if(commonDialog != null) 
		{
			commonDialog = null;
		}
		
		glView.queueEvent(new Runnable() {
		    public void run() {	 
		    	nativeDialogPositiveClick(dialog.getDialogTag());
		    } 
		});
    }
    
    @Override
    public void onDialogNegativeClick(final ActionDialog dialog) {
    	if(commonDialog != null)
    	{
    		commonDialog = null;
    	}
    	
    	glView.queueEvent(new Runnable() {
		    public void run() {	 
		    	nativeDialogNegativeClick(dialog.getDialogTag());
		    } 
		});
    }
    
    @Override
    public void onEditorAction(final int editorTag) {
    	glView.queueEvent(new Runnable() {
		    public void run() {	 
		    	nativeOnEditorAction(editorTag);
		    } 
		});
    }
    
    // ---------------- Action Dialog methods -----------------
    public static void showActionDialog(int tag, String title, String message,
    		String positiveButton, String negativeButton)
    {
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_SHOW_ACTION_DIALOG;
    	msg.obj = new ActionDialogMessage(tag, title, message, positiveButton, negativeButton);
    	// Only posts the message; the dialog appears when the handler thread processes it.
    	mHandler.sendMessage(msg);
    }
    
    void showActionDialog(ActionDialogMessage msg)
    {
    	// Only one action dialog is shown at a time. The earlier one is dismissed without a click,
    	// so no button callback reaches native code for its tag.
    	if(commonDialog != null)
    	{
    		commonDialog.dismiss();
        	commonDialog = null;
    	}

    	commonDialog = ActionDialog.newInstance(this, msg).createDialog(context);
    	commonDialog.show();
    }
	// ---------------- EditText methods -----------------
    public static void createEditText(int tag, int x, int y, int width, int height, 
		int fontSize, int maxLength, String hint, String text, int inputMode,
		int inputFlag, int returnType, boolean isTransparentBackground,
		String hintColorId, String textColorId)
    {
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_CREATE_EDITTEXT;
    	msg.obj = new EditTextMessage(tag, x, y, width, height, fontSize, maxLength,
    			hint, text, inputMode, inputFlag, returnType, isTransparentBackground,
    			hintColorId, textColorId);
    	mHandler.sendMessage(msg);
    }
    
    public static void removeEditText(int tag)
    {
    	// closeEditTextKeyboard runs at once on the calling thread, before the handler processes
    	// the queued removal.
    	closeEditTextKeyboard(tag);
    	
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_REMOVE_EDITTEXT;
    	// The tag travels as its decimal string so the handler-side lookup matches the editTextMap
    	// keys; for example, tag 12 becomes "12".
    	msg.obj = Integer.toString(tag);
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Reads the map directly instead of posting, so it answers at once. A tag that was never
     * created or was already removed gives "". So does a tag whose create message is still queued:
     * createEditText(5, ...) followed at once by getEditTextContent(5) can return "", because the
     * put happens later on the handler thread.
     */
    public static String getEditTextContent(int tag)
    {
    	String sTag = Integer.toString(tag);
    	String content;
    	EditTextWrapper editTextWrapper = editTextMap.get(sTag);
    	if(editTextWrapper != null)
    	{
    		content = editTextWrapper.getEditTextContent();
    	} else 
    	{
    		content = "";
    	}
    	
    	return content;
    }
    
    public static void setEditTextContent(int tag, String content)
    {
    	closeEditTextKeyboard(tag);
    	
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_SET_EDITTEXT;
    	msg.obj = new SetEditTextMessage(tag, content);
    	mHandler.sendMessage(msg);
    }
    
    public static void clearEditText(int tag)
    {
    	closeEditTextKeyboard(tag);
    	
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_CLEAR_EDITTEXT;
    	msg.obj = Integer.toString(tag);
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Unlike hide, clear, remove and set, this entry point does not close the keyboard before
     * posting.
     */
    public static void showEditText(int tag, boolean needFocus, String text)
    {
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_SHOW_EDITTEXT;
    	msg.obj = new ShowEditTextMessage(tag, needFocus, text);
    	mHandler.sendMessage(msg);
    }
    
    public static void hideEditText(int tag)
    {
    	closeEditTextKeyboard(tag);
    	
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_HIDE_EDITTEXT;
    	msg.obj = Integer.toString(tag);
    	mHandler.sendMessage(msg);
    }
    
    public static void hideAllEditText()
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_HIDE_ALL_EDITTEXT;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Does nothing for a tag that is not in the map.
     */
    private static void closeEditTextKeyboard(int tag)
    {
    	EditTextWrapper editTextWrapper = editTextMap.get(Integer.toString(tag));
    	if(editTextWrapper != null)
    	{
    		editTextWrapper.closeKeyboard();
    	}
    }
    
    /**
     * The wrapper is added to the map only after it has built its view. A repeated tag replaces
     * the entry, so later calls for that tag reach only the new wrapper.
     */
    void createEditText(EditTextMessage msg)
    {
    	EditTextWrapper editTextWrapper = new EditTextWrapper(context, layout, msg, this);
    	editTextWrapper.createEditText();
    	editTextMap.put(Integer.toString(msg.tag), editTextWrapper);
    }
    
    /**
     * An unknown tag is ignored. Focus goes back to glView before the entry is dropped from the
     * map.
     */
    void removeEditText(String tag)
    {
    	if(editTextMap.containsKey(tag))
    	{
    		EditTextWrapper editTextWrapper = editTextMap.get(tag);
    		editTextWrapper.removeEditText();
    		
    		glView.requestFocus();
    		editTextMap.remove(tag);
    	}
    }
    
    /**
     * As in removeEditText, an unknown tag is ignored and focus returns to glView, but the wrapper
     * stays in the map.
     */
    void clearEditText(String tag)
    {
    	if(editTextMap.containsKey(tag))
    	{
    		EditTextWrapper editTextWrapper = editTextMap.get(tag);
    		editTextWrapper.clearEditText();
    		glView.requestFocus();
    	}
    }
    
    void showEditText(ShowEditTextMessage msg)
    {
    	String tag = Integer.toString(msg.tag);
    	if(editTextMap.containsKey(tag))
    	{
    		EditTextWrapper editTextWrapper = editTextMap.get(tag);
    		editTextWrapper.showEditText(msg.needFocus, msg.text);
    		
			// With needFocus true the field keeps focus; otherwise focus returns to glView.
			if(!msg.needFocus)
			{
				glView.requestFocus();
			}
    	}
    }
    
    void hideEditText(String tag)
    {
    	if(editTextMap.containsKey(tag))
    	{
    		EditTextWrapper editTextWrapper = editTextMap.get(tag);
    		editTextWrapper.hideEditText();
    		glView.requestFocus();
    	}
    }
    
    void onSetEditText(SetEditTextMessage msg)
    {
    	String tag = Integer.toString(msg.tag);
    	if(editTextMap.containsKey(tag))
    	{
    		EditTextWrapper editTextWrapper = editTextMap.get(tag);
    		editTextWrapper.setEditTextContent(msg.text);
    	}
    }
    
    void onHideAllEditText()
    {
    	// Iterating a ConcurrentHashMap key set is weakly consistent, so a change made during the
    	// loop does not throw ConcurrentModificationException.
    	for(String key : editTextMap.keySet()) {
    		EditTextWrapper editTextWrapper = editTextMap.get(key);
    		editTextWrapper.hideEditText();
		}
    	
    	// Runs even when the map is empty, so glView always ends up requesting focus.
    	glView.requestFocus();
    }
    
    // ---------------- Alarm & Notification methods -----------------
    public static void setNotification(int id, int delay, String title, String text)
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_SET_NOTIFICATION;
    	msg.obj = new NotificationMessage(id, delay, title, text);
    	mHandler.sendMessage(msg);
    }
    
    void onSetNotification(NotificationMessage msg)
    {
    	 // The service action name comes from the "action_set_one_alarm" string resource through
    	 // getStringValue.
    	 Intent intent = new Intent(AndroidControl.getStringValue("action_set_one_alarm"));
    	 
    	 intent.putExtra("type", msg.type);
    	 long now = System.currentTimeMillis();
    	 // msg.timeout is treated as seconds. Multiplying by 1000L makes the product a long, so
    	 // large delays do not overflow int; for example, timeout 3600 gives now plus 3,600,000
    	 // ms.
    	 long performTime = now + msg.timeout * 1000L;
    	 intent.putExtra("time", performTime);
    	 intent.putExtra("title", msg.title);
    	 intent.putExtra("txt", msg.text);
    	 // setPackage restricts the service intent to this app's package.
    	 intent.setPackage(context.getPackageName());
    	 
    	 context.startService(intent);
    }
    
    // ---------------- ProgressDialog methods -----------------
    public static void showLoading()
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_SHOW_PROGRESSBAR;
    	mHandler.sendMessage(msg);
    }
    
    public static void hideLoading()
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_HIDE_PROGRESSBAR;
    	mHandler.sendMessage(msg);
    }
    
    void showProgressDialog()
    {
    	// The null check makes a second showLoading a no-op. The touch-blocking flag is set only
    	// when a new dialog is created.
    	if(progressDialog == null) {
        	progressDialog = new ProgressDialog(context);
    		progressDialog.setMessage(AndroidControl.getStringValue("loading"));
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    		CustomRelativeLayout.isInterceptTouch = true;
    	}
    }
    
    void hideProgressDialog()
    {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
			progressDialog = null;
    	}
    	
		// Cleared even when no dialog was showing, so any hideLoading also undoes the initial true
		// value of isInterceptTouch.
		CustomRelativeLayout.isInterceptTouch = false;
    }
   
    // ---------------- take screen shot methods -----------------
    public static void takeScreenshot()
    {
    	// Set on the calling thread before posting, so touches are blocked before the handler
    	// starts the capture. onTakeScreenShotCompleted clears it.
    	CustomRelativeLayout.isForceInterceptTouch = true;
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_TAKE_SCREENSHOT;
    	mHandler.sendMessage(msg);
    }
    
    void onTakeScreenshot()
    {
    	Screenshot.doScreenshot();
    }
    
    public static void onTakeScreenShotCompleted(final String picturePath)
    {
    	glView.queueEvent(new Runnable() {
		    public void run() {	 
		    	// Cleared on the GL thread just before native code receives the picture path.
		    	CustomRelativeLayout.isForceInterceptTouch = false;
		    	nativeOnTakeScreenshotCompleted(picturePath);
		    } 
		});
    }
    
    public static void saveOpenglPixelToFile()
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_SAVE_OPENGL_PIXEL;
    	mHandler.sendMessage(msg);
    }
    
    protected void onSaveOpenglPixelToFile()
    {
    	Screenshot.onScreenshotCompleted();
    }
    
    // ---------------- open browser methods -----------------
    public static void openBrowser(String url)
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_OPEN_BROWSER;
    	msg.obj = url;
    	mHandler.sendMessage(msg);
    }
    
    protected void onOpenBrowser(String url)
    {
    	// If no app can handle the URI, startActivity throws ActivityNotFoundException on the
    	// handler thread.
    	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    
    // ---------------- Other -----------------
    public static String getStringValue(String name)
    {
    	// The resource id is looked up by name through SystemInfo. An id of 0 returns "" instead
    	// of calling getString.
    	int id = SystemInfo.getStringId(name);
    	return id == 0 ? "" : context.getString(id);
    }
    
    public static void closeApp()
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_CLOSE_APP;
    	mHandler.sendMessage(msg);
    }
    
    protected void onCloseApp() 
    {
    	// Only sends an "ExitApp" broadcast; whether the app closes depends on a receiver
    	// registered for that action.
    	Intent intent=new Intent();
		intent.setAction("ExitApp");
		context.sendBroadcast(intent);
    }
    
    public static void showToast(String text)
    {
    	Message msg = new Message(); 
    	msg.what = ACHandler.HANDLER_SHOW_TOAST;
    	msg.obj = text;
    	mHandler.sendMessage(msg);
    }
    
    protected void onShowToast(String text)
    {
    	Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    
    public static void beginForceInterceptTouch() {
    	// Set directly rather than through the handler, so it takes effect at once;
    	// endForceInterceptTouch clears it. While it is set, CustomRelativeLayout also swallows
    	// the back key when it has children.
    	CustomRelativeLayout.isForceInterceptTouch = true;
    }
    
    public static void endForceInterceptTouch() {
    	CustomRelativeLayout.isForceInterceptTouch = false;
    }
    
    // 显示游戏帮助界面, htmlPath是帮助文件所在路径, 是assets目录下的路径
    public static void showHelpView(String htmlPath) {
    	Message msg = new Message();
    	msg.what = ACHandler.HANDLER_SHOW_HELP_VIEW;
    	msg.obj = htmlPath;
    	mHandler.sendMessage(msg);
    }
    
    protected void onShowHelpView(String htmlPath) {
    	// The layout, style and view ids are found by name through SystemInfo, and the close
    	// button only dismisses the dialog.
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View dialogLayout = inflater.inflate(SystemInfo.getLayoutId("mole_help"), null);
    	final Dialog dialog = new Dialog(context, SystemInfo.getStyleId("fullScreen"));
    	dialog.setContentView(dialogLayout);
    	Button goback = (Button)dialogLayout.findViewById(SystemInfo.getId("help_close"));
    	goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	WebView webView = (WebView)dialogLayout.findViewById(SystemInfo.getId("help_webview"));
    	// The path is appended to the asset URL prefix, so "help/index.html" loads that file from
    	// the assets folder.
    	webView.loadUrl("file:///android_asset/" + htmlPath);
    	dialog.show();
    }
}
