/*
 * Runs one TCP connection on a dedicated thread with non-blocking NIO and reports its events to a
 * TcpClientCallback on the main looper. The constructor opens a pipe and starts a DnsResolver.
 * onResolved stores the first address, moves to CONNECTING and starts the thread, whose run loop
 * selects on the socket and the pipe's read end. write and close never touch the socket: they push
 * commands into the pipe, and run decodes them into an outgoing buffer or a shutdown. state and
 * the write counters are changed by callers of write and close and by runnables the thread posts
 * to the main looper, never directly by the thread itself.
 */
package com.britevan.asyncsocket;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TcpClient extends Thread implements DnsResolverCallback {

    private static final String TAG = "TcpClient";
    /**
     * First address returned by the lookup. It is set in onResolved just before the thread starts,
     * and start makes it visible to run.
     */
    InetAddress inetAddress;
    String host;
    int port;
    /**
     * Moves RESOLVING, CONNECTING, CONNECTED, then CLOSED, or to CLOSED from any earlier state.
     * Posted runnables check it so that events after close are dropped.
     */
    TcpClient.State state;
    TcpClientCallback tcc;
    /**
     * Carries write and close commands to the I/O thread. The sink blocks so each command is
     * written whole, and the source is non-blocking because a selector only accepts non-blocking
     * channels.
     */
    Pipe pipe;
    DnsResolver dnsResolver;
    /**
     * True from a write until the posted write result finds every queued byte sent.
     */
    private boolean isSending;
    /**
     * Totals over the connection's life: bytesQueued grows in write, and bytesWritten grows as the
     * thread's socket writes are posted back. The two are equal when nothing is pending.
     */
    BigInteger bytesWritten;
    BigInteger bytesQueued;

    public TcpClient(TcpClientCallback tcc, String host, int port)
            throws IOException {
        this.bytesWritten = BigInteger.ZERO;
        this.bytesQueued = BigInteger.ZERO;
        this.state = State.RESOLVING;
        Log.d("TcpClient", "TcpClient host:" + host + " port:" + port);
        this.tcc = tcc;
        this.host = host;
        this.port = port;
        this.pipe = Pipe.open();
        this.pipe.sink().configureBlocking(true);
        this.pipe.source().configureBlocking(false);
        // Starts the lookup thread at once; its outcome arrives on the main looper as onResolved
        // or onResolveFailed.
        this.dnsResolver = new DnsResolver(this, host);
    }

    public boolean isSending() {
        return this.isSending;
    }

    public int bytesInQueue() {
        // For example, 300 bytes queued and 120 written leave 180 in flight.
        return this.bytesQueued.subtract(this.bytesWritten).intValue();
    }

    public void write(byte[] data) throws IOException, InterruptedException {
        String dataStr = null;

        try {
            dataStr = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("TcpClient", "write dataStr:" + dataStr);
        // Only allowed once postConnect's runnable has set CONNECTED, so the thread's socket is
        // connected when the command arrives.
        if (this.state != State.CONNECTED) {
            throw new IOException("not connected");
        } else {
            this.isSending = true;
            Log.d("TcpClient", "write1");
            // One data command is three sink writes: command byte 0, the payload length as four
            // big-endian bytes (ByteBuffer's default order), then the payload. A 3-byte payload
            // puts 8 bytes in the pipe.
            ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[]{0});
            Log.d("TcpClient", "write1 header data length:" + byteBuffer.array().length);
            this.pipe.sink().write(byteBuffer);
            Log.d("TcpClient", "write2");
            ByteBuffer lengthPrefix = ByteBuffer.allocate(4);
            Log.d("TcpClient", "write3 data.length:" + data.length);
            lengthPrefix.putInt(data.length);
            Log.d("TcpClient", "write4 byteBuffer data length" + lengthPrefix.array().length);
            // putInt leaves the position at the end, so it is reset to make all four bytes get
            // written.
            lengthPrefix.rewind();
            Log.d("TcpClient", "write5");
            this.pipe.sink().write(lengthPrefix);
            Log.d("TcpClient", "write6");
            this.pipe.sink().write(ByteBuffer.wrap(data));
            Log.d("TcpClient", "write7");
            // Counted after the command is in the pipe; the write-complete check in run compares
            // bytesWritten against this total.
            this.bytesQueued = this.bytesQueued.add(BigInteger.valueOf(data.length));
            Log.d("TcpClient", "write8");
        }
    }

    @TargetApi(11)
    public void close() throws IOException {
        // A second close throws.
        if (this.state == State.CLOSED) {
            throw new IOException("already closed");
        } else {
            // While resolving, the I/O thread has not started. cancel drops the pending lookup
            // callback and the pipe is closed here, so the command write below fails and is
            // caught.
            if (this.state == State.RESOLVING) {
                this.dnsResolver.cancel();
                closePipe();
            }

            // Set before the command so that runnables already posted by the thread see CLOSED and
            // skip their callbacks.
            this.state = State.CLOSED;

            try {
                // Command byte 1 makes the thread close the socket once queued output is sent.
                this.pipe.sink().write(ByteBuffer.wrap(new byte[]{1}));
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        Log.d("TcpClient", "run");
        // Runs on this thread after onResolved calls start; every callback is posted to the main
        // looper.
        SocketChannel serverSocketChannel = null;
        try {
            serverSocketChannel = SocketChannel.open();
            // buffer holds decoded payload bytes not yet written to the socket; pipeBuffer holds
            // pipe bytes not yet parsed into whole commands.
            byte[] buffer = new byte[0];
            byte[] pipeBuffer = new byte[0];
            serverSocketChannel.configureBlocking(false);
            // A non-blocking connect returns true only if it completed at once; otherwise
            // completion is awaited through the selector.
            boolean isConnectSuccess = serverSocketChannel.connect(new InetSocketAddress(this.inetAddress, this.port));
            Log.d("TcpClient", "run isConnectSuccess:" + isConnectSuccess);
            boolean connectFlag = isConnectSuccess;
            if (isConnectSuccess) {
                postConnect();
            }

            while (true) {
                // A fresh selector is made each pass and closed at its end, so the interest set is
                // rebuilt from connectFlag and buffer every time.
                Selector selector = Selector.open();
                if (!connectFlag) {
                    // 8 is SelectionKey.OP_CONNECT: until connected, only completion of the
                    // connect is watched on the socket.
                    serverSocketChannel.register(selector, 8);
                } else {
                    // Reads stay watched while output is queued.
                    serverSocketChannel.register(selector, buffer.length != 0 ? 1 | 4 : 1);
                }

                // 1 is OP_READ. The pipe is always watched, so write and close commands wake
                // select.
                this.pipe.source().register(selector, 1);
                selector.select();

                keyLoop:
                for (SelectionKey selectionKey : selector.selectedKeys()) {
                    if (selectionKey.channel() == serverSocketChannel && selectionKey.isConnectable()) {
                        Log.d("TcpClient", "run selectionKey.channel() == socketChannel:" + (selectionKey.channel() == serverSocketChannel));
                        Log.d("TcpClient", "run isConnectable:" + selectionKey.isConnectable());

                        try {
                            // false means the connect is still pending. In either case continue
                            // skips the other checks on this key.
                            if (serverSocketChannel.finishConnect()) {
                                postConnect();
                                connectFlag = true;
                            }

                            continue;
                        } catch (Exception e) {
                            Log.d("TcpClient", "MOH");
                            e.printStackTrace();
                            // A failed connect is reported as onConnectFailed, and the finally
                            // block closes the pipe.
                            serverSocketChannel.close();
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    state = State.CLOSED;
                                    tcc.onConnectFailed(TcpClient.this);
                                }
                            });
                            selector.close();
                            return;
                        }
                    }

                    if (selectionKey.channel() == serverSocketChannel && selectionKey.isReadable()) {
                        Log.d("TcpClient", "run selectionKey.channel() == socketChannel:" + (selectionKey.channel() == serverSocketChannel));
                        Log.d("TcpClient", "run isReadable:" + selectionKey.isReadable());
                        // Reads at most 1024 bytes per selection; anything more stays readable and
                        // is read on later passes.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

                        int n;
                        try {
                            n = serverSocketChannel.read(byteBuffer);
                        } catch (Exception e) {
                            // A read error is handled like end of stream, as a disconnect.
                            n = -1;
                        }

                        Log.w("TcpClient", "run onDisconnected n:" + n);
                        if (n == -1) {
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            serverSocketChannel.close();
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped when close() has already set CLOSED, so a requested
                                    // close is not reported as a disconnect.
                                    if (state == State.CLOSED) {
                                        return;
                                    }

                                    state = State.CLOSED;
                                    tcc.onDisconnected(TcpClient.this);
                                }
                            });
                            selector.close();
                            return;
                        }

                        // Copies exactly the n bytes read into a fresh array that the posted
                        // runnable owns.
                        final byte[] data = new byte[n];
                        System.arraycopy(byteBuffer.array(), 0, data, 0, n);


                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                if (state == State.CLOSED) {
                                    return;
                                }

                                tcc.onRead(TcpClient.this, data);
                            }
                        });
                    } else if (selectionKey.channel() == serverSocketChannel && selectionKey.isWritable()) {
                        Log.d("TcpClient", "run selectionKey.channel() == socketChannel:" + (selectionKey.channel() == serverSocketChannel));
                        Log.d("TcpClient", "run isWritable:" + selectionKey.isWritable());

                        int n;
                        try {
                            // The write may be partial; n is the number of bytes that left the
                            // buffer.
                            n = serverSocketChannel.write(ByteBuffer.wrap(buffer));
                        } catch (Exception e) {
                            Log.w("TcpClient", "run Exception:" + e);
                            serverSocketChannel.close();
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (state == State.CLOSED) {
                                        return;
                                    }

                                    state = State.CLOSED;
                                    tcc.onDisconnected(TcpClient.this);
                                }
                            });
                            selector.close();
                            return;
                        }

                        // Keeps the unsent tail; for example, 10 buffered and 4 written leave 6,
                        // so OP_WRITE stays registered on the next pass.
                        final byte[] data = new byte[buffer.length - n];
                        System.arraycopy(buffer, n, data, 0, buffer.length - n);
                        // Count every chunk written, partial writes included
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper. onWritten fires only when every byte
                                // passed to write has gone out and the connection is still
                                // CONNECTED.
                                bytesWritten = bytesWritten.add(BigInteger.valueOf(n));
                                if (state == State.CONNECTED &&
                                        bytesWritten.equals(bytesQueued)
                                        ) {
                                    isSending = false;
                                    tcc.onWritten(TcpClient.this);
                                }
                            }
                        });

                        buffer = data;
                        // A close command waiting behind data runs as soon as the last byte is
                        // written.
                        if (buffer.length == 0 && pipeBuffer.length >= 1 && pipeBuffer[0] == 1) {
                            serverSocketChannel.close();
                            selector.close();
                            return;
                        }
                    } else if (selectionKey.channel() == this.pipe.source() && selectionKey.isReadable()) {
                        Log.d("TcpClient", "run selectionKey.channel() == pipe.source():" + (selectionKey.channel() == serverSocketChannel));
                        Log.d("TcpClient", "run isReadable:" + selectionKey.isReadable());

                        int n;
                        // Reads the pipe in 1024-byte chunks. A full chunk means more may be
                        // waiting, so it is appended and the pipe is read again; a shorter read
                        // ends the batch and starts parsing.
                        do {
                            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                            n = this.pipe.source().read(byteBuffer);
                            Log.d("TcpClient", "Bytes read: " + n);
                            byte[] data = new byte[pipeBuffer.length + n];
                            System.arraycopy(pipeBuffer, 0, data, 0, pipeBuffer.length);
                            System.arraycopy(byteBuffer.array(), 0, data, pipeBuffer.length, n);
                            if (n != byteBuffer.capacity()) {
                                pipeBuffer = data;

                                // Commands: 0 + 4-byte length + payload queues data, 1 closes
                                while (pipeBuffer.length >= 5 && pipeBuffer[0] == 0) {
                                    byteBuffer = ByteBuffer.wrap(new byte[]{pipeBuffer[1], pipeBuffer[2], pipeBuffer[3], pipeBuffer[4]});
                                    int dataLength = byteBuffer.getInt();
                                    // For an incomplete command, pipeBuffer keeps it and continue
                                    // keyLoop moves on. For example, a header giving length 3 with
                                    // only 6 bytes present waits for the rest on a later select.
                                    if (pipeBuffer.length < dataLength + 5) {
                                        continue keyLoop;
                                    }

                                    byte[] commandBytes = new byte[dataLength];
                                    System.arraycopy(pipeBuffer, 5, commandBytes, 0, dataLength);
                                    byte[] buffer2 = new byte[buffer.length + commandBytes.length];
                                    System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
                                    System.arraycopy(commandBytes, 0, buffer2, buffer.length, dataLength);
                                    buffer = buffer2;
                                    // Removes the parsed command so the loop sees the next one.
                                    byte[] rest = new byte[pipeBuffer.length - 5 - dataLength];
                                    System.arraycopy(pipeBuffer, 5 + dataLength, rest, 0, pipeBuffer.length - 5 - dataLength);
                                    pipeBuffer = rest;
                                }

                                // A close command is only acted on once every earlier data command
                                // is consumed and sent.
                                if (pipeBuffer.length >= 1 && pipeBuffer[0] == 1 && buffer.length == 0) {
                                    Log.d("TcpClient", "run close command");
                                    serverSocketChannel.close();
                                    selector.close();
                                    return;
                                }

                                Log.d("TcpClient", "run no more commands");
                                break;
                            }

                            pipeBuffer = data;
                        } while (n >= 0);
                    }
                }

                selector.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("TcpClient", "connect IOException e:" + e.toString());
            if (serverSocketChannel != null) {
                try {
                    serverSocketChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (state == State.CLOSED) {
                        return;
                    }

                    boolean wasConnected = state == State.CONNECTED;
                    state = State.CLOSED;
                    if (wasConnected) {
                        tcc.onDisconnected(TcpClient.this);
                    } else {
                        tcc.onConnectFailed(TcpClient.this);
                    }
                }
            });
        } finally {
            // Runs on every exit, so a later close() finds the sink closed, and its command write
            // throws and is caught.
            closePipe();
        }

    }

    @Override
    public void onResolved(InetAddress[] ia) {
        // Only the first resolved address is tried.
        Log.d("TcpClient", "onResolved inetAddress:" + ia[0].getHostAddress());
        inetAddress = ia[0];
        state = State.CONNECTING;
        // Thread.start may be called only once; it runs run() on the new thread.
        start();
    }

    @Override
    public void onResolveFailed() {
        // Called on the main looper by the resolver. The I/O thread never started, so the pipe is
        // closed here.
        state = State.CLOSED;
        System.out.println("DNS FAILED");
        closePipe();
        tcc.onConnectFailed(this);
    }

    /**
     * Posts the CONNECTED change and onConnect to the main looper, and skips both if close() ran
     * first.
     */
    private void postConnect() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (state == TcpClient.State.CLOSED) {
                    return;
                }

                state = TcpClient.State.CONNECTED;
                Log.d("TcpClient", "run CONNECTED");
                tcc.onConnect(TcpClient.this);
            }
        });
    }

    private void closePipe() {
        try {
            // Each end is closed in its own try, so a failure on one still lets the other be
            // closed.
            this.pipe.source().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.pipe.sink().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    enum State {
        RESOLVING,
        CLOSED,
        CONNECTING,
        CONNECTED;

    }
}
