/*
 * Wraps a blocking SocketChannel with a read buffer and a write buffer sized from the socket's
 * receive and send buffer sizes. Callers call fill to have enough bytes waiting, consume them from
 * the read buffer, put output into the write buffer and call flush to send it. Between calls the
 * read buffer stays flipped for draining, while the write buffer stays ready for filling. Reads go
 * through a channel over the socket's input stream, a path on which the socket read timeout takes
 * effect.
 */
package com.brinonix.services.client.api;

import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.io.IBufferedConnectionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

/**
 * Encapsulation of I/O buffers.
 */
public class APIClientBuffer implements IBufferedConnection {

    public static final int DEFAULT_READ_TIMEOUT = 30000;

    protected final SocketChannel sc;
    protected ReadableByteChannel inChannel = null;
    protected final ByteBuffer rbuf;
    protected final ByteBuffer wbuf;

    /**
     * When true, fill reads no further than the requested count instead of as much as the buffer
     * holds.
     */
    private boolean strict = false;

    public final boolean getStrict() {
        return this.strict;
    }

    public final void setStrict(boolean strict) {
        this.strict = strict;
    }

    APIClientBuffer(SocketChannel sc) throws IOException {
        this.sc = sc;
        sc.configureBlocking(true);
        sc.socket().setSoTimeout(DEFAULT_READ_TIMEOUT);

        // Allocate the buffers and ready the read buffer
        Socket sock = sc.socket();
        rbuf = ByteBuffer.allocate(sock.getReceiveBufferSize());
        wbuf = ByteBuffer.allocate(sock.getSendBufferSize());
        // Flipping the empty buffer sets its limit to zero, so it starts with nothing to drain and
        // the first fill reads.
        rbuf.flip();                    // Ready for first (fill)
    }

    public final int getReadTimeout() {
        try {
            return sc.socket().getSoTimeout();
        } catch (IOException ioe) {
            // -1 reports that the timeout could not be read.
            return -1;
        }
    }

    public final boolean setReadTimeout(int millis) {
        try {
            sc.socket().setSoTimeout(millis);
        } catch (IOException ioe) {
            return false;
        }
        return true;
    }

    // ---------- IBufferedConnection Interface Methods

    @Override
    public final ByteBuffer getReadBuffer() {
        return this.rbuf;
    }

    @Override
    public final ByteBuffer getWriteBuffer() {
        return this.wbuf;
    }

    @Override
    public int fill(int want) throws IOException {
        // A request larger than the buffer is clamped: asking for 100000 bytes with a 65536-byte
        // buffer waits for 65536.
        if (want > rbuf.capacity()) {
            want = rbuf.capacity();
        }

        if (rbuf.remaining() < want) {
            // Moves unread bytes to the front and switches to filling, so position counts the
            // bytes held: with 10 left and 40 wanted, reading continues from position 10 until
            // position reaches 40.
            rbuf.compact();
            try {
                if (getStrict() && (want < rbuf.capacity())) {
                    // Position is below want here, so the limit stops reading at exactly want
                    // bytes.
                    rbuf.limit(want);
                }
                while (true) {
                    int n = read(rbuf);
                    if (n < 0) {
                        throw new IOException("Unexpected EOF");
                    }
                    if (rbuf.position() >= want) {
                        break;
                    }
                }
            }
            finally {
                // Restores draining mode even when EOF or a timeout throws.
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
                // A single write may send only part of the buffer.
                do {
                    sc.write(wbuf);
                } while (wbuf.hasRemaining());
            }
            finally {
                // Pending output is discarded even if a write fails.
                wbuf.clear();
            }
        }
    }

    private int read(ByteBuffer buf) throws IOException {
        if (inChannel == null) {
            @SuppressWarnings("resource")
            InputStream inStream = sc.socket().getInputStream();
            inChannel = Channels.newChannel(inStream);
        }
        return inChannel.read(buf);
    }

    @Override
    public final void setCallback(IBufferedConnectionCallback callback) {
        throw new UnsupportedOperationException("APIClientBuffer does not use callbacks");
    }

    @Override
    public void close() throws IOException {
        sc.close();
        if (inChannel != null) {
            inChannel.close();
        }
    }

    @Override
    public String toString() {
        Socket sock = sc.socket();
        StringBuilder sb = new StringBuilder(256);
        sb.append(getClass().getName())
            .append('[')
            .append("addr=")
            .append(sock.getInetAddress())
            .append(",port=")
            .append(sock.getPort())
            .append(']');
        return sb.toString();
    }

}
