/*
 * Keeps at most one yes/no dialog for MainActivity that offers to go back online. Yes calls
 * gotoOnLine, and cancelling calls showOnline(false). A call made while the dialog is visible is
 * ignored, and cacelReOnlineDialog cancels it from outside.
 */
package com.elberel.teacher.funchat.main;

import android.content.DialogInterface;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.views.SimpleDialog;

public class ReOnlineDialogHelper {

	private static final String TAG = ReOnlineDialogHelper.class.getSimpleName();
	private MainActivity activity;
	private SimpleDialog dialog;

	ReOnlineDialogHelper(MainActivity activity) {
		this.activity = activity;
	}

	public void showReOnlineDialog(String msg) {
		// No dialog is built for an activity that is finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
            BugTagsLog.d(TAG, "ReOnlineDialogHelper,dialog is already showing,no need handle.");
			return;
		}
		
		String negtiveBtn = activity.getString(R.string.no);
		String positiveBtn = activity.getString(R.string.yes);
		
		
		SimpleDialog.onButtonClick buttonClick = new SimpleDialog.onButtonClick() {
			@Override
			public void onPosBtnClick() {
                BugTagsLog.d(TAG, "reOnlineBtn click..");
				activity.gotoOnLine();
			}
			@Override
			public void onNegBtnClick() {
			}
		};
		
		dialog = new SimpleDialog(activity, buttonClick, msg, positiveBtn, negtiveBtn);
		// Cancelable, so back or an outside tap fires the cancel listener and calls
		// showOnline(false).
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                BugTagsLog.d(TAG, "dialog canceled..");
				activity.showOnline(false);
			}
		});
		dialog.show();
	}

	public void cacelReOnlineDialog() {
		if (dialog != null && dialog.isShowing()) {
            BugTagsLog.d(TAG, "cacelReOnlineDialog,canceled");
			// cancel() also runs the OnCancelListener, so this path calls showOnline(false) too.
			// Clearing the field makes the next show build a new dialog.
			dialog.cancel();
			dialog =null;
		}
	}
	
}
