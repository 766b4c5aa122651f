/*
 * Shows a login-history screen inside a host RelativeLayout. It clears the host and inflates the
 * "loginhistory" layout, then reads ten numbered slots from the "loginFile" preferences and adds
 * one tappable row for each filled slot, with a platform icon and the saved name. Tapping a local
 * row runs a local user-id lookup. Tapping a sina or tencent row rebuilds the shared
 * ClassStore.accessToken from the matching LoginFile slot, then either fetches the nickname or
 * starts that platform's authorize dialog. Once the rows are in place, setLoginHistory sizes the
 * fixed views of the inflated layout and addListener_loginHistory wires its icons; both rely on
 * showLoginHistory having inflated that layout first.
 */
package com.qualelio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.url.LocalUserId;
import com.qualelio.url.SinaNick;
import com.qualelio.url.TencentNick;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

public class LoginHistoryPage {

	/**
	 * Used to inflate views, resolve resource ids by name, open the preferences file and build the
	 * next pages and listeners.
	 */
	private Context context;
	/**
	 * Host container owned by the caller; it is emptied and refilled here and handed on to every
	 * page and listener this screen opens.
	 */
	private RelativeLayout relativeLayout;
	/**
	 * Holds the saved slot data (token, expiry, uid, local-login flag) read by click handlers, and
	 * is passed on to the auth listeners and MyAccountPage.
	 */
	private LoginFile loginFile;

	/**
	 * Only stores the three references; nothing is drawn until showLoginHistory is called.
	 */
	public LoginHistoryPage(Context context, RelativeLayout relativeLayout,
			LoginFile loginFile) {
		this.context = context;
		this.relativeLayout = relativeLayout;
		this.loginFile = loginFile;
	}

