/*
 * Turns a call-end broadcast, successful or failed, into a launch of PointerActivity that carries
 * the broadcast's extras. The launch is skipped when those extras flag the call as already
 * reported.
 */
package com.elberel.teacher.funchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.main.PointerActivity;

public class ChatChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "ChatChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(TAG, "onReceiver .. action == " + intent.getAction());

		String action = intent.getAction();

		if (action.equals("com.elberel.teacher.funchat.CALLEND_SUC") ||
				action.equals("com.elberel.teacher.funchat.CALLEND_FAIL")) {
			Bundle bundle = intent.getExtras();

			// A missing isReport key reads as false, so only an explicit true suppresses the
			// launch.
			boolean hasReport = bundle.getBoolean("isReport");
			if (hasReport) {
				return;
			}
			// The original action and firstReview=true are written into the same bundle before it
			// is copied onto the launch intent.
			bundle.putString("action", action);
			bundle.putBoolean("firstReview", true);
			Intent it = new Intent(context, PointerActivity.class);
			it.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver's non-activity context.
			// CLEAR_TOP closes any activities above an existing PointerActivity in its task.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}

	}
}
