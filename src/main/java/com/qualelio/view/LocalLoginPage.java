/*
 * Shows the local-login screen inside a caller-supplied RelativeLayout. showLocalLogin clears that
 * container, inflates the "locallogin" layout by resource name, then calls setLocalLogin to size
 * and place the inflated views through LoginModule.commonLayout and addListener_localLogin to
 * attach the two button handlers. Both helpers look views up in the container, so they must run
 * after the inflation has added the views. Every layout, id and drawable is resolved at run time
 * with getIdentifier against CommonUtil.getPackageName().
 */
package com.qualelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.url.LocalUserId;

/**
 * 
 * 本地登陆页
 */
public class LocalLoginPage {
	/**
	 * Used to get the inflater and resources, and also passed on to LocalUserId when login is
	 * tapped.
	 */
	private Context context;
	/**
	 * The caller owns this container; showLocalLogin empties and refills it, and every
	 * findViewById in this class searches it.
	 */
	private RelativeLayout relativeLayout;

	private CommonUtil commonUtil;

	/**
	 * Only the context and container are kept; no views are touched until showLocalLogin runs.
	 */
	public LocalLoginPage(Context context, RelativeLayout relativeLayout,
			LoginFile loginFile) {
		this.context = context;
		this.relativeLayout = relativeLayout;

		commonUtil = new CommonUtil(context);
	}

	/**
	 * @Description:　显示本地登陆页
	 */
	public void showLocalLogin() {

		// Clearing first means the lookups that follow search only this page's views, so ids such
		// as back_h and middlePart, which other pages also use, resolve to this page.
		relativeLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated view's own root layout params are dropped, so the
		// wrap-content params below are the ones the container applies.
		View view = inflater
				.inflate(
						context.getResources().getIdentifier("locallogin",
								"layout", CommonUtil.getPackageName()),
						null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(view, layoutParams);

		// 设置页面
		setLocalLogin();
		// 添加监听器
		addListener_localLogin();
	}

	/**
	 * @Description:　设置本地登陆页
	 */
	public void setLocalLogin() {

		// 最外层layout的设置
		RelativeLayout localLoginLayout = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"localLoginLayout", "id", CommonUtil.getPackageName()));
		// The calls without an anchor end with the pair -3, -4; the anchored calls below pass
		// RelativeLayout.BELOW and a view id in those two places instead.
		LoginModule.commonLayout.commonLayout(localLoginLayout, 787, 551, 0,
				0, 0, 0, RelativeLayout.CENTER_IN_PARENT,
				LayoutParams.WRAP_CONTENT, -3, -4);

		// middlePart的设置
		RelativeLayout rLayoutMiddlePart = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"middlePart", "id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(rLayoutMiddlePart, 644, 416, 0,
				33, 0, 0, RelativeLayout.CENTER_IN_PARENT,
				LayoutParams.WRAP_CONTENT, -3, -4);

		// 标题的设置
		ImageView imageViewTitle = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier(
						"native_login", "id", CommonUtil.getPackageName()));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewTitle, 277, 62, 0, 0, 0,
				0, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		// 框的设置
		RelativeLayout whiteBox = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier("whitebox_a",
						"id", CommonUtil.getPackageName()));
		// RelativeLayout.BELOW puts the box under the native_login title.
		// Renaming that id breaks the anchor.
		LoginModule.commonLayout.commonLayout(whiteBox, 642, 285, 0, 17, 0, 0,
				RelativeLayout.CENTER_HORIZONTAL, LayoutParams.WRAP_CONTENT, RelativeLayout.BELOW,
				context.getResources().getIdentifier("native_login", "id",
						CommonUtil.getPackageName()));

		// 文字的设置
		TextView localTipTextView = (TextView) relativeLayout
				.findViewById(context.getResources().getIdentifier("localTip",
						"id", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(localTipTextView, 550, 250, 0,
				30, 0, 0, RelativeLayout.CENTER_HORIZONTAL,
				LayoutParams.WRAP_CONTENT, -3, -4);
		// The font size is set after the layout call, on the same TextView.
		LoginModule.commonLayout.setFontSize(localTipTextView, 32);

		// 左右按钮的设置
		RelativeLayout relativeLayoutBtnPart = (RelativeLayout) relativeLayout
				.findViewById(context.getResources().getIdentifier("btnPart",
						"id", CommonUtil.getPackageName()));
		// btnPart is anchored BELOW whitebox_a, so the button row follows the white box; renaming
		// whitebox_a in the layout breaks this anchor.
		LoginModule.commonLayout.commonLayout(relativeLayoutBtnPart, 558, 83, 0,
				-30, 0, 0, RelativeLayout.CENTER_HORIZONTAL,
				LayoutParams.WRAP_CONTENT, RelativeLayout.BELOW, context.getResources()
						.getIdentifier("whitebox_a", "id",
								CommonUtil.getPackageName()));

		// back_h is aligned to its parent's left edge and box_bh to its right edge.
		// addListener_localLogin looks up both ids again, so a rename must be made in both places.
		ImageView imageViewBack = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier("back_h",
						"id", CommonUtil.getPackageName()));
		imageViewBack.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewBack, 191, 75, 0, 0, 0,
				0, RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

		ImageView imageViewLogin = (ImageView) relativeLayout
				.findViewById(context.getResources().getIdentifier("box_bh",
						"id", CommonUtil.getPackageName()));
		imageViewLogin.setScaleType(ScaleType.FIT_CENTER);
		LoginModule.commonLayout.commonLayout(imageViewLogin, 191, 75, 0, 0, 0,
				0, RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

	}

	/**
	 * @Description:　添加login页controller
	 */
	public void addListener_localLogin() {

		// 登陆按钮事件
		ImageView login_btn = (ImageView) relativeLayout.findViewById(context
				.getResources().getIdentifier("box_bh", "id",
						CommonUtil.getPackageName()));
		// The shared progress dialog is shown before the fetch starts. Each tap builds a new
		// LocalUserId, which is given the same context and container.
		login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonProgressDialog.progressDialog.show();

				new LocalUserId(context, relativeLayout).fetchUserid();
			}
		});
		// 返回按钮事件
		ImageView cancel_btn = (ImageView) relativeLayout.findViewById(context
				.getResources().getIdentifier("back_h", "id",
						CommonUtil.getPackageName()));
		// Back does not rebuild an earlier page here; it goes through the static
		// LoginModule.doLogin entry.
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginModule.doLogin();
			}
		});

	}

}