	public void showLoginHistory() {
		// Sets the static LoginModule.oauthFlag to "login" before any view work, so code elsewhere
		// that reads this shared field sees the login mode once this screen is built.
		LoginModule.oauthFlag = "login";
		// Clearing first makes the history page replace the previous page instead of stacking on
		// it. It also keeps the later findViewById lookups from matching views left over from an
		// earlier page.
		relativeLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Resource ids are resolved by name against CommonUtil.getPackageName(); getIdentifier
		// returns 0 when the name is missing, and inflating 0 throws. With a null root the XML
		// root's layout params are not applied, so the WRAP_CONTENT params built below are used
		// when the view is added.
		View view = inflater.inflate(
				context.getResources().getIdentifier("loginhistory", "layout",
						CommonUtil.getPackageName()), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(view, layoutParams);

		// Looked up on the host only after addView, so the inflate and add above must come first.
		// Each filled history slot becomes one child of this LinearLayout.
		LinearLayout login_history_ll = (LinearLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier("scrollL",
						"id", CommonUtil.getPackageName()));
		
		// Reads the same preferences file by name. Slot N (1 to 10) keeps its data under the keys
		// seq_N_userid, seq_N_plat and seq_N_name.
		SharedPreferences preferences = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		
		// Keeps the most recently built row. Because slots are walked downward, it ends up as the
		// row of the lowest-numbered filled slot, or stays null if no slot is filled.
		RelativeLayout grey_bg_history_rl = null;
		// Walking from 10 down to 1 adds slot 10 first, so it sits at the top of the list.
		// Example: with slots 2 and 7 filled, the rows appear as 7 then 2.
		int i =10;  // 颠倒显示，保证顺序
		while(i > 0) {
			
			// A slot counts as empty when its userid key is absent or holds an empty string. An
			// empty slot gets no row and no listener, and the counter still drops at the bottom of
			// the loop.
			if(!"".equals(preferences.getString("seq_" + i + "_userid", ""))) {			
				
				// Builds a fresh row container for each filled slot and appends it to the list
				// before the icon and name are added to it.
				grey_bg_history_rl = new RelativeLayout(context);
				LoginModule.commonLayout.linearLayout(grey_bg_history_rl, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 11f);
				grey_bg_history_rl.setBackgroundResource(context.getResources().getIdentifier("grey", 
						"drawable", CommonUtil.getPackageName()));
				login_history_ll.addView(grey_bg_history_rl);			// 添加背景层

				ImageView platView = new ImageView(context);
				// Every row reuses the fixed id 121. The name label's RIGHT_OF rule refers to that
				// id. Since each row is its own RelativeLayout, the rule resolves against the icon
				// in the same row.
				platView.setId(121);
				platView.setScaleType(ScaleType.FIT_CENTER);
				LoginModule.commonLayout.paddingLayout(platView, 0f, 8f, 0f, 8f);
				LoginModule.commonLayout.commonLayout(platView, 62, 62, 8, 0, 0, 0,
						RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, -3, -4);
				// The platform string picks the icon and, further down, the click handler. An
				// empty string means no stored value.
				String plat = preferences.getString("seq_"+i+"_plat", "");
				if("local".equals(plat)) {		
					platView.setImageResource(context.getResources().getIdentifier("local", "drawable",
							CommonUtil.getPackageName()));
				}else if("sina".equals(plat)) {
					platView.setImageResource(context.getResources().getIdentifier("sina", "drawable",
							CommonUtil.getPackageName()));
				}else{
					platView.setImageResource(context.getResources().getIdentifier("tencent", "drawable",
							CommonUtil.getPackageName()));
				}
				grey_bg_history_rl.addView(platView);											// 添加图标

				TextView login_name = new TextView(context);
				LoginModule.commonLayout.commonLayout(login_name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 50, 0, -1, 0,
						0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, 121);
				// The label shows the saved name for this slot, or an empty string if none was
				// stored.
				login_name.setText(preferences.getString("seq_"+i+"_name", ""));
				// Color.parseColor accepts "#RRGGBB" and throws IllegalArgumentException on a
				// malformed string.
				login_name.setTextColor(Color.parseColor("#F59036"));
				LoginModule.commonLayout.setFontSize(login_name, 30);
				grey_bg_history_rl.addView(login_name);											// 添加登录名

				// 添加点击事件
				
				if("local".equals(plat)) {

					// Every local row, whatever its slot number, gets the same handler. It shows
					// the shared progress dialog and then runs LocalUserId.fetchUserid against the
					// host layout; this handler never dismisses the dialog itself.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							new LocalUserId(context, relativeLayout).fetchUserid();
						}
					});
				}else if(i==1 && "sina".equals(plat)) {
			
					// Each sina and tencent branch passes its slot number as a literal to
					// LoginFile, so the handler reads the slot its row was built for. The ten sina
					// branches differ only in that literal.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							// The token, expiry and uid come from LoginFile for slot 1, not from
							// the preferences values read while the row was built.
							String accessToken = loginFile.getAccess_token(1);
							Long expiresTime = loginFile.getExpiresTime(1);
							String uid = loginFile.getOtherUid(1);
							// ClassStore.accessToken is a static shared token; each click replaces
							// it outright. The platform tag set two lines down is what marks it as
							// a sina token.
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							// A valid session goes straight to SinaNick.fetchNick. Otherwise the
							// Weibo authorize flow starts, with a SinaAuthDialogListener that
							// receives this page's loginFile. In both cases the progress dialog
							// shown above stays up for the next step to handle.
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==2 && "sina".equals(plat)) {
				
					// Same flow as the slot-1 sina handler, but every LoginFile read uses slot 2.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(2);
							Long expiresTime = loginFile.getExpiresTime(2);
							String uid = loginFile.getOtherUid(2);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==3 && "sina".equals(plat)) {
				
					// Sina handler for slot 3; it rebuilds ClassStore.accessToken from slot 3's
					// stored token, expiry and uid.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(3);
							Long expiresTime = loginFile.getExpiresTime(3);
							String uid = loginFile.getOtherUid(3);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==4 && "sina".equals(plat)) {
				
					// Sina handler for slot 4; the reads are fixed to slot 4.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(4);
							Long expiresTime = loginFile.getExpiresTime(4);
							String uid = loginFile.getOtherUid(4);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==5 && "sina".equals(plat)) {
					
					// Sina handler for slot 5; the reads are fixed to slot 5.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(5);
							Long expiresTime = loginFile.getExpiresTime(5);
							String uid = loginFile.getOtherUid(5);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==6 && "sina".equals(plat)) {
					
					// Sina handler for slot 6; the reads are fixed to slot 6.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(6);
							Long expiresTime = loginFile.getExpiresTime(6);
							String uid = loginFile.getOtherUid(6);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==7 && "sina".equals(plat)) {
					
					// Sina handler for slot 7; the reads are fixed to slot 7.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(7);
							Long expiresTime = loginFile.getExpiresTime(7);
							String uid = loginFile.getOtherUid(7);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==8 && "sina".equals(plat)) {
					
					// Sina handler for slot 8; the reads are fixed to slot 8.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(8);
							Long expiresTime = loginFile.getExpiresTime(8);
							String uid = loginFile.getOtherUid(8);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==9 && "sina".equals(plat)) {

					// Sina handler for slot 9; the reads are fixed to slot 9.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(9);
							Long expiresTime = loginFile.getExpiresTime(9);
							String uid = loginFile.getOtherUid(9);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==10 && "sina".equals(plat)) {

					// Sina handler for slot 10, the highest slot the loop visits.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(10);
							Long expiresTime = loginFile.getExpiresTime(10);
							String uid = loginFile.getOtherUid(10);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("sina");
							if(ClassStore.accessToken.isSessionValid()) {
								
								SinaNick sinaNickListener = new SinaNick(context, relativeLayout);
								sinaNickListener.fetchNick();
							}else{
								
								Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
								weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==1 && "tencent".equals(plat)) {
					
					// Tencent rows follow the sina pattern. They still build an Oauth2AccessToken
					// but tag it "tencent", fetch the nickname through TencentNick, and fall back
					// to TencentWeibo with the tencent app key, redirect URL and
					// TencentAuthDialogListener.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(1);
							Long expiresTime = loginFile.getExpiresTime(1);
							String uid = loginFile.getOtherUid(1);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							// Validity is judged on the expiry time loaded from LoginFile slot 1.
							// An expired slot sends the user through tencent authorize instead of
							// the nickname fetch.
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==2 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 2; only the slot literal differs from the slot-1
					// handler.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(2);
							Long expiresTime = loginFile.getExpiresTime(2);
							String uid = loginFile.getOtherUid(2);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==3 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 3; the reads are fixed to slot 3.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(3);
							Long expiresTime = loginFile.getExpiresTime(3);
							String uid = loginFile.getOtherUid(3);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==4 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 4; the reads are fixed to slot 4.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(4);
							Long expiresTime = loginFile.getExpiresTime(4);
							String uid = loginFile.getOtherUid(4);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==5 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 5; the reads are fixed to slot 5.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(5);
							Long expiresTime = loginFile.getExpiresTime(5);
							String uid = loginFile.getOtherUid(5);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==6 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 6; the reads are fixed to slot 6.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(6);
							Long expiresTime = loginFile.getExpiresTime(6);
							String uid = loginFile.getOtherUid(6);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==7 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 7; the reads are fixed to slot 7.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(7);
							Long expiresTime = loginFile.getExpiresTime(7);
							String uid = loginFile.getOtherUid(7);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==8 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 8; the reads are fixed to slot 8.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(8);
							Long expiresTime = loginFile.getExpiresTime(8);
							String uid = loginFile.getOtherUid(8);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==9 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 9; the reads are fixed to slot 9.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(9);
							Long expiresTime = loginFile.getExpiresTime(9);
							String uid = loginFile.getOtherUid(9);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}else if(i==10 && "tencent".equals(plat)) {
					
					// Tencent handler for slot 10; it overwrites ClassStore.accessToken from slot
					// 10's data.
					grey_bg_history_rl.setOnClickListener(new OnClickListener() {				
						public void onClick(View v) {
							CommonProgressDialog.progressDialog.show();
							
							String accessToken = loginFile.getAccess_token(10);
							Long expiresTime = loginFile.getExpiresTime(10);
							String uid = loginFile.getOtherUid(10);
							ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0", uid);
							ClassStore.accessToken.setExpiresTime(expiresTime);
							ClassStore.accessToken.setPlat("tencent");
							if(ClassStore.accessToken.isSessionValid()) {
								
								TencentNick tencentNick = new TencentNick(context, relativeLayout);
								tencentNick.fetchNick();
							}else{
								
								TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
								tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
							}
						}
					});
				}
			}
			// The decrement sits outside the slot check, so empty slots are passed over too. The
			// loop stops after slot 1 is handled.
			i--;
		}
		
