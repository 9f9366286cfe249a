/*
 * Receives each accepted connection, already wrapped as a TcpServerClient.
 */
package com.britevan.asyncsocket;

public interface TcpServerCallback {
    void onNewClient(TcpServer ts, TcpServerClient tc);
}
