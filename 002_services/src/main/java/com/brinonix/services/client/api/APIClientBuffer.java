/*
 * Wraps a blocking socket channel in two heap buffers sized from the socket's receive and send
 * buffer sizes, so the protocol layer can parse from and serialize into them directly. fill tops
 * up the read buffer until a requested byte count is available, and flush drains the write buffer
 * to the channel. Between calls the read buffer stays flipped (ready to read) and the write buffer
 * stays in fill mode.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.io.IBufferedConnectionCallback;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

public class APIClientBuffer implements IBufferedConnection {
	public static final int DEFAULT_READ_TIMEOUT = 30000;
	protected final SocketChannel sc;
	protected final ByteBuffer rbuf;
	protected final ByteBuffer wbuf;
	private ReadableByteChannel rc;

	/**
	 * When true, fill lowers the read limit to the requested count, so no bytes beyond what the
	 * caller asked for are taken off the socket.
	 */
	private boolean strict = false;

	public final boolean getStrict() {
		return strict;
	}

	public final void setStrict(boolean strict) {
		this.strict = strict;
	}

	APIClientBuffer(SocketChannel sc) throws IOException {
		this.sc = sc;
		sc.configureBlocking(true);
		sc.socket().setSoTimeout(DEFAULT_READ_TIMEOUT);
		Socket sock = sc.socket();
		rbuf = ByteBuffer.allocate(sock.getReceiveBufferSize());
		wbuf = ByteBuffer.allocate(sock.getSendBufferSize());
		// A fresh buffer has position 0 and limit 0 after the flip, so remaining() is 0 and the
		// first fill(n) call always reads.
		rbuf.flip(); // set to read results of next channel.read(rbuf)
	}

	public final int getReadTimeout() {
		try {
			return sc.socket().getSoTimeout();
		} catch (IOException ioe) {
			return -1;
		}
	}

	public final boolean setReadTimeout(int millis) {
		try {
			sc.socket().setSoTimeout(millis);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public final ByteBuffer getReadBuffer() {
		return rbuf;
	}

	public final ByteBuffer getWriteBuffer() {
		return wbuf;
	}

	/** make sure read buffer has at least this many bytes. */
	public int fill(int want) throws IOException {
		if (want > rbuf.capacity())
			want = rbuf.capacity();
		if (rbuf.remaining() < want) {
			// shift down
			rbuf.compact();
			try {
				// don't read too much in strict mode.
				if (getStrict() && want < rbuf.capacity())
					rbuf.limit(want);
				do {
					// reads go through the socket stream so that the socket read timeout applies
					if (rc == null)
						rc = Channels.newChannel(sc.socket().getInputStream());
					int read = rc.read(rbuf);
					if (read < 0)
						throw new IOException("Unexpected EOF");
				} while (rbuf.position() < want);
			} finally {
				// Runs even when a read throws, for example on timeout, so the buffer is back in
				// read mode and the bytes already received stay readable.
				rbuf.flip();
			}
		}
		return rbuf.remaining();
	}

	public void flush() throws IOException {
		if (wbuf.position() > 0) {
			wbuf.flip();
			try {
				do {
					sc.write(wbuf);
				} while (wbuf.hasRemaining());
			} finally {
				// Cleared even if a write fails, so unsent bytes are discarded rather than resent
				// by the next flush.
				wbuf.clear();
			}
		}
	}

	public final void setCallback(IBufferedConnectionCallback callback) {
		throw new UnsupportedOperationException("APIClientBuffer does not use callbacks");
	}

	public void close() throws IOException {
		sc.close();
	}
}