		// Sizing runs only after every row has been added, and the icon listeners are wired last.
		// Both steps look up views that exist only because the inflate above succeeded.
		setLoginHistory(grey_bg_history_rl);
		addListener_loginHistory();
	}

	/**
	 * Finds each fixed view of the inflated layout by resource name and passes it to
	 * LoginModule.commonLayout with numeric sizes, margins and RelativeLayout rules. findViewById
	 * returns null for an absent id, and the first call on that view would then throw.
	 */
	public void setLoginHistory(View grey_bg_history_rl) {

		RelativeLayout loginHistoryLayout = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier(
				"loginHistoryLayout", "id", CommonUtil.getPackageName()));
		// Outer panel, centered in its parent; every other lookup below sits inside this inflated
		// layout.
		LoginModule.commonLayout.commonLayout(loginHistoryLayout, 787, 551, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, -2, -3,
				-4);

		ImageView imageViewManage = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("management_account",
				"id", CommonUtil.getPackageName()));
		// FIT_END keeps the account-management image flush to the end of its bounds. Its padding
		// is set to zero before the size and top-right placement are applied.
		imageViewManage.setScaleType(ScaleType.FIT_END);
		LoginModule.commonLayout.paddingLayout(imageViewManage, 0f, 0f, 0f, 0f);
		LoginModule.commonLayout.commonImageLayout(imageViewManage, 164, 56, 0, 10, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		RelativeLayout rLayoutMiddlePart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier(
				"middlePart", "id", CommonUtil.getPackageName()));
		// The middle panel is centered and given 10 of top padding, which moves the title image at
		// the top of the panel down by that amount.
		LoginModule.commonLayout.commonLayout(rLayoutMiddlePart, 631, 521, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, -2, -3, -4);
		LoginModule.commonLayout.paddingLayout(rLayoutMiddlePart, 0f, 10f, 0f, 0f);

		ImageView imageViewTitle = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("login_game_h", "id",
				CommonUtil.getPackageName()));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTitle, 277, 62, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		RelativeLayout scrollBg = (RelativeLayout) relativeLayout.findViewById(context.getResources()
				.getIdentifier("whitebox_c", "id", CommonUtil.getPackageName()));
		// The white box uses a BELOW rule tied to the login_game_h id, so it stays under the title
		// image. The rule only takes effect when both views share the same RelativeLayout parent.
		LoginModule.commonLayout.commonLayout(scrollBg, 628, 303, 0, 17, 0, 0, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW,
				context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));

		ScrollView scrollView = (ScrollView) relativeLayout.findViewById(context.getResources().getIdentifier("scrollPart", "id",
				CommonUtil.getPackageName()));
		// The scroll view is centered in the white box; the history rows inside it scroll when
		// they overflow its bounds.
		LoginModule.commonLayout.commonLayout(scrollView, 552, 256, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, -2, -3, -4);

		ImageView imageViewHisTitle = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier(
				"login_history_h", "id", CommonUtil.getPackageName()));
		imageViewHisTitle.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewHisTitle, 126, 30, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		LinearLayout linearLayout = (LinearLayout) relativeLayout.findViewById(context.getResources()
				.getIdentifier("scrollL", "id", CommonUtil.getPackageName()));
		// The row list is placed BELOW the login_history_h heading, so the rows start under that
		// heading inside the scroll area.
		LoginModule.commonLayout.commonLayout(linearLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 5,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, RelativeLayout.BELOW, context.getResources()
						.getIdentifier("login_history_h", "id", CommonUtil.getPackageName()));

		RelativeLayout relativeLayoutIcon = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier(
				"iconPart", "id", CommonUtil.getPackageName()));
		// Bottom strip holding the three login-method icons, pinned to the bottom and centered
		// horizontally.
		LoginModule.commonLayout.commonLayout(relativeLayoutIcon, 324, 123, 0, 13, 0, 0, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_BOTTOM, -3, -4);

		RelativeLayout sinaPart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("sinaPart", "id",
				CommonUtil.getPackageName()));
		// The sina group is aligned to the parent's left; the tencent and local groups below go
		// center and right.
		LoginModule.commonLayout.commonLayout(sinaPart, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT, -2, RelativeLayout.BELOW,
				context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));
		ImageView imageViewSina = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("sina", "id",
				CommonUtil.getPackageName()));
		imageViewSina.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewSina, 92, 92, 0, 0, 0, 0, -1, -2, -3, -4);
		TextView sina_words = (TextView) relativeLayout.findViewById(context.getResources().getIdentifier("sina_words", "id",
				CommonUtil.getPackageName()));
		// Each caption sits BELOW its own icon's id and is centered horizontally.
		LoginModule.commonLayout.commonLayout(sina_words, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW, context
				.getResources().getIdentifier("sina", "id", CommonUtil.getPackageName()));
		// Scales the 92 icon width by dWidth/960 to get the caption width. For example, dWidth 960
		// gives 92, and dWidth 1280 gives about 122.7. The value is computed once and reused for
		// all three captions.
		float viewWidth = 92.0F*CommonLayout.dWidth/960.0F; 
		// This static CommonLayout.setFontSize overload takes the caption, 20, 100 and the scaled
		// width. The per-row name labels use the instance setFontSize on LoginModule.commonLayout
		// instead.
		CommonLayout.setFontSize(sina_words, 20, 100, viewWidth);

		RelativeLayout tencentPart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("tencentPart",
				"id", CommonUtil.getPackageName()));
		// Unlike the sina and local groups, the tencent group has no BELOW rule, only
		// CENTER_HORIZONTAL.
		LoginModule.commonLayout.commonLayout(tencentPart, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, -2, -3, -4);
		ImageView imageViewTencent = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent", "id",
				CommonUtil.getPackageName()));
		imageViewTencent.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTencent, 92, 92, 0, 0, 0, 0, -1, -2, -3, -4);
		TextView tencent_words = (TextView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent_words", "id",
				CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(tencent_words, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW, context
				.getResources().getIdentifier("tencent", "id", CommonUtil.getPackageName()));
		// Uses the same scaled width as the sina caption, so the three captions size alike.
		CommonLayout.setFontSize(tencent_words, 20, 100, viewWidth);

		RelativeLayout localPart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("localPart", "id",
				CommonUtil.getPackageName()));
		// The local group is aligned to the parent's right and placed under login_game_h, matching
		// the sina group's vertical placement.
		LoginModule.commonLayout.commonLayout(localPart, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -2, RelativeLayout.BELOW,
				context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));
		ImageView imageViewLocal = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("local", "id",
				CommonUtil.getPackageName()));
		imageViewLocal.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewLocal, 92, 92, 0, 0, 0, 0, -1, -2, -3, -4);
		TextView local_words = (TextView) relativeLayout.findViewById(context.getResources().getIdentifier("local_words", "id",
				CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(local_words, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW, context
				.getResources().getIdentifier("local", "id", CommonUtil.getPackageName()));
		// This is the last of the three caption sizings; it uses the viewWidth computed for the
		// sina caption.
		CommonLayout.setFontSize(local_words, 20, 100, viewWidth);

	}

	/**
	 * Wires the four fixed controls of the inflated layout: the local, sina and tencent icons, and
	 * the account-management image. It must run after showLoginHistory has inflated the layout, or
	 * each lookup returns null.
	 */
	public void addListener_loginHistory() {

		ImageView icon_phone = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("local", "id",
				CommonUtil.getPackageName()));
		icon_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// If LoginFile reports a past local login, the local icon takes the same path as a
				// local history row. Otherwise it opens the local login page.
				if (loginFile.getIsLocalLogined()) {
					CommonProgressDialog.progressDialog.show();
					
					new LocalUserId(context, relativeLayout).fetchUserid();
				} else {
					// The local login page gets a LoginFile built from context, not this page's
					// loginFile field.
					LocalLoginPage localLoginPage = new LocalLoginPage(context, relativeLayout, new LoginFile(context));
					localLoginPage.showLocalLogin();
				}
			}
		});

		ImageView icon_sina = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("sina", "id",
				CommonUtil.getPackageName()));
		icon_sina.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The sina icon always starts a fresh authorize flow. It does not check any stored
				// token and does not show the progress dialog, unlike the history rows.
				Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
				weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
			}
		});

		ImageView icon_tencent = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent", "id",
				CommonUtil.getPackageName()));
		icon_tencent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The tencent icon likewise always starts TencentWeibo authorize, with the tencent
				// key and redirect URL from LoginParams.
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
				tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
			}
		});

		ImageView mngAcc = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("management_account", "id",
				CommonUtil.getPackageName()));
		mngAcc.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// The account page gets the same host layout and LoginFile; what it shows is
				// decided by MyAccountPage.showMyaccount.
				MyAccountPage myAccountPage = new MyAccountPage(context, relativeLayout, loginFile);
				myAccountPage.showMyaccount();
			}
		});
	}
}
