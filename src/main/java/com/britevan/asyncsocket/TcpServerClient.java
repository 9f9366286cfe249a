/*
 * Drives one accepted non-blocking socket on its own thread, takes outgoing data from other
 * threads through a pipe, and reports events on the Android main thread. write and close only put
 * small messages into the pipe. run parses them into a pending send buffer, writes that buffer
 * when the socket is writable, and posts received chunks, completed sends and disconnects to the
 * callback. Counters of queued and written bytes show how much is still unsent, and the closed
 * flag set by close suppresses callbacks that run afterwards.
 */
package com.britevan.asyncsocket;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TcpServerClient extends Thread {
    SocketChannel sc;
    Pipe p;
    /**
     * Updated only from main-thread runnables posted by run; compared with bytesQueued to decide
     * when onWritten fires.
     */
    BigInteger bytesWritten = BigInteger.ZERO;
    /**
     * Grows on the thread that calls write, by the payload length without the 5-byte header.
     */
    BigInteger bytesQueued = BigInteger.ZERO;
    TcpServerClientCallback tcc;
    boolean closed = false;

    public TcpServerClient(SocketChannel sc) throws IOException {
        this.sc = sc;
        p = Pipe.open();
        p.sink().configureBlocking(true);
        p.source().configureBlocking(false);
        start();
    }

    /**
     * Difference of the two counters, truncated to int by intValue; e.g. 300 queued and 120
     * written gives 180.
     */
    public int bytesInQueue() {
        return bytesQueued.subtract(bytesWritten).intValue();
    }

    public void setCallbackInterface(TcpServerClientCallback tcc) {
        this.tcc = tcc;
    }

    /**
     * Frames the payload as a 0 byte, its length as a big-endian int, then the bytes, so 3 bytes
     * become 8 pipe bytes. The sink is blocking, so this waits while the pipe is full, and it
     * throws once run has closed the pipe.
     */
    public void write(byte[] b) throws IOException {
        p.sink().write(ByteBuffer.wrap(new byte[] {0}));
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(b.length);
        // Rewinding after putInt resets the position so the next write sends all four length
        // bytes.
        bb.rewind();
        p.sink().write(bb);
        p.sink().write(ByteBuffer.wrap(b));
        bytesQueued = bytesQueued.add(BigInteger.valueOf(b.length));
    }

    /**
     * Queues a 1 byte behind earlier writes, so data already passed to write is still sent before
     * the socket closes. No onDisconnect is posted for this close.
     */
    public void close() throws IOException {
        if(closed) {
            throw new IOException("already closed");
        }
        try {
            p.sink().write(ByteBuffer.wrap(new byte[] {1}));
        } catch (ClosedChannelException e) {
            // The thread has already ended and released the pipe.
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void run() {
        Selector selector = null;
        try {
            // writeBuffer holds payload bytes taken from the pipe but not yet sent; selectBuffer
            // holds raw pipe bytes not yet parsed into messages.
            byte[] writeBuffer = new byte[] {};
            byte[] selectBuffer = new byte[] {};

            while (true) {
                selector = Selector.open();
                // Write readiness is only requested while unsent data is pending; reads stay watched.
                sc.register(selector, writeBuffer.length != 0 ? SelectionKey.OP_READ | SelectionKey.OP_WRITE : SelectionKey.OP_READ);
                p.source().register(selector, SelectionKey.OP_READ);
                selector.select();
                for (SelectionKey c : selector.selectedKeys()) {
                    if (c.channel() == sc && c.isReadable()) {
                        // Reads at most 1024 bytes per readiness event; a larger arrival is
                        // delivered over several onRead calls.
                        ByteBuffer bb = ByteBuffer.allocate(1024);
                        int bytesRead = -1;
                        try {
                            bytesRead = sc.read(bb);
                        } catch (Exception e) {
                        }
                        // End of stream and a read exception both close the socket and report
                        // onDisconnect; returning lets finally release the selector and pipe.
                        if (bytesRead == -1) {
                            sc.close();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (!closed && tcc != null) {
                                        tcc.onDisconnect(TcpServerClient.this);
                                    }
                                }
                            });
                            return;
                        }
                        // Copied out so the posted runnable owns its own array of exactly
                        // bytesRead bytes.
                        final byte[] readBytes = new byte[bytesRead];
                        System.arraycopy(bb.array(), 0, readBytes, 0, bytesRead);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (!closed && tcc != null) {
                                    tcc.onRead(TcpServerClient.this, readBytes);
                                }
                            }
                        });
                    } else if (c.channel() == sc && c.isWritable()) {
                        final int written;
                        try {
                            written = sc.write(ByteBuffer.wrap(writeBuffer));
                        } catch (Exception e) {
                            sc.close();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (!closed && tcc != null) {
                                        tcc.onDisconnect(TcpServerClient.this);
                                    }
                                }
                            });
                            return;
                        }
                        // Keeps the unsent tail: with 10 pending bytes and 4 written, bytes 4 to 9
                        // become the new 6-byte buffer.
                        byte[] rewrittenBytes = new byte[writeBuffer.length - written];
                        System.arraycopy(writeBuffer, written, rewrittenBytes, 0, writeBuffer.length - written);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // Counting on the main thread keeps bytesWritten in step with the
                                // posted callbacks; onWritten fires only when the total matches
                                // everything queued so far.
                                bytesWritten = bytesWritten.add(BigInteger.valueOf(written));
                                if (!closed && tcc != null && bytesWritten.equals(bytesQueued)) {
                                    tcc.onWritten(TcpServerClient.this);
                                }
                            }
                        });
                        writeBuffer = rewrittenBytes;
                        // A close byte that arrived while data was pending is honoured here once
                        // the buffer empties.
                        if (writeBuffer.length == 0 && selectBuffer.length >= 1 && selectBuffer[0] == 1) {
                            sc.close();
                            return;
                        }
                    } else if (c.channel() == p.source() && c.isReadable()) {
                        // Drains the pipe in 1024-byte chunks, appending each to selectBuffer,
                        // until a read returns less than a full chunk.
                        while (true) {
                            ByteBuffer bb = ByteBuffer.allocate(1024);
                            int bytesReadA = p.source().read(bb);
                            byte[] temp = selectBuffer.clone();
                            selectBuffer = new byte[selectBuffer.length + bytesReadA];
                            System.arraycopy(temp, 0, selectBuffer, 0, temp.length);
                            System.arraycopy(bb.array(), 0, selectBuffer, temp.length, bytesReadA);
                            if (bytesReadA != bb.capacity()) {
                                break;
                            }
                        }
                        // pipe messages: 0 followed by a 4-byte length and the data to send, or 1 to close
                        while (selectBuffer.length >= 5) {
                            if (selectBuffer[0] != 0) {
                                break;
                            }
                            int nBytes = ByteBuffer.wrap(new byte[] {selectBuffer[1], selectBuffer[2], selectBuffer[3], selectBuffer[4]})
                                    .getInt();
                            // An incomplete message stays in selectBuffer until more pipe bytes
                            // arrive. Example: [0,0,0,0,3,a,b,c,1] moves a,b,c to writeBuffer and
                            // leaves [1].
                            if (selectBuffer.length >= 5 + nBytes) {
                                byte[] selectedBytes = new byte[nBytes];
                                System.arraycopy(selectBuffer, 5, selectedBytes, 0, nBytes);
                                byte[] temp = writeBuffer.clone();
                                writeBuffer = new byte[writeBuffer.length + selectedBytes.length];
                                System.arraycopy(temp, 0, writeBuffer, 0, temp.length);
                                System.arraycopy(selectedBytes, 0, writeBuffer, temp.length, nBytes);

                                byte[] newSelectBuffer = new byte[selectBuffer.length - 5 - nBytes];
                                System.arraycopy(selectBuffer, 5 + nBytes, newSelectBuffer, 0, selectBuffer.length - 5 - nBytes);
                                selectBuffer = newSelectBuffer;
                            } else {
                                break;
                            }
                        }
                        // A leading close byte, once pending data is sent, closes the socket and
                        // ends the thread without an onDisconnect callback.
                        while (selectBuffer.length >= 1) {
                            // With [1] left but writeBuffer non-empty, the loop breaks and the
                            // close waits for the write path.
                            if (selectBuffer[0] != 1 || writeBuffer.length != 0) {
                                break;
                            }
                            sc.close();
                            return;
                        }
                    }
                }
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the returns above; a later close then finds the pipe
            // closed and ignores it.
            try {
                if (selector != null) {
                    selector.close();
                }
                p.sink().close();
                p.source().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
