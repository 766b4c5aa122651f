/*
 * Shows a share screen for the Weibo SDK inside a host RelativeLayout, with a live 140-character
 * counter and an optional image preview, then posts the text through StatusesAPI. The constructor
 * only stores the context, container, listener, text and picture path. showSharePage must run
 * before any click or callback, because it inflates the layout and assigns mEdit, mSend, mTextNum
 * and mPiclayout. On close or a valid send, onClick hides the keyboard, empties the container and
 * calls redirectListener.onDismiss; send then starts upload or update with this object as the
 * RequestListener. The three request callbacks post to the UI thread, show a toast and report
 * success or failure to the same listener.
 */
package com.qualelio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

public class SharePage implements OnClickListener, RequestListener
{
    public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
    public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
    public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

    private Context context;
    
    private FrameLayout mPiclayout;
    private Button mSend;
    private EditText mEdit;
    private TextView mTextNum;

    /**
     * The counter and the send check both use this limit, measured with String.length, so a
     * character stored as a surrogate pair counts as two.
     */
    public static final int WEIBO_MAX_LENGTH = 140;

    /**
     * showSharePage sets this to null when the file is missing, so the send branch later sees it
     * as empty and posts text only.
     */
    private String mPicPath = "";
    private String mContent = ""; // 微内容
    
    private RelativeLayout relativeLayout;
    private WeiboRedirectListener redirectListener;

    
    /**
     * picPath must not be null, because showSharePage passes it to new File, which throws on null;
     * an empty string names a file that does not exist, so the preview is hidden.
     */
    public SharePage(Context context, WeiboRedirectListener redirectListener, RelativeLayout relativeLayout, String contents, String picPath){
        this.context = context;
        
        this.relativeLayout = relativeLayout;
        
        mContent = contents;
        mPicPath = picPath;
        this.redirectListener = redirectListener;
    }
    
