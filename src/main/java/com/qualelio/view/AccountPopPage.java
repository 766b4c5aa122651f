/*
 * Confirmation dialog for deleting one saved login. onCreate builds the view tree in code from
 * drawables looked up by name in the host package, lays it out through LoginModule.commonLayout,
 * then wires the two buttons. Cancel only dismisses the dialog. Delete dismisses it, removes entry
 * seq from LoginFile, and builds and shows a MyAccountPage over the same RelativeLayout and
 * LoginFile.
 */
package com.qualelio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginModule;

public class AccountPopPage extends Dialog {
	private LoginFile loginFile;
	/**
	 * Index of the history entry to remove, passed unchanged to delteLoginHistory.
	 */
	private int seq;
	private Context context;
	private RelativeLayout relativeLayout;

	public AccountPopPage(Context context, int theme, LoginFile loginFile,
			RelativeLayout relativeLayout, int seq) {
		super(context, theme);
		this.context = context;
		this.loginFile = loginFile;
		this.relativeLayout = relativeLayout;
		this.seq = seq;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Names are resolved with getIdentifier against CommonUtil.getPackageName(), so each name
		// must exist in that package; a missing one yields id 0.
		this.context.setTheme(context.getResources().getIdentifier("dim",
				"style", CommonUtil.getPackageName()));
		RelativeLayout bg = new RelativeLayout(context);
		bg.setBackgroundResource(context.getResources().getIdentifier("tck",
				"drawable", CommonUtil.getPackageName()));
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bg.setLayoutParams(rLayoutParams);

		RelativeLayout middle = new RelativeLayout(context);
		// middle is padded inside the tck background, and the rules passed to commonLayout place
		// the tip at top center, cancel at bottom left and delete at bottom right.
		LoginModule.commonLayout.paddingLayout(middle, 41f, 50f, 41f, 41f);
		LoginModule.commonLayout.commonLayout(middle, 458f, 230f, 0, 0, 0, 0,
				-1, -2,
				-3, -4);
		bg.addView(middle);

		ImageView imageViewTip = new ImageView(context);
		imageViewTip.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageViewTip.setImageResource(context.getResources().getIdentifier(
				"sure_delete_h", "drawable", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(imageViewTip, 346f, 31f, 0, 0,
				0, 0, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP,
				-3, -4);
		middle.addView(imageViewTip);

		ImageView imageViewCancelBtn = new ImageView(context);
		// addListener_DelHistory finds the buttons again through bg.findViewById with ids 1 and 2,
		// so these ids and those lookups must change together.
		imageViewCancelBtn.setId(1);
		imageViewCancelBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageViewCancelBtn.setImageResource(context.getResources()
				.getIdentifier("cancel_button_h", "drawable",
						CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(imageViewCancelBtn, 145f, 57f, 0,
				0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_BOTTOM, -3,
				-4);
		middle.addView(imageViewCancelBtn);

		ImageView imageViewDelBtn = new ImageView(context);
		imageViewDelBtn.setId(2);
		imageViewDelBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageViewDelBtn.setImageResource(context.getResources().getIdentifier(
				"delete_button_h", "drawable", CommonUtil.getPackageName()));
		LoginModule.commonLayout.commonLayout(imageViewDelBtn, 145f, 57f, 0, 0,
				0, 0, RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_BOTTOM, -3,
				-4);
		middle.addView(imageViewDelBtn);

		addContentView(bg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Must run after both buttons are added to bg, because the lookups search that tree.
		addListener_DelHistory(bg);
	}

	private void addListener_DelHistory(RelativeLayout bg) {

		ImageView cancelBtn = (ImageView) bg.findViewById(1);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageView delBtn = (ImageView) bg.findViewById(2);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The entry is deleted before the new MyAccountPage is built, so that page is
				// created only after the removal.
				loginFile.delteLoginHistory(seq);
				MyAccountPage myAccountPage = new MyAccountPage(context,
						relativeLayout, loginFile);
				myAccountPage.showMyaccount();
			}
		});

	}
}
