/*
 * Events an SSLClient reports: connect outcome, disconnection, decrypted incoming bytes and
 * completion of queued writes.
 */
package com.britevan.asyncsocket;

public interface SSLClientCallback {

	void onConnect(SSLClient sslClient);
	void onConnectFailed(SSLClient sslClient);
	void onDisconnected(SSLClient sslClient);
	void onRead(SSLClient sslClient, byte[] data);
	void onWritten(SSLClient sslClient);
}
