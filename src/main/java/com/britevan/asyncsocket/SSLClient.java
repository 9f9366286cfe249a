/*
 * Layers TLS over a TcpClient using an SSLEngine in client mode that checks the server name as
 * HTTPS does. The TcpClient's onConnect starts the handshake and sends its first records. Each
 * onRead appends ciphertext to a shared buffer, advances the handshake, reports onConnect once the
 * handshake completes, and then unwraps complete records and passes the plaintext on. write wraps
 * plaintext into records and hands them to TcpClient.write. Engine errors go through fail, which
 * closes the TCP connection and reports either a failed connect or a disconnect depending on
 * connectSent.
 */
package com.britevan.asyncsocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

public class SSLClient implements TcpClientCallback {

	SSLEngine engine;
	TcpClient client;

	SSLClientCallback callback;

	public SSLClient(String host, int port, SSLClientCallback sslcallback) throws IOException, NoSuchAlgorithmException, KeyManagementException, CertificateException, KeyStoreException {

		this.callback = sslcallback;
		
		// Constructing the TcpClient starts its DNS lookup at once; TCP events then come back to
		// this object.
		client = new TcpClient(this, host, port);

		SSLContext context = SSLContext.getInstance("SSL");

		// Default trust managers validate the server certificate chain
		context.init(null, null, null);

		// Passing host and port gives the engine the peer name used for endpoint identification
		// and session reuse.
		engine = context.createSSLEngine(host, port);

		SSLParameters sslParameters = engine.getSSLParameters();
		sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
		engine.setSSLParameters(sslParameters);
	}

