/*
 * Shows the account-management screen in a caller-supplied RelativeLayout. showMyaccount clears
 * the container, inflates "accountmanager" and wires the back button, which goes to
 * FirstLoginGamePage or LoginHistoryPage depending on loginFile. It then fills the scrollL list.
 * It adds one row for the local account when loginFile reports a local login, then one row for
 * each stored history slot, read from the private "loginFile" preferences under keys
 * seq_<n>_userid, seq_<n>_plat and seq_<n>_name. Last it calls setMyaccount to size the inflated
 * views. Each history row's delete button opens an AccountPopPage for that row's slot number.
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

import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.data.SdCard;
import com.qualelio.outInterface.LoginModule;

/**
 * 管理账户页
 */
public class MyAccountPage {
	private Context context;
	private RelativeLayout relativeLayout;
	/**
	 * This one object is read for the back-button choice and the local row, and it is passed to
	 * every page and dialog this screen opens.
	 */
	private LoginFile loginFile;
	
	public MyAccountPage(Context context, RelativeLayout relativeLayout, LoginFile loginFile) {
		this.context=context;
		this.relativeLayout=relativeLayout;
		this.loginFile=loginFile;
	}
	
	/**
	 * @Description:显示管理账户页
	 */
	public void showMyaccount(){
		
		// The container is emptied so that only this page's views can match the id lookups below;
		// back_h and middlePart are also ids on other pages.
		relativeLayout.removeAllViews(); 
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is null, so the inflated root's layout params are ignored and the wrap-content
		// params below apply.
		View view = inflater.inflate(context.getResources()
				.getIdentifier("accountmanager", "layout", CommonUtil.getPackageName()), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(view, layoutParams);

		// 添加监听器
		ImageView close_btn = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"back_h", "id", CommonUtil.getPackageName()));
		// The back button is found under the same back_h id that setMyaccount later restyles.
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the first-login flag is true the back button opens FirstLoginGamePage,
				// otherwise LoginHistoryPage. Both are handed the same container and loginFile.
				if(loginFile.getIsFirstLogin()==true){
					new FirstLoginGamePage(context, relativeLayout, loginFile).showFirstLoginGame();
				}else{
					// 切回用户页
					new LoginHistoryPage(context, relativeLayout, loginFile).showLoginHistory();
				}
			}
		});
		
		// Every row built below is appended to this LinearLayout inside the scroll view, in the
		// order it is created, so the local row comes first.
		LinearLayout login_history_ll = (LinearLayout)relativeLayout
				.findViewById(context.getResources().getIdentifier("scrollL", "id", CommonUtil.getPackageName()));
		
		// The store is only read here; keys carry a slot number from 1 to 10, for example
		// seq_3_userid.
		SharedPreferences preferences = context.getSharedPreferences(
				"loginFile", Context.MODE_PRIVATE);
		
		// The local row is added only when loginFile reports a local login; local history slots
		// are skipped in the loop below, so this row is the only place a local account appears.
		if(loginFile.getIsLocalLogined()){
			
			// Each row is a grey-backed RelativeLayout holding an icon, a name and an optional
			// button on the right.
			RelativeLayout grey_bg_history_rl = new RelativeLayout(context);
			LoginModule.commonLayout.linearLayout(grey_bg_history_rl, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 11);
			grey_bg_history_rl.setBackgroundResource(context.getResources().getIdentifier(
					"grey", "drawable", CommonUtil.getPackageName()));
			login_history_ll.addView(grey_bg_history_rl);
			
			ImageView platView = new ImageView(context);
			// The fixed id 121 lets the name TextView anchor RIGHT_OF the icon. RelativeLayout
			// resolves rules among its own children, and every row is a separate RelativeLayout,
			// so reusing 121 in each row does not clash.
			platView.setId(121);
			platView.setScaleType(ScaleType.FIT_CENTER);
			LoginModule.commonLayout.paddingLayout(platView, 0, 8, 0, 8);
			// Unlike the history rows, the local icon passes CENTER_VERTICAL as its second
			// rule.
			LoginModule.commonLayout.commonLayout(platView, 62, 62, 8, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, -3, -4);
			platView.setImageResource(context.getResources().getIdentifier("local", "drawable", CommonUtil.getPackageName()));
			grey_bg_history_rl.addView(platView);
			
			TextView login_name = new TextView(context);
			// Here the rules are CENTER_VERTICAL and RIGHT_OF with anchor 121.
			// Together they place the name to the right of the platform icon in the same row.
			LoginModule.commonLayout.commonLayout(login_name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 50, 0, -1, 0, 
					0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF ,121);
			// This text is only the default; the nick checks below can replace it.
			login_name.setText(CommonUtil.model);
			login_name.setTextColor(Color.parseColor("#F59036"));
			LoginModule.commonLayout.setFontSize(login_name, 30);
			grey_bg_history_rl.addView(login_name);
			
			// The name is chosen in this order: the bound nick, then the nick from SdCard, then
			// the model string set above. The bind button is added only when both nicks are empty.
			String bindedNick=loginFile.getBindedNick();
			// The check uses "".equals, so only the empty string counts as missing; a null bound
			// nick takes this branch.
			if(!"".equals(bindedNick)){
				login_name.setText(bindedNick);
			}else{
				if(!"".equals(SdCard.getNick())){
					login_name.setText(SdCard.getNick());
				}else{
					// With no nick from either source, a bind button is placed at the right edge
					// of the row.
					ImageView bind_btn = new ImageView(context);
					bind_btn.setPadding(0, 0, 0, 0);
					bind_btn.setScaleType(ScaleType.FIT_CENTER);
					LoginModule.commonLayout.commonLayout(bind_btn, 103, 51, 0, 0, 16, 0, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL, -3, -4);
					bind_btn.setImageResource(context.getResources()
							.getIdentifier("bind", "drawable",
									CommonUtil.getPackageName()));
					grey_bg_history_rl.addView(bind_btn);
					// The dialog's style is resolved by name ("Transparent", type style); the
					// dialog is shown on every tap.
					bind_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							 BindPopPage infoDialog = new BindPopPage(context,
						             context.getResources().getIdentifier("Transparent", "style", CommonUtil.getPackageName()));
						     infoDialog.show();
						}
					});
				}
			}

		}
		// The slots are walked from 10 down to 1, so slot 10 appears at the top. For example, if
		// only slots 10 ("sina") and 3 ("qq") have userids, the rows are slot 10 with the sina
		// icon, then slot 3 with the tencent icon.
		for (int i = 10; i > 0; i--) {
			// A slot with an empty or absent userid produces no row.
			if (!"".equals(preferences.getString("seq_" + i + "_userid", ""))) {
				// Slots whose plat is "local" are left out here; the local account is shown only
				// by the row above.
				if (!"local".equals(preferences.getString("seq_" + i
						+ "_plat", ""))) {
					RelativeLayout grey_bg_history_rl = new RelativeLayout(
							context);
					LoginModule.commonLayout.linearLayout(grey_bg_history_rl,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 11);
					grey_bg_history_rl
							.setBackgroundResource(context
									.getResources()
									.getIdentifier(
											"grey",
											"drawable",
											CommonUtil
													.getPackageName()));
					login_history_ll.addView(grey_bg_history_rl);

					ImageView platView = new ImageView(context);
					platView.setId(121);
					platView.setScaleType(ScaleType.FIT_CENTER);
					LoginModule.commonLayout.paddingLayout(
							platView, 0, 6, 0, 8);
					LoginModule.commonLayout.commonLayout(platView,
							62, 62, 8, 0, 0, 0,
							RelativeLayout.ALIGN_PARENT_LEFT,
							LayoutParams.WRAP_CONTENT, -3, -4);
					// Any plat other than "sina", including an empty one, gets the tencent icon.
					String plat=preferences.getString("seq_" + i+ "_plat", "");
					if ("local".equals(plat)) {
						platView.setImageResource(context
								.getResources()
								.getIdentifier(
										"local",
										"drawable",
										CommonUtil
												.getPackageName()));
					} else if ("sina".equals(plat)) {
						platView.setImageResource(context
								.getResources()
								.getIdentifier(
										"sina",
										"drawable",
										CommonUtil
												.getPackageName()));
					} else {
						platView.setImageResource(context
								.getResources()
								.getIdentifier(
										"tencent",
										"drawable",
										CommonUtil
												.getPackageName()));
					}
					grey_bg_history_rl.addView(platView);

					TextView login_name = new TextView(context);
					LoginModule.commonLayout.commonLayout(login_name,
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 50, 0, -1, 0, 0,
							RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, 121);
					// A missing name key gives an empty label; the row is still shown.
					login_name.setText(preferences.getString(
							"seq_" + i + "_name", ""));
					login_name.setTextColor(Color
							.parseColor("#F59036"));
					LoginModule.commonLayout.setFontSize(login_name,
							30);
					grey_bg_history_rl.addView(login_name);

					// Each history row gets its own delete button at the right edge, placed the
					// same way as the bind button above.
					final ImageView del_btn = new ImageView(context);
					del_btn.setPadding(0, 0, 0, 0);
					del_btn.setScaleType(ScaleType.FIT_CENTER);
					LoginModule.commonLayout.commonLayout(del_btn,
							103, 51, 0, 0, 16, 0,
							RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.CENTER_VERTICAL, -3,
							-4);
					del_btn.setImageResource(context
							.getResources()
							.getIdentifier(
									"delete_h",
									"drawable",
									CommonUtil
											.getPackageName()));
					grey_bg_history_rl.addView(del_btn);
					// The loop variable i changes on each pass, so an anonymous listener cannot
					// capture it. Each branch therefore passes its slot as a literal, and the row
					// for slot 7 opens AccountPopPage with 7. Adding slots beyond 10 needs another
					// branch here as well as a higher loop start.
					if(i==10){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,10);
								infoDialog.show();
							}
						});
					}else if(i==9){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,9);
								infoDialog.show();
							}
						});
					}else if(i==8){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,8);
								infoDialog.show();
							}
						});
					}else if(i==7){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,7);
								infoDialog.show();
							}
						});
					}else if(i==6){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,6);
								infoDialog.show();
							}
						});
					}else if(i==5){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,5);
								infoDialog.show();
							}
						});
					}else if(i==4){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,4);
								infoDialog.show();
							}
						});
					}else if(i==3){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,3);
								infoDialog.show();
							}
						});
					}else if(i==2){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,2);
								infoDialog.show();
							}
						});
					}else if(i==1){
						del_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								AccountPopPage infoDialog = new AccountPopPage(context,
										context.getResources().getIdentifier(
												"Transparent", "style",
												CommonUtil.getPackageName()
												), loginFile, relativeLayout,1);
								infoDialog.show();
							}
						});
					}

				}
			}
		}

		// 设置UI
		setMyaccount();
		
	}
	
	/**
	 * @Description:　设置myaccount页
	 */
	public void setMyaccount() {

		// 最外层layout的设置
		RelativeLayout accountmanagerLayout = (RelativeLayout) relativeLayout
				.findViewById(context.getResources()
						.getIdentifier("accountmanagerLayout", "id",
								CommonUtil.getPackageName()));
		// setMyaccount runs after the rows exist and only lays out views that come from the
		// inflated layout.
		LoginModule.commonLayout.commonLayout(accountmanagerLayout, 787, 551, 0, 0, 0,
				0, RelativeLayout.CENTER_IN_PARENT,
				LayoutParams.WRAP_CONTENT, -3, -4);

		// 返回按钮的设置
		ImageView imageViewBack = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier("back_h",
						"id", CommonUtil.getPackageName()));
		// The back image is scaled to its end and its padding is cleared; it is placed with
		// commonImageLayout, not the commonLayout used elsewhere, and aligned to the top-right.
		imageViewBack.setScaleType(ScaleType.FIT_END);
		LoginModule.commonLayout.paddingLayout(imageViewBack, 0, 0, 0,
				0);
		
		LoginModule.commonLayout.commonImageLayout(imageViewBack, 164, 56, 0, 10,
				20, 0, RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		// middlePart的设置
		RelativeLayout rLayoutMiddlePart = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"middlePart", "id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(rLayoutMiddlePart, 631, 521, 0, 0, 0,
				0, RelativeLayout.CENTER_IN_PARENT,
				LayoutParams.WRAP_CONTENT, -3, -4);
		// Padding is applied after commonLayout, on the same middlePart view.
		LoginModule.commonLayout.paddingLayout(rLayoutMiddlePart, 0, 10, 0, 0);
		

		// 标题的设置
		ImageView imageViewTitle = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"management_account_a", "id", CommonUtil.getPackageName()));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTitle, 277, 62, 0, 0, 0,
				0, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		// 框的设置
		RelativeLayout scrollBg = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"whitebox_c", "id", CommonUtil.getPackageName()));
		// RelativeLayout.BELOW puts the white box under the
		// management_account_a title.
		LoginModule.commonLayout.commonLayout(scrollBg, 628, 385, 0, 17, 0, 0,
				RelativeLayout.CENTER_HORIZONTAL, LayoutParams.WRAP_CONTENT,
				RelativeLayout.BELOW, context.getResources().getIdentifier(
						"management_account_a", "id", CommonUtil.getPackageName()));

		// The scroll view is centred in its parent; the rows added in showMyaccount scroll inside
		// it.
		ScrollView scrollView = (ScrollView)relativeLayout
				.findViewById(context.getResources().getIdentifier("scrollPart", "id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(scrollView, 552,339, 0, 0, 0, 0,
				RelativeLayout.CENTER_IN_PARENT, LayoutParams.WRAP_CONTENT, -3,
				-4);

		ImageView imageViewHisTitle = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"login_history_h", "id", CommonUtil.getPackageName()));
		imageViewHisTitle.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewHisTitle, 126, 30, 0, 0, 0,
				0, RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		
		// scrollView里linearLayout的设置
		LinearLayout linearLayout = (LinearLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier("scrollL", "id", CommonUtil.getPackageName()));
		// The first two numbers are the values of MATCH_PARENT (-1) and WRAP_CONTENT (-2). The
		// list is anchored BELOW login_history_h, so the account rows start under the history
		// title image.
		LoginModule.commonLayout.commonLayout(linearLayout,-1,-2, 0, 5, -1, -2,0,0,RelativeLayout.BELOW,context.getResources().getIdentifier("login_history_h", "id", CommonUtil.getPackageName()));

	}
}
