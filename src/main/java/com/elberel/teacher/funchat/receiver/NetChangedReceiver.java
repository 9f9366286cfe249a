package com.elberel.teacher.funchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive has an empty body, so any broadcast delivered here is ignored.
 */
public class NetChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "NetChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
