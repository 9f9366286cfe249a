package com.britevan.asyncsocket;

/**
 * Each callback receives the TcpClient instance that the event belongs to.
 */
public interface TcpClientCallback {
    void onRead(TcpClient tc, byte[] b);
    void onWritten(TcpClient tc);
    void onConnect(TcpClient tc);
    //Triggered if the connect failed for whatever reason.
    void onConnectFailed(TcpClient tc);
    void onDisconnected(TcpClient tc);
}
