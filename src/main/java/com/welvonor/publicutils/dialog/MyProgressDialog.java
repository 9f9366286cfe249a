/*
 * A modal dialog that cannot be cancelled by default and shows a message with either a looping
 * frame animation or a ProgressButton. The constructor inflates the layout, sets up the views for
 * the chosen mode, and sets the content view. The static helpers build the dialog and show it in
 * one call. Only the progress mode reacts to updateProgressButton, and only the animation mode
 * stops its animation on dismiss.
 */
package com.welvonor.publicutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.CustomViews.ProgressButton;
import com.welvonor.publicutils.R;

public class MyProgressDialog extends Dialog {

	private View mvRoot;
	private Context context;
	private String mMsg;

	private ProgressButton progressButton;

	private TextView hintTv;

	private AnimationDrawable animationDrawable = null;
	private boolean hasProgress;
	/**
	 * Progress runs on a 0 to 100 scale.
	 */
	private static final int MAX = 100;
	private int mProgress;

	public MyProgressDialog(Context context, String msg) {
		// Defaults to the animation mode, without a progress button.
		this(context, msg, false);
	}

	public MyProgressDialog(Context context, String msg, boolean hasProgress) {
		super(context, R.style.dialog);
		this.context = context;
		mMsg = msg;
		this.hasProgress = hasProgress;
		initView();
		this.setContentView(mvRoot);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	public static MyProgressDialog showProgressDialog(Context context,String msg){
		MyProgressDialog dialog = new MyProgressDialog(context, msg);
		dialog.show();
		return dialog;
	}
	
	public static MyProgressDialog showProgressDialog(Context context,String msg,boolean canceledOnTouchOutside,boolean cancelable){
		// Always uses the animation mode; the two flags override the defaults the constructor set.
		MyProgressDialog dialog = new MyProgressDialog(context, msg);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	private void initView() {
		mvRoot = LayoutInflater.from(context).inflate(R.layout.progress_view,
				null);
		if (hasProgress) {
			initProgressbarWithProgress();
		} else {
			initProgressbar();
		}
	}

	/**
	 * hintTv is bound in both init paths, so this works in either mode.
	 */
	public void setHint(String str) {
		hintTv.setText(str);
	}

	private void initProgressbar() {
		hintTv = (TextView) mvRoot.findViewById(R.id.progress_message);
		hintTv.setText(mMsg);
		ImageView imageView = ((ImageView) mvRoot
				.findViewById(R.id.progress_view));
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.anim.loading_animation);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		// Not one-shot, so the frames keep cycling until dismiss stops them.
		animationDrawable.setOneShot(false);
		animationDrawable.start(); // 播放
	}

	private void initProgressbarWithProgress() {
		hintTv = (TextView) mvRoot.findViewById(R.id.progress_message);
		hintTv.setText(mMsg);
		progressButton = (ProgressButton) mvRoot.findViewById(R.id.progress_view_progress);
		progressButton.setVisibility(View.VISIBLE);
		progressButton.setPinned(true);
		progressButton.setMax(MAX);
		// Starts full, matching zero progress under the inversion in updateProgressButton.
		progressButton.setProgress(MAX);
		progressButton.setProgressColor(context.getResources().getColor(R.color.progress_default_progress_color));
		progressButton.setCircleColor(context.getResources().getColor(R.color.progress_default_circle_color));
	}

	/**
	 * 更新progressbutton
	 */
	public void updateProgressButton(int currentProgress,String msg) {
		// In animation mode progressButton is never bound, so the update is skipped.
		if (hasProgress) {
			mProgress = currentProgress;
			// The button shows work remaining: progress 30 sets it to 70, and 100 sets it to 0.
			progressButton.setProgress(MAX - mProgress);
			mMsg=msg;
			hintTv.setText(mMsg);
		}
	}



	@Override
	public void dismiss() {
		// Dismissing a dialog that is not showing does nothing, and exceptions from dismissing or
		// from stopping the animation are caught and ignored.
		if (isShowing()) {
			try {
				super.dismiss();
				// animationDrawable is assigned only in animation mode.
				if (!hasProgress) {
					animationDrawable.stop();
				}
			} catch (Exception e) {

			}
		}
	}

}
