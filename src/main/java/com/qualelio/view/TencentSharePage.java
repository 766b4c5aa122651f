/*
 * Shows a microblog share dialog inside a host RelativeLayout and sends the post. The constructor
 * stores the layout, text, picture path and listener. showSharePage inflates the dialog, wires the
 * buttons and a live character counter, and previews the picture if its file exists; it must run
 * before onClick, which relies on the views it sets. On send, onClick checks the text, removes the
 * dialog, calls onDismiss and posts with or without the picture, passing this object as the
 * RequestListener whose callbacks report the result on the UI thread.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.common.CommonUtil;
import com.qualelio.login.TencentShare;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.qualelio.tencent.TencentWeibo;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

/**
 * 显示分享对话框。
 * 任何使用此sdk分享微博的代码入口都为showSharePage，由此方法分享的内容由此类展示分享对话框以供编辑并分享
 */
public class TencentSharePage implements View.OnClickListener,RequestListener {

    public static final String EXTRA_ACCESS_TOKEN ="com.weibo.android.accesstoken";

    public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";

    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";

    public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

    /**
     * Shared by the live counter and the send check; it is compared with String.length(), which
     * counts UTF-16 chars.
     */
    public static final int WEIBO_MAX_LENGTH = 140;

    /**
     * showSharePage sets this to null when the file is missing, and onClick then picks the
     * text-only branch through TextUtils.isEmpty.
     */
    private String mPicPath = "";
    private String mContent = "";
    private Context context;
    private RelativeLayout relativeLayout;
    private WeiboRedirectListener redirectListener;
    
    private EditText mEdit;
    private TextView mTextNum;
    private Button mSend;
    private FrameLayout mPiclayout;
    
    /**
     * @param relativeLayout 对话框将加入此布局
     */
    public TencentSharePage(Context context,WeiboRedirectListener listener,RelativeLayout relativeLayout,String content,String picPath){
    	this.context = context;
    	this.relativeLayout = relativeLayout;
    	mContent = content;
    	mPicPath = picPath;
    	redirectListener = listener;
    }
    
