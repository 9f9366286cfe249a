/*
 * Receives a DNS lookup outcome: every address found, or failure without detail.
 */
package com.britevan.asyncsocket;

import java.net.InetAddress;

public interface DnsResolverCallback {

	void onResolved(InetAddress[] ia);
	
	void onResolveFailed();
}
