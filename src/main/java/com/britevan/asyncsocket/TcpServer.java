/*
 * Accepts TCP connections on a port in a background thread and hands each one, wrapped in a
 * TcpServerClient, to a TcpServerCallback on the Android main thread. The constructor opens a pipe
 * and starts the thread. run binds a non-blocking server channel and waits on a selector that
 * watches both that channel and the pipe's read end. close sets a shared flag and writes one byte
 * into the pipe so the blocked select returns and the loop stops. Connections whose hand-over runs
 * after that are closed instead of delivered.
 */
package com.britevan.asyncsocket;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class TcpServer extends Thread {

    private TcpServerCallback tsc;
    private int port;
    /**
     * Wake-up channel: close writes to the blocking sink, and run watches the non-blocking source
     * in its selector.
     */
    private Pipe p;
    private boolean closed = false;

    public TcpServer(final int port, final TcpServerCallback tsc) throws IOException {
        this.port = port;
        this.tsc = tsc;
        p = Pipe.open();
        p.sink().configureBlocking(true);
        p.source().configureBlocking(false);
        start();
        System.out.println("TcpServer constructor");
    }

    /**
     * Throws on a second call. The byte written is never read; it only makes the pipe source
     * readable so select returns.
     */
    public void close() throws IOException {
        if(closed) {
            throw new IOException("already closed");
        }
        closed = true;
        // wake up the selector so the accept loop sees the closed flag
        try {
            p.sink().write(ByteBuffer.wrap(new byte[] {0}));
        } catch (ClosedChannelException e) {
            // The thread has already ended and released the pipe.
        }
    }

    @Override
    public void run() {

        System.out.println("TcpServer running");
        ServerSocketChannel ssc = null;
        try {
            ssc = ServerSocketChannel.open();
            ssc.socket().bind(new InetSocketAddress(port));
            ssc.configureBlocking(false);

            while (!closed) {
                System.out.println("TcpServer selecting");

                // A fresh selector is opened each pass and closed at its end, so keys and the
                // selected-key set never carry over between iterations.
                Selector selector = Selector.open();
                p.source().register(selector, SelectionKey.OP_READ);
                ssc.register(selector, SelectionKey.OP_ACCEPT);
                selector.select();
                Set keys = selector.selectedKeys();
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    SelectionKey key = (SelectionKey) iter.next();
                    System.out.println("Channel is " + key.channel());
                    if (key.isAcceptable() && key.channel() == ssc) {
                        System.out.println("Is acceptable");
                        final SocketChannel sc = ssc.accept();
                        sc.configureBlocking(false);
                        // The closed flag is checked again when this runs on the main looper, so a
                        // socket accepted just before close is closed rather than handed to the
                        // callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                try {
                                    if (!closed) {
                                        TcpServerClient client = new TcpServerClient(sc);
                                        tsc.onNewClient(TcpServer.this, client);
                                    } else {
                                        sc.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                selector.close();
            }
            ssc.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (ssc != null) {
                try {
                    ssc.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        } finally {
            // Both pipe ends are closed on every exit path; a later close call then gets
            // ClosedChannelException and ignores it.
            try {
                p.sink().close();
                p.source().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
