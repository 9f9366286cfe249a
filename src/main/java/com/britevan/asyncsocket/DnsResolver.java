/*
 * Looks up every address of a host name on a thread started by the constructor, then posts the
 * result or the failure to a DnsResolverCallback on the main looper. cancel only sets a flag read
 * by the posted runnable, so cancelling before delivery drops the callback while the lookup itself
 * runs on.
 */
package com.britevan.asyncsocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

public class DnsResolver extends Thread {

	private static final String TAG = "DnsResolver";
	DnsResolverCallback callback;
	String hostName;

	public DnsResolver(DnsResolverCallback callback, String hostName) {
		Log.d(TAG, "DnsResolver hostName:" + hostName);
		this.callback = callback;
		this.hostName = hostName;
		start();
	}
	
	boolean cancelled = false;

	/**
	 * A second cancel throws, and callers such as TcpClient.close pass that exception up.
	 */
	public void cancel() throws IOException {
		Log.d(TAG, "cancel ");
		if (cancelled) {
			throw new IOException("already cancelled");
		}
		cancelled = true;
	}

	@Override
	public void run() {
		try {

			final InetAddress[] ia = InetAddress.getAllByName(hostName);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelled) {
						return;
					}

					callback.onResolved(ia);
				}
			});
		} catch (final Exception e) {
			Log.d(TAG, "run FAILED");
			e.printStackTrace();
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelled) {
						return;
					}

					callback.onResolveFailed();
				}
			});
		}

	}

}
