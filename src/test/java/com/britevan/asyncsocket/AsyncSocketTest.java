/*
 * Runs the socket library's TCP client and server, DNS resolver and TLS client against real
 * loopback sockets. Each test's callback objects record into the shared events list and the
 * received buffer. await idles the main looper while it polls, because the callbacks are only
 * delivered when that looper runs. Ports come from freePort, and after a TcpServer is built the
 * test sleeps 200 ms so that it can start listening before a client connects. The TLS tests make a
 * keystore with the JDK's keytool and serve it from a blocking SSLServerSocket on its own thread.
 */
package com.britevan.asyncsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The socket library over loopback, through its own classes; callbacks arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncSocketTest {

    /**
     * Callback names in the order they were delivered; JUnit makes a new test object for each
     * test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every byte handed to an onRead callback, appended in arrival order.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives each wait up to 30 s; the 5 ms sleep between looper idles lets the socket threads
        // make progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Port 0 lets the OS pick an unused port; the socket is closed before returning, so the port
     * is free but not reserved, and connecting to it with no server is refused.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A TcpServer whose clients echo what they read. */
    private TcpServer echoServer(int port) throws Exception {
        // Every accepted client writes back each chunk it reads, so the TCP client should receive
        // exactly the bytes it sent.
        return new TcpServer(port, (server, client) -> client.setCallbackInterface(new TcpServerClientCallback() {
            public void onRead(TcpServerClient c, byte[] b) {
                try {
                    c.write(b);
                } catch (Exception e) {
                    // Rethrown unchecked because the callback method declares no exceptions.
                    throw new RuntimeException(e);
                }
            }

            public void onWritten(TcpServerClient c) {
                events.add("server written");
            }

            public void onDisconnect(TcpServerClient c) {
                events.add("server disconnect");
            }
        }));
    }

    private class Client implements TcpClientCallback {
        public void onRead(TcpClient tc, byte[] b) {
            received.write(b, 0, b.length);
        }

        public void onWritten(TcpClient tc) {
            events.add("written");
        }

        public void onConnect(TcpClient tc) {
            events.add("connect");
        }

        public void onConnectFailed(TcpClient tc) {
            events.add("connect failed");
        }

        public void onDisconnected(TcpClient tc) {
            events.add("disconnected");
        }
    }

    @Test
    public void tcpClientAndServerEcho() throws Exception {
        int port = freePort();
        TcpServer server = echoServer(port);
        Thread.sleep(200);
        TcpClient client = new TcpClient(new Client(), "127.0.0.1", port);
        await(() -> events.contains("connect"));

        client.write("hello".getBytes(StandardCharsets.UTF_8));
        // Waits for all 5 echoed bytes and a written notice from both ends, so the client's send
        // queue should be empty by the next assertion.
        await(() -> received.size() == 5 && events.contains("written") && events.contains("server written"));
        assertEquals("hello", received.toString("UTF-8"));
        assertEquals(0, client.bytesInQueue());

        client.close();
        // Closing the client must reach the server as a disconnect before the server is closed.
        await(() -> events.contains("server disconnect"));
        server.close();
    }

    /** Output waiting to go out must not stop reads: both ends echo a payload larger than the socket buffers. */
    @Test
    public void largeEchoKeepsReadingWhileWriting() throws Exception {
        int port = freePort();
        TcpServer server = echoServer(port);
        Thread.sleep(200);
        TcpClient client = new TcpClient(new Client(), "127.0.0.1", port);
        await(() -> events.contains("connect"));

        // 8 MiB holding i mod 256 (the byte cast wraps), so any lost or reordered chunk shows in
        // assertArrayEquals. If either end stopped reading while its output was queued, both sides
        // would fill their buffers and the await would time out.
        byte[] payload = new byte[8 * 1024 * 1024];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        client.write(payload);
        await(() -> received.size() == payload.length);
        assertArrayEquals(payload, received.toByteArray());
        client.close();
        server.close();
    }

    /** A server client that writes and closes at once still sends what it wrote. */
    @Test
    public void aServerClientClosedRightAfterAWriteSendsItFirst() throws Exception {
        int port = freePort();
        // The accept callback writes "bye" and closes at once, so the test passes only if close
        // lets the queued bytes go out first.
        TcpServer server = new TcpServer(port, (s, c) -> {
            try {
                c.write("bye".getBytes(StandardCharsets.UTF_8));
                c.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(200);
        new TcpClient(new Client(), "127.0.0.1", port);
        await(() -> received.size() == 3);
        assertEquals("bye", received.toString("UTF-8"));
        server.close();
    }

    @Test
    public void connectToClosedPortFails() throws Exception {
        // Nothing listens on this port, so the connect is refused; exactly one event, connect
        // failed, must arrive, with no disconnected after it.
        new TcpClient(new Client(), "127.0.0.1", freePort());
        await(() -> events.contains("connect failed"));
        assertEquals(1, events.size());
    }

    @Test
    public void dnsResolverResolvesLocalhostAndFailsOnUnknownName() throws Exception {
        List<InetAddress> found = new ArrayList<>();
        new DnsResolver(new DnsResolverCallback() {
            public void onResolved(InetAddress[] ia) {
                found.add(ia[0]);
            }

            public void onResolveFailed() {
                events.add("failed");
            }
        }, "localhost");
        // onResolved only adds to found and the lookup doesn't fail, so events stays empty for the
        // second lookup below.
        await(() -> !found.isEmpty());
        assertTrue(found.get(0).isLoopbackAddress());

        new DnsResolver(new DnsResolverCallback() {
            public void onResolved(InetAddress[] ia) {
                events.add("resolved");
            }

            public void onResolveFailed() {
                events.add("failed");
            }
        }, "no-such-host.invalid");
        await(() -> !events.isEmpty());
        assertEquals(List.of("failed"), events);
    }

    private class Tls implements SSLClientCallback {
        public void onConnect(SSLClient c) {
            events.add("connect");
        }

        public void onConnectFailed(SSLClient c) {
            events.add("connect failed");
        }

        public void onDisconnected(SSLClient c) {
            events.add("disconnected");
        }

        public void onRead(SSLClient c, byte[] data) {
            received.write(data, 0, data.length);
        }

        public void onWritten(SSLClient c) {
            events.add("written");
        }
    }

    /** A new PKCS12 store holding a self-made certificate for localhost. */
    private static File selfMadeStore() throws Exception {
        File store = new File(java.nio.file.Files.createTempDirectory("tls").toFile(), "localhost.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:::1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        // A non-zero exit means no keystore, and failing here keeps a later TLS error from hiding
        // the cause.
        assertEquals(0, keytool.waitFor());
        return store;
    }

    /** A TLS server on localhost with the store's key; its one client gets "echo:" and its first 4 bytes. */
    private static SSLServerSocket tlsServer(File store) throws Exception {
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext serverContext = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, with a backlog of 1, bound to localhost's address.
        SSLServerSocket listener = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("localhost"));
        // Serves a single connection. It reads exactly 4 bytes, looping because read may return
        // fewer, and answers "echo:" plus those bytes. The final read() keeps the socket open
        // until the client sends more or closes.
        new Thread(() -> {
            try (SSLSocket s = (SSLSocket) listener.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] b = new byte[4];
                int n = 0;
                while (n < 4) {
                    n += in.read(b, n, 4 - n);
                }
                out.write(("echo:" + new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                out.flush();
                in.read();
            } catch (Exception e) {
                // Only printed, because it runs off the test thread; in the untrusted-server test
                // the failed handshake ends up here.
                e.printStackTrace();
            }
        }).start();
        return listener;
    }

    /** A TLS server with a certificate for localhost, trusted through the JVM's trust-store setting. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
    public void sslClientTalksToLocalTlsServer() throws Exception {
        File store = selfMadeStore();
        // Points the JVM's default trust store at the keytool store, so the client accepts the
        // self-made certificate.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        SSLServerSocket listener = tlsServer(store);

        SSLClient client = new SSLClient("localhost", listener.getLocalPort(), new Tls());
        await(() -> events.contains("connect"));
        client.write("ping".getBytes(StandardCharsets.UTF_8));
        // toString() decodes with the platform charset, which is enough here because the reply is
        // ASCII.
        await(() -> received.toString().equals("echo:ping"));
        assertTrue(events.contains("written"));
        listener.close();

        // The listener is closed, so a fresh client on a free port must report connect failed
        // through the same callback.
        new SSLClient("localhost", freePort(), new Tls());
        await(() -> events.contains("connect failed"));
    }

    /** A certificate that the client doesn't trust fails the connect; nothing can be written after it. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void sslClientRefusesAnUntrustedServer() throws Exception {
        // Without these properties only the default trusted authorities apply, and the self-made
        // certificate is not among them.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        SSLServerSocket listener = tlsServer(selfMadeStore());

        SSLClient client = new SSLClient("localhost", listener.getLocalPort(), new Tls());
        await(() -> events.contains("connect failed"));
        try {
            // A write after the handshake failed must throw IOException instead of queuing the
            // bytes.
            client.write("ping".getBytes(StandardCharsets.UTF_8));
            fail("written after a failed handshake");
        } catch (java.io.IOException expected) {
        }
        // A failed handshake must produce neither a connect event nor a disconnected event.
        assertFalse(events.contains("connect"));
        assertFalse(events.contains("disconnected"));
        listener.close();
    }
}