	@Override
	public void onConnect(TcpClient client) {
		try {

			// Client mode must be set before beginHandshake, because the engine cannot switch
			// modes once handshaking has begun.
			engine.setUseClientMode(true);
			engine.beginHandshake();
			System.out.println(engine.getHandshakeStatus());

			// Sends records and runs delegated tasks until the engine needs peer data or has
			// nothing left to do; the server's replies arrive later through onRead.
			while (true) {

				if (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {

					int packetBufferSize = engine.getSession().getPacketBufferSize();
					while (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
						System.out.println("IN OOOOOOP");
						// An empty source buffer is enough, because handshake wraps produce
						// records without application data.
						ByteBuffer appData = ByteBuffer.allocate(0);
						ByteBuffer netData = ByteBuffer.allocate(packetBufferSize);

						SSLEngineResult result = null;
						try {
							result = engine.wrap(appData, netData);
						} catch (SSLException e) {
							fail(e);
							return;
						}

						// Only the first bytesProduced bytes of netData hold output, so only those
						// are sent.
						byte[] data = new byte[result.bytesProduced()];
						System.arraycopy(netData.array(), 0, data, 0, data.length);
						try {
							this.client.write(data);
						} catch (IOException e) {
							e.printStackTrace();
						}
						System.out.println("RESULT IS " + result.getStatus());
						// On overflow the output buffer grows by 1024 bytes for the next pass;
						// after a successful wrap it goes back to the session's application buffer
						// size.
						if (result.getStatus() == Status.BUFFER_OVERFLOW) {
							packetBufferSize = packetBufferSize + 1024;
						} else if (result.getStatus() == Status.OK) {
							packetBufferSize = engine.getSession().getApplicationBufferSize();
						} else if (result.getStatus() == Status.CLOSED) {
							System.out.println("WHAT TO DO?");
						} else if (result.getStatus() == Status.BUFFER_UNDERFLOW) {
							System.out.println("BUFFER_UNDERFLOW while wrapping?");
						}
					}




				} else if (engine.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
					// The delegated task runs here on the callback thread and blocks it until the
					// task finishes.
					final Runnable r = engine.getDelegatedTask();
					r.run();
				} else {
					break;
				}
			}
		} catch (Exception e) {
			fail(e);
		}
	}

	/**
	 * A TLS error closes the TCP connection. Before the handshake has completed it is reported as
	 * a failed connect, after it as a disconnect.
	 */
	private void fail(Exception e) {
		e.printStackTrace();
		try {
			// close throws if the TcpClient is already closed; that is logged and ignored so the
			// callback below is still made.
			client.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (connectSent) {
			callback.onDisconnected(this);
		} else {
			callback.onConnectFailed(this);
		}
	}

	@Override
	public void onConnectFailed(TcpClient client) {
		this.callback.onConnectFailed(this);
	}

	@Override
	public void onDisconnected(TcpClient client) {
		this.callback.onDisconnected(this);
		
	}

	/**
	 * Ciphertext received but not yet consumed by the engine. onRead appends to it, and each
	 * unwrap trims off what it consumed.
	 */
	byte[] buffer = new byte[0];
	/**
	 * Becomes true once the handshake ends and onConnect has been reported, so the callback fires
	 * only once and fail can tell a failed connect from a disconnect.
	 */
	boolean connectSent = false;

	@Override
	public void onRead(TcpClient client, byte[] data) {


		// New bytes go after the leftovers; for example, 15 unconsumed bytes plus 100 new ones
		// give a 115-byte buffer.
		byte[] buffer2 = new byte[data.length + buffer.length];
		System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
		System.arraycopy(data, 0, buffer2, buffer.length, data.length);

		buffer = buffer2;


		try {



			// Allows one unwrap batch per onRead during the handshake, and one more after each
			// delegated task, since records read before the task may still be buffered. If the
			// engine still needs unwrap afterwards, the loop exits and waits for more bytes.
			boolean doUnwrap = true;

			// Steps the handshake until the engine reports no handshake pending, or until it needs
			// unwrap after this call's unwrap batch has been used up.
			Loop: while (true) {


				if (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {

					int packetBufferSize = engine.getSession().getPacketBufferSize();
					while (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
						System.out.println("IN OOOOOOP");
						ByteBuffer appData = ByteBuffer.allocate(0);
						ByteBuffer netData = ByteBuffer.allocate(packetBufferSize);

						SSLEngineResult result = null;
						try {
							result = engine.wrap(appData, netData);
						} catch (SSLException e) {
							fail(e);
							return;
						}

						byte[] wrapped = new byte[result.bytesProduced()];
						System.arraycopy(netData.array(), 0, wrapped, 0, wrapped.length);
						try {
							this.client.write(wrapped);
						} catch (IOException e) {
							e.printStackTrace();
						}
						System.out.println("RESULT IS " + result.getStatus());
						if (result.getStatus() == Status.BUFFER_OVERFLOW) {
							packetBufferSize = packetBufferSize + 1024;
						} else if (result.getStatus() == Status.OK) {
							packetBufferSize = engine.getSession().getApplicationBufferSize();
						} else if (result.getStatus() == Status.CLOSED) {
							System.out.println("WHAT TO DO?");
						} else if (result.getStatus() == Status.BUFFER_UNDERFLOW) {
							System.out.println("BUFFER_UNDERFLOW while wrapping?");
						}
					}




				} else if (engine.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
					final Runnable r = engine.getDelegatedTask();
					r.run();
					doUnwrap = true;
				} else if (engine.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP) {
					if (doUnwrap) {
						doUnwrap = false;



						// Each pass wraps the current buffer afresh, so netData's position counts
						// only the bytes consumed in this pass.
						int packetBufferSize = engine.getSession().getApplicationBufferSize();

						System.out.println("ENTER LOOP");

						while (true) {
							ByteBuffer appData = ByteBuffer.allocate(packetBufferSize);
							ByteBuffer netData = ByteBuffer.wrap(buffer);

							SSLEngineResult result = null;
							try {
								result = engine.unwrap(netData, appData);
							} catch (Exception e1) {
								fail(e1);
								return;
							}


							byte[] decrypted = new byte[result.bytesProduced()];
							System.arraycopy(appData.array(), 0, decrypted, 0, decrypted.length);
							try {
								System.out.println("CALLIGN FROM LINE XYZ2");
								// Called even when the unwrap produced no application bytes, in
								// which case it passes an empty array.
								callback.onRead(this, decrypted);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// netData's capacity equals buffer's length, so this keeps the
							// unconsumed tail: from 115 bytes with 90 consumed, 25 remain.
							byte[] remaining = new byte[netData.capacity() - netData.position()];
							System.arraycopy(this.buffer, netData.position(), remaining, 0, remaining.length);
							buffer = remaining;

							if (result.getStatus() == Status.BUFFER_OVERFLOW) {
								System.out.println("BUFFER OVERFLOW");
								packetBufferSize = packetBufferSize + 1024;
							} else if (result.getStatus() == Status.BUFFER_UNDERFLOW) {
								// Underflow means the buffer ends inside a record, so more bytes
								// must arrive through a later onRead.
								System.out.println("BUFFER UNDERFLOW or CLOSED");
								break;
							} else if (result.getStatus() == Status.CLOSED) {
								System.out.println("BUFFER UNDERFLOW or CLOSED");
								break;
							} else if (result.getStatus() == Status.OK) {
								// An OK result with nothing consumed would repeat forever, so the
								// batch stops.
								if (result.bytesConsumed() == 0) {
									break;
								}


								packetBufferSize = engine.getSession().getApplicationBufferSize();
							}

						}

						// Returns to the status checks, since the unwrap may have left the engine
						// needing to wrap a reply or run a task.
						continue;



					} else {
						break Loop;
					}
				} else {
					// With no handshake pending the connection is ready, and onConnect is reported
					// once.
					if (!connectSent) {
						callback.onConnect(SSLClient.this);
						connectSent = true;
					}

					break Loop;
				}
			}

			// Reached whichever way Loop exits. It unwraps each complete record left in buffer, so
			// application data that arrived with the last handshake records is also delivered.
			int packetBufferSize = engine.getSession().getApplicationBufferSize();
			while (true) {
				System.out.println("IN LOOP AFTER");
				ByteBuffer appData = ByteBuffer.allocate(packetBufferSize);
				ByteBuffer netData = ByteBuffer.wrap(buffer);

				SSLEngineResult result = null;
				try {
					result = engine.unwrap(netData, appData);
				} catch (SSLException e1) {
					fail(e1);
					return;
				}

				byte[] decrypted = new byte[result.bytesProduced()];
				System.arraycopy(appData.array(), 0, decrypted, 0, decrypted.length);
				try {
					System.out.println("CALLIGN FROM LINE XY");
					callback.onRead(this, decrypted);
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Drops exactly the bytes the engine consumed; for example, 60 buffered with 45
				// consumed leave 15 for the next pass or the next onRead.
				byte[] remaining = new byte[buffer.length - result.bytesConsumed()];
				System.arraycopy(this.buffer, result.bytesConsumed(), remaining, 0, remaining.length);
				buffer = remaining;


				// Retries the same remaining bytes with an output buffer 1024 bytes larger.
				if (result.getStatus() == Status.BUFFER_OVERFLOW) {
					packetBufferSize = packetBufferSize + 1024;
					continue;
				} else if (result.getStatus() == Status.BUFFER_UNDERFLOW) {
					break;
				} else if (result.getStatus() == Status.CLOSED) {
					break;
				} else if (result.getStatus() == Status.OK) {
					if (result.bytesConsumed() == 0) {
						break;
					}

					packetBufferSize = engine.getSession().getApplicationBufferSize();
				}

			}

		} catch (Exception e) {
			fail(e);
		}


	}

	@Override
	public void onWritten(TcpClient client) {
		this.callback.onWritten(this);
	}

	/**
	 * Encrypts data in one or more wrap passes. Each pass sends its output through TcpClient.write
	 * and keeps the unconsumed remainder; for example, if the first pass consumes 16384 of 40000
	 * bytes, the next starts with 23616. Empty input sends nothing.
	 */
	public void write(byte[] data) throws IOException, InterruptedException {

		int packetBufferSize = engine.getSession().getApplicationBufferSize();
		while (true) {
			if (data.length == 0) {
				break;
			}
			ByteBuffer appData = ByteBuffer.wrap(data);
			ByteBuffer netData = ByteBuffer.allocate(packetBufferSize);

			SSLEngineResult result = engine.wrap(appData, netData);
			// A closed engine consumes nothing, so the loop would never end.
			if (result.getStatus() == Status.CLOSED) {
				throw new IOException("closed");
			}

			byte[] data1 = new byte[result.bytesProduced()];
			System.arraycopy(netData.array(), 0, data1, 0, result.bytesProduced());
			// Throws unless the TcpClient has reached CONNECTED.
			client.write(data1);


			byte[] data2 = new byte[data.length - result.bytesConsumed()];
			System.arraycopy(data, result.bytesConsumed(), data2, 0, data2.length);

			data = data2;

			// Overflow grows the output buffer by 1024 bytes, and the unconsumed input is retried
			// on the next pass.
			if (result.getStatus() == Status.BUFFER_OVERFLOW) {
				packetBufferSize = packetBufferSize + 1024;
			}
		}

	}

}
