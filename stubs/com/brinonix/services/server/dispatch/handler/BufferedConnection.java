/*
 * Stand-in for the services-layer server (not the real engine): the buffers of one accepted client
 * connection.
 */
package com.brinonix.services.server.dispatch.handler;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.io.IBufferedConnectionCallback;

/** Read and write buffers over a blocking socket channel, as the protocol classes use them. */
public class BufferedConnection implements IBufferedConnection {
	private final SocketChannel sc;
	private final ReadableByteChannel in;
	private final ByteBuffer rbuf;
	private final ByteBuffer wbuf;

	public BufferedConnection(SocketChannel sc) throws IOException {
		this.sc = sc;
		sc.configureBlocking(true);
		Socket sock = sc.socket();
		// Reads go through the socket's stream so that its read timeout applies.
		in = Channels.newChannel(sock.getInputStream());
		rbuf = ByteBuffer.allocate(sock.getReceiveBufferSize());
		wbuf = ByteBuffer.allocate(sock.getSendBufferSize());
		rbuf.flip(); // empty, ready for the first fill
	}

	@Override
	public ByteBuffer getReadBuffer() {
		return rbuf;
	}

	@Override
	public ByteBuffer getWriteBuffer() {
		return wbuf;
	}

	@Override
	public int getReadTimeout() {
		try {
			return sc.socket().getSoTimeout();
		} catch (IOException ioe) {
			return -1;
		}
	}

	@Override
	public boolean setReadTimeout(int timeout) {
		try {
			sc.socket().setSoTimeout(timeout);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Blocks until at least blockSize bytes (at most the buffer's capacity) are buffered; a
	 * negative size waits for one byte. The peer closing the connection gives an EOFException.
	 */
	@Override
	public int fill(int blockSize) throws IOException {
		int want = Math.min(blockSize < 0 ? 1 : blockSize, rbuf.capacity());
		if (rbuf.remaining() < want || (want == 0 && !rbuf.hasRemaining())) {
			rbuf.compact();
			try {
				while (rbuf.position() < want) {
					if (read(rbuf) < 0) {
						throw new EOFException("Connection closed by the client");
					}
				}
			} finally {
				rbuf.flip();
			}
		}
		return rbuf.remaining();
	}

	@Override
	public void flush() throws IOException {
		if (wbuf.position() > 0) {
			wbuf.flip();
			try {
				while (wbuf.hasRemaining()) {
					write(wbuf);
				}
			} finally {
				wbuf.clear();
			}
		}
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			sc.close();
		}
	}

	/** Reads from the wire into buf, as a channel's read does (-1 at the end of the stream). */
	protected int read(ByteBuffer buf) throws IOException {
		return in.read(buf);
	}

	/** Writes bytes of buf to the wire, as a channel's write does. */
	protected void write(ByteBuffer buf) throws IOException {
		sc.write(buf);
	}

	/** The stand-in serves each connection on its own thread and takes no callbacks. */
	@Override
	public void setCallback(IBufferedConnectionCallback obj) throws IOException {
		throw new UnsupportedOperationException("BufferedConnection does not use callbacks");
	}

	public SocketChannel getChannel() {
		return sc;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + sc.socket().getRemoteSocketAddress() + "]";
	}
}
