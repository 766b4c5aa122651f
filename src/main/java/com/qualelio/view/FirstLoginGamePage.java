/*
 * Builds the first login screen inside a caller-supplied RelativeLayout, offering a local account,
 * Sina Weibo and Tencent Weibo as three image buttons. showFirstLoginGame replaces whatever the
 * container held with the inflated "firstlogin" layout, then wires the click handlers, and finally
 * sizes and places each view through LoginModule.commonLayout. Every layout and view id is
 * resolved by name against CommonUtil.getPackageName(), so the layout must define each named id or
 * the lookup finds no view. The container and loginFile are handed on to whichever login flow a
 * click starts, so that flow draws into the same area.
 */
package com.qualelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.url.LocalUserId;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

//要求在登陆界面显示三个图标分别对应不同的用户
public class FirstLoginGamePage {
	private Context context = null;
	private LoginFile loginFile = null;
	private RelativeLayout relativeLayout = null;
	private CommonUtil commonUtil = null;
	
	
	/**
	 * Only stores references; nothing is drawn until showFirstLoginGame is called.
	 */
	public FirstLoginGamePage(Context context, RelativeLayout relativeLayout, LoginFile loginFile){
		this.context = context;
		this.loginFile = loginFile;
		this.relativeLayout = relativeLayout;
		commonUtil = new CommonUtil(this.context);
	}
	
	public void showFirstLoginGame()
	{
		// Sets the shared static flag to "login" before any auth dialog can be opened from this
		// screen's buttons.
		LoginModule.oauthFlag = "login";
		// Clearing first means repeated calls show one copy of the screen instead of stacking
		// layouts.
		relativeLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is found by name at run time, so it must exist under the package returned by
		// CommonUtil.getPackageName().
		View view = inflater.inflate(context.getResources().getIdentifier(
			"firstlogin", "layout", CommonUtil.getPackageName()), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(view, layoutParams);
		// Listeners and sizing must run after addView, because both look views up through
		// relativeLayout's hierarchy.
		addListener_loginGame();
		setLoginGameLayout();
	}
	
	/**
	 * Each handler closes over the context, relativeLayout and loginFile held by this instance.
	 */
	public void addListener_loginGame()
	{
	
		ImageView icon_phone = (ImageView) relativeLayout
		.findViewById(context
				.getResources()
				.getIdentifier("local_h", "id", CommonUtil.getPackageName()));
		icon_phone.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// An earlier local login skips the form: the shared progress dialog is shown and
				// LocalUserId fetches the id directly, so CommonProgressDialog.progressDialog must
				// already be created by then.
				if(loginFile.getIsLocalLogined())
				{
					CommonProgressDialog.progressDialog.show();
					new LocalUserId(context,relativeLayout).fetchUserid();
				}
				else
				{
					// Otherwise the local login form replaces this screen in the same container;
					// it gets a new LoginFile built from context, not the one held here.
					LocalLoginPage localLoginPage = new LocalLoginPage(context, relativeLayout, new LoginFile(context));
					localLoginPage.showLocalLogin();
				}
			
			}
		});
		ImageView icon_sina = (ImageView) relativeLayout
		.findViewById(context
				.getResources()
				.getIdentifier("sina_h", "id", CommonUtil.getPackageName()));
		icon_sina.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// The Weibo instance is requested with the configured app key and redirect URL on
				// each click; SinaAuthDialogListener receives the container and loginFile to carry
				// the flow on.
				Weibo weibo = Weibo.getInstance(
	    				LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
					weibo.authorize(context,
							new SinaAuthDialogListener(context, relativeLayout,loginFile));
			}
		});
		ImageView icon_tencent = (ImageView) relativeLayout
		.findViewById(context
				.getResources()
				.getIdentifier("tencent_h", "id", CommonUtil.getPackageName()));	
		icon_tencent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as Sina, using the Tencent key, redirect URL and
				// TencentAuthDialogListener.
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
				tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout,loginFile));
			}
		});
	}
	/**
	 * Applies fixed sizes and placement rules to each named view; the numeric arguments go
	 * straight to LoginModule.commonLayout.
	 */
	public void setLoginGameLayout(){
		RelativeLayout firstLoginLayout = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("firstLoginLayout", "id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(firstLoginLayout,   787,551,0,0,0,0,RelativeLayout.CENTER_IN_PARENT,LayoutParams.WRAP_CONTENT,-3,-4);
		RelativeLayout rLayoutMiddlePart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("middlePart", "id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(rLayoutMiddlePart,   646,457,0,33,0,0,RelativeLayout.CENTER_IN_PARENT,LayoutParams.WRAP_CONTENT,-3,-4);
		ImageView imageViewTitle = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));
		imageViewTitle.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTitle,  277,62,0,0,0,0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_TOP,-3,-4);
		RelativeLayout relativeLayoutIcon = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("iconPart", "id", CommonUtil.getPackageName()));
		// The icon row spans the parent's width and sits below the title image, by passing the
		// title's resolved id together with RelativeLayout.BELOW.
		LoginModule.commonLayout.commonLayout(relativeLayoutIcon,   LayoutParams.MATCH_PARENT,222,0,64,0,0,RelativeLayout.CENTER_HORIZONTAL,LayoutParams.WRAP_CONTENT,RelativeLayout.BELOW,context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));
		// All three icons get the same 166 by 222 size, and the rules put Sina at the left,
		// Tencent in the centre and the local icon at the right of the row.
		ImageView imageViewSina = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("sina_h", "id", CommonUtil.getPackageName()));
		imageViewSina.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewSina,  166,222,0,0,0,0,RelativeLayout.ALIGN_PARENT_LEFT,LayoutParams.WRAP_CONTENT,RelativeLayout.BELOW,context.getResources().getIdentifier("login_game_h", "id", CommonUtil.getPackageName()));
		ImageView imageViewTencent = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent_h", "id", CommonUtil.getPackageName()));
		imageViewTencent.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTencent,  166,222,83,0,0,0,RelativeLayout.CENTER_IN_PARENT,LayoutParams.WRAP_CONTENT,-3,-4);
		ImageView imageViewLocal = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("local_h", "id", CommonUtil.getPackageName()));
		imageViewLocal.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewLocal,  166,222,0,0,0,0,RelativeLayout.ALIGN_PARENT_RIGHT,LayoutParams.WRAP_CONTENT,-3,-4);
		ImageView imageViewWelcome = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("welcom", "id", CommonUtil.getPackageName()));
		imageViewWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The welcome image is pinned to the bottom edge, opposite the title at the top.
		LoginModule.commonLayout.commonLayout(imageViewWelcome,  472,34,0,0,0,0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_BOTTOM,-3,-4);
	}
}
