package com.welvonor.publicutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Global broadcasts between the app's own parts: Context.registerReceiver and sendBroadcast, so a
 * plain sendBroadcast of the same action reaches these receivers too, and Context.unregisterReceiver
 * removes them.
 */
public class BroadCastReceiverUtil {

    public interface OnReceiveBroadcast {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Registers a receiver for the given actions that hands every broadcast to listener. Keep the
     * returned receiver to unregister it.
     */
    public static BroadcastReceiver registerBroadcastReceiver(Context context, String[] actions,
            final OnReceiveBroadcast listener) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onReceive(context, intent);
            }
        };
        // The app sends these actions itself, so other apps need not reach the receiver. Before
        // Android 13 a sender must hold the app's own signature permission from the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        return receiver;
    }

    /**
     * A null receiver (one already unregistered and dropped) is ignored.
     */
    public static void unRegisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String key, Serializable value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