	public void showSharePage(){

		relativeLayout.setFocusable(true);
		relativeLayout.setFocusableInTouchMode(true);
		relativeLayout.requestFocus();

		//获取View实例
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Resources are resolved by name at run time with the package from CommonUtil;
		// getIdentifier returns 0 for an unknown name, and inflating id 0 throws.
		View view= inflater.inflate(context.getResources().getIdentifier("tweibosdk_share_mblog_view", "layout", CommonUtil.getPackageName()), null);

		//将View添加到布局
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(view,lp);

		// The views are looked up through the host layout after addView, so they resolve inside
		// the just-added dialog view.
		mPiclayout = (FrameLayout)relativeLayout.findViewById(context.getResources().getIdentifier("weibosdk_flPic", "id", CommonUtil.getPackageName()));

		//关闭按钮
		Button close = (Button)relativeLayout.findViewById(context.getResources().getIdentifier("weibosdk_btnClose", "id", CommonUtil.getPackageName()));
		close.setOnClickListener(this);

		//分享按钮
		mSend = (Button)relativeLayout.findViewById(context.getResources().getIdentifier("weibosdk_btnSend", "id", CommonUtil.getPackageName()));
		mSend.setOnClickListener(this);

		//字数提示
		mTextNum = (TextView)relativeLayout.findViewById(context.getResources().getIdentifier("weibosdk_tv_text_limit", "id", CommonUtil.getPackageName()));
		mTextNum.setFocusable(true);
		mTextNum.setFocusableInTouchMode(true);
		// Gives initial focus to the counter rather than the edit box.
		mTextNum.requestFocus();

		//编辑框
		mEdit = (EditText)relativeLayout.findViewById(context.getResources().getIdentifier("weibosdk_etEdit", "id", CommonUtil.getPackageName()));

		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For 100 chars the counter shows 40 in black (chars left); for 150 it shows 10 in
				// red (chars over the limit).
				String mText = mEdit.getText().toString();
				int len = mText.length();

				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.parseColor("#000000"));
				} else {
					len = len - WEIBO_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
				}

				mTextNum.setText(String.valueOf(len));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}
			@Override
			public void afterTextChanged(Editable s){

			}
		});

		// Set after the watcher is attached, so the counter is already correct for the preset
		// content.
		mEdit.setText(mContent);

		File picFile = new File(mPicPath);
		// A missing file hides the picture frame and clears mPicPath so sending falls back to a
		// text post.
		if (!picFile.exists()) {
			mPicPath = null;
			mPiclayout.setVisibility(View.GONE);
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Decodes at half width and height, a quarter of the pixels: a 2000x1000 image becomes
			// 1000x500.
			options.inSampleSize = 2;
			options.inDither = true;
			Bitmap photo = BitmapFactory.decodeFile(mPicPath, options);
			mPiclayout.setVisibility(View.VISIBLE);
			// Looked up through the Activity's window rather than the host layout, so context must
			// be an Activity showing this layout.
			ImageView mImage = (ImageView)((Activity)context).findViewById(context.getResources().getIdentifier("weibosdk_ivImage", "id", CommonUtil.getPackageName()));
			mImage.setImageBitmap(photo);
		}
	}

	@Override
	public void onClick(View v) {
		//关闭按钮,取消分享
		if (v.getId() == context.getResources().getIdentifier("weibosdk_btnClose", "id", CommonUtil.getPackageName())) {
			// The keyboard is hidden before removeAllViews, while mEdit still has a window token;
			// after detaching it returns null.
			mEdit.setInputType(InputType.TYPE_NULL);
			mEdit.clearFocus();
			//隐藏软键盘
			InputMethodManager inputmanger = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(),0); 
			relativeLayout.clearFocus();
			//将分享对话框移除
			relativeLayout.removeAllViews();
			redirectListener.onDismiss();
		}
		//分享按钮,执行分享微博操作
		else if(v.getId() == context.getResources().getIdentifier("weibosdk_btnSend", "id", CommonUtil.getPackageName())) {
			//如果超过规定长度140,提示
			String mText = mEdit.getText().toString();
			// Over-length text only shows a toast; the dialog stays open for editing.
			if(mText.length()>WEIBO_MAX_LENGTH){
				Toast.makeText(context, "分享内容超过"+WEIBO_MAX_LENGTH+"字", Toast.LENGTH_LONG).show();
				return;
			}
			TencentShare tencentShare = new TencentShare(context);
			mContent = mEdit.getText().toString();
			//如果没输入任何文字，提示
			if(TextUtils.isEmpty(mContent)) {
				Toast.makeText(context, "请输入内容!", Toast.LENGTH_LONG).show();
			}
			else{
				//若选择了图片执行发图片微博
				if(!TextUtils.isEmpty(mPicPath)) {
					mEdit.setInputType(InputType.TYPE_NULL);
					mEdit.clearFocus();
					//隐藏软键盘
					InputMethodManager inputmanger = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
					relativeLayout.clearFocus();
					//将分享对话框移除
					relativeLayout.removeAllViews();
					redirectListener.onDismiss();
					//发微博
					TencentWeibo.tencentUpload(mContent, mPicPath, "", "", this);
					Toast.makeText(context, "分享中...", Toast.LENGTH_LONG).show();
				} 
				//若没选择图片执行发文字微博
				else {
					//关闭分享对话框
					mEdit.setInputType(InputType.TYPE_NULL);
					mEdit.clearFocus();
					//隐藏软键盘
					InputMethodManager inputmanger = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
					relativeLayout.clearFocus();
					//将分享对话框移除
					relativeLayout.removeAllViews();
					redirectListener.onDismiss();
					//发微博
					tencentShare.tencentUpdate(mContent, "", "",this);
				} 
			}
		}
	}

	@Override
	public void onComplete(String response) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				redirectListener.onComplete();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				redirectListener.onErro();
			}
		});
	}

	@Override
	public void onError(WeiboException e) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				redirectListener.onErro();
			}
		});
	}
}
