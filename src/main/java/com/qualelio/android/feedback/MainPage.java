/*
 * Shows a full-screen dialog around a WebView that signs the user into the forum by posting a
 * login form built from userid and gid. The layout and every view are found by name through
 * getIdentifier with Util.getPackageName, so resources with those names must exist or the casts
 * and listener calls fail. The back and forward image views and the hardware back key move through
 * WebView history, while backBtn alone closes the dialog.
 */
package com.qualelio.android.feedback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MainPage extends Dialog {

	/**
	 * Null until onCreate assigns it; the listeners and onKeyDown dereference it, so they rely on
	 * onCreate having run.
	 */
	WebView webView = null;
	String userid="";
	String gid="";

	public MainPage(Context context, int theme,String userid,String gid) {
		super(context, theme);
		this.userid=userid;
		this.gid=gid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// create the view from a layout resource
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getContext().getResources().getIdentifier(
				"feedback_main", "layout", Util.getPackageName(getContext())),
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(view, params);

		Button backBtn=(Button)findViewById(getContext().getResources().getIdentifier(
				"backBtn", "id", Util.getPackageName(getContext())));
		backBtn.setOnClickListener(new BackBtnListener());
		
		ImageView back=(ImageView)findViewById(getContext().getResources().getIdentifier(
				"back", "id", Util.getPackageName(getContext())));
		back.setOnClickListener(new BackButtonListener());
		
		ImageView forward=(ImageView)findViewById(getContext().getResources().getIdentifier(
				"forward", "id", Util.getPackageName(getContext())));
		forward.setOnClickListener(new ForwardButtonListener());
		
		webView=(WebView)findViewById(getContext().getResources().getIdentifier(
				"webview", "id", Util.getPackageName(getContext())));
		 WebSettings webSettings = webView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webView.setWebViewClient(new CurrentWebViewClient());
		// The body is form-encoded text in which only the password value passes through
		// Uri.encode; userid and gid are concatenated as given, and gid ends the referer
		// parameter.
		String loginForm="fastloginfield=username&username="+userid+"&cookietime=2592000&password="+android.net.Uri.encode(Util.desEncryptCBC(""+userid))+"&quickforward=yes&handlekey=ls&referer=http://portal.example/bbs/forum.php?gid="+gid;
		webView.postUrl(GlobalVars.FORUMURL, EncodingUtils.getBytes(loginForm, "BASE64"));
	}
	  public boolean onKeyDown(int keyCode,KeyEvent event){ 
	        // Consuming the back key here means it always steps the WebView back instead of
	        // reaching Dialog's default key handling.
	        if((keyCode == KeyEvent.KEYCODE_BACK)){ 
	        	webView.goBack();
	            return true; 
	        }
	        return super.onKeyDown(keyCode,event); 
	    } 
	  class CurrentWebViewClient extends WebViewClient {
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		      view.loadUrl(url);  
		      return true; 
		  } 
	  }
	class BackButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			webView.goBack();
		}
		
	}
	
	class ForwardButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			webView.goForward();
		}
		
	}
	/**
	 * Dismissing is the only exit path wired to a view.
	 */
	class BackBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			MainPage.this.dismiss();
		}
		
	}
}