    public void showSharePage(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are looked up by name in the package from CommonUtil.getPackageName;
        // getIdentifier returns 0 for an unknown name, and the matching findViewById then returns
        // null.
        View view = inflater.inflate(context.getResources().getIdentifier("weibosdk_share_mblog_view", "layout", CommonUtil.getPackageName()), null);
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        
        relativeLayout.addView(view,layoutParams);
        
        // These lookups search relativeLayout, so they only succeed after the addView above.
        mPiclayout = (FrameLayout) relativeLayout.findViewById(context.getResources()
                .getIdentifier("weibosdk_flPic", "id", CommonUtil.getPackageName()));
        Button close = (Button) relativeLayout.findViewById(context.getResources()
                .getIdentifier("weibosdk_btnClose", "id", CommonUtil.getPackageName()));
        close.setOnClickListener(this);
        mSend = (Button) relativeLayout.findViewById(context.getResources()
                .getIdentifier("weibosdk_btnSend", "id", CommonUtil.getPackageName()));
        mSend.setOnClickListener(this);
        mTextNum = (TextView) relativeLayout.findViewById(context.getResources()
                .getIdentifier("weibosdk_tv_text_limit", "id", CommonUtil.getPackageName()));
        
        relativeLayout.setFocusable(true);
        relativeLayout.setFocusableInTouchMode(true);
        relativeLayout.requestFocus();

        mEdit = (EditText) relativeLayout.findViewById(context.getResources()
                .getIdentifier("weibosdk_etEdit", "id", CommonUtil.getPackageName()));
        // Within the limit the counter shows the characters left, in black; past it, the overflow,
        // in red. With 130 characters it shows 10 in black; with 150 it shows 10 in red.
        mEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	
            	String mText = mEdit.getText().toString();
     		   int len = mText.length();
     		   if (len <= WEIBO_MAX_LENGTH)
     		   {
     			  len = WEIBO_MAX_LENGTH - len;
     			  mTextNum.setTextColor(Color.parseColor("#000000"));
     		   }
     		   else
     		   {
     			  len = len - WEIBO_MAX_LENGTH;
     			  mTextNum.setTextColor(Color.RED);
     		   }
     		   mTextNum.setText(String.valueOf(len));
            
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // The watcher is added first, so this call also sets the counter for the initial text;
        // empty content shows 140.
        mEdit.setText(mContent);


        File picFile = new File(mPicPath);
        if (!picFile.exists())
        {
            mPicPath = null;
            mPiclayout.setVisibility(View.GONE);
        }
        else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes the image at half its width and height, a quarter of the
            // pixels, for the preview.
            options.inSampleSize = 2;
            options.inDither = true;

            Bitmap photo = BitmapFactory.decodeFile(mPicPath, options);
            mPiclayout.setVisibility(View.VISIBLE);

            // Unlike the other views, this one is found through the Activity window, so context
            // must be an Activity that displays the container.
            ImageView mImage = (ImageView) ((Activity)context).findViewById(context.getResources()
                    .getIdentifier("weibosdk_ivImage", "id", CommonUtil.getPackageName()));
            mImage.setImageBitmap(photo);
        }
    }


	@Override
	public void onClick(View v) {
		// Ids are resolved again on each click and matched against the clicked view's id.
		if(v.getId() == context.getResources().getIdentifier("weibosdk_btnClose", "id", CommonUtil.getPackageName())){
			mEdit.setInputType(InputType.TYPE_NULL);
            mEdit.clearFocus();
            // 隐藏软键盘
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

            relativeLayout.clearFocus();
            
            // This removes every child of the container, not only the inflated share view.
            relativeLayout.removeAllViews();
            
            redirectListener.onDismiss();
		}else if(v.getId() == context.getResources().getIdentifier("weibosdk_btnSend", "id", CommonUtil.getPackageName())){
			   String mText = mEdit.getText().toString();
	           // The length check runs before the empty check; over-long text only gets a toast,
	           // and the page stays open for editing.
	           if (mText.length() <= WEIBO_MAX_LENGTH)
	            {
	           
	               // The request uses the token held in ClassStore.accessToken when Send is
	               // pressed.
	               StatusesAPI api = new StatusesAPI(ClassStore.accessToken);

	               mContent = mEdit.getText().toString();
	               if (TextUtils.isEmpty(mContent))
	               {
	                   Toast.makeText(context, "请输入内容!", Toast.LENGTH_LONG).show();
	               }
	               else
	               {
	                   // Both branches close the page and call onDismiss before the request
	                   // starts, so the listener gets onDismiss first and then onComplete or
	                   // onErro from the callbacks.
	                   if (!TextUtils.isEmpty(mPicPath))
	                   {

	                       mEdit.setInputType(InputType.TYPE_NULL);
	                       mEdit.clearFocus();

	                       // 隐藏软键盘
	                       InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	                       inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	                       relativeLayout.clearFocus();
	                       
	                       relativeLayout.removeAllViews();
	                       
	                       redirectListener.onDismiss();
	                       
	                       // The picture path goes to upload together with the text; only this
	                       // branch shows the in-progress toast.
	                       api.upload(mContent, mPicPath, "", "", this);
	                       Toast.makeText(context, "分享中...", Toast.LENGTH_LONG).show();

	                   }
	                   else
	                   {
	                       mEdit.setInputType(InputType.TYPE_NULL);
	                       mEdit.clearFocus();

	                       // 隐藏软键盘
	                       InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	                       inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

	                       relativeLayout.clearFocus();
	                       
	                       relativeLayout.removeAllViews();
	                       
	                       redirectListener.onDismiss();
	                       
	                       // Without a picture the text-only update call is used.
	                       api.update(mContent, "", "", this);
	                   }
	               }
	            }
	           else
	           {
	               Toast.makeText(context, "分享内容超过" + WEIBO_MAX_LENGTH + "字", Toast.LENGTH_LONG).show();
	           }
		}
		
	}
	
	/**
	 * The SDK calls this listener, possibly off the main thread, so the toast and listener call
	 * are posted with runOnUiThread; the cast needs context to be an Activity.
	 */
	@Override
	    public void onComplete(final String response) {
	        ((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {

	                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();


	                redirectListener.onComplete();
	            }
	        });
	    }

	    @Override
	    public void onIOException(IOException e) {
	    	((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {

	                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();


	                // Network failures and API errors both end here and in onError with the same
	                // toast and the same onErro call.
	                redirectListener.onErro();
	            }
	        });
	    }


	    @Override
	    public void onError(WeiboException e) {
	    	((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {

	                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();


	                redirectListener.onErro();
	            }
	        });
	    }

}
