/*
 * Main-thread notifications of received bytes, drained send queue, and peer disconnect.
 */
package com.britevan.asyncsocket;

public interface TcpServerClientCallback {
    void onRead(TcpServerClient tcc, byte[] b);
    void onWritten(TcpServerClient tcc);
    void onDisconnect(TcpServerClient tcc);
}
