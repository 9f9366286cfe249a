package com.elberel.teacher.funchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvonor.publicutils.SystemUtils;

/**
 * Registered by the application for connectivity changes. Each one is passed on as the app's
 * network_connected or network_disconnected broadcast, which MainActivity and AutoOfflineHelper
 * listen for.
 */
public class NetChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "NetChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = SystemUtils.isNetworkAvailable(context) ? "network_connected" : "network_disconnected";
		context.sendBroadcast(new Intent(context.getPackageName() + ".action." + state));
	}

}
