/*
 * Streams one file's bytes from the API connection's buffered input, where the payload sits
 * between a three-byte "{{{" header and a three-byte "}}}" trailer. The header is consumed lazily
 * by init on the first read, skip or close, so building the stream takes nothing off the wire.
 * read and skip then pull payload through fill and count down left, and close drains any unread
 * payload before checking the trailer, which leaves the connection positioned just past the file.
 * Any framing mismatch or I/O failure passes through invalidate, which logs it and invalidates the
 * connection's protocol implementation.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Reads a file transferred out of band on the API connection, framed by
 * "{{{" and "}}}" sync markers.
 */
public final class OutOfBandInputStream extends InputStream {
    /**
     * Used only by invalidate, which logs each failure at warning level before rethrowing it.
     */
    private static final Logger log = Logger.getLogger(OutOfBandInputStream.class.getName());

    /**
     * Kept only to reach the protocol implementation on failure; the buffer and read buffer are
     * taken from it once, in the constructor.
     */
    private final APIConnection conn;
    private final IBufferedConnection buf;
    /**
     * The connection's own read buffer: get and position() advance it directly, so every byte this
     * stream consumes is gone for the connection's other readers.
     */
    private final ByteBuffer rbuf;

    private final String name;
    private final int size;

    /**
     * Payload bytes not yet consumed; it excludes the trailer, and it reaches 0 at the end of the
     * file.
     */
    private int left;
    /**
     * Set before the header is checked, so a header that fails is not checked again on a later
     * call.
     */
    private boolean inited = false;
    /**
     * Becomes true only after the trailer verifies, so a close that throws leaves it false and a
     * later close or finalize runs the trailer check again.
     */
    private boolean closed = false;

    /**
     * No bytes are read here; left starts at the full size and the header is left for init.
     */
    OutOfBandInputStream(APIConnection conn, String name, int size) {
        this.conn = conn;
        this.name = name;
        this.size = size;
        this.left = size;
        buf = conn.getBuffer();
        rbuf = buf.getReadBuffer();
    }

    public final String getOriginalFileName() {
        return name;
    }

    public final int getFileSize() {
        return size;
    }

    public final int getBytesLeft() {
        return left;
    }

    @Override
    public final int available() throws IOException {
        // Before init, the header is still unread, so 0 is reported. Afterwards this is the read
        // buffer's remaining count, which is not capped by left.
        return inited ? rbuf.remaining() : 0;
    }

    @Override
    public final void close() throws IOException {
        // Once the trailer has been verified, further calls do nothing.
        if (closed)
            return;
        // The header must be consumed even when no payload was read, or the trailer check would
        // land on the "{{{" bytes.
        init();
        // Drains the unread payload so the next three bytes are the trailer; skip loops until all
        // of left is consumed.
        if (left > 0)
            skip(left);
        fill(3); // XFER_SYNC_END
        for (int i = 0; i < 3; i++) {
            byte b = rbuf.get();
            // The message gives the marker index (0 to 2) and the offending byte as two hex
            // digits, and the connection's protocol is invalidated before the throw.
            if (b != (byte)'}')
                throw invalidate(new IOException("XFER_SYNC_END (" + i + "): got 0x" + TextUtils.fixedHex(b, 2)));
        }
        closed = true;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Closing here drains the payload and trailer even if the caller never closed the stream.
        // IOExceptions are swallowed because finalize has no caller to report them to.
        try {
            close();
        }
        catch (IOException ioe) {
            // ignored
        }
        super.finalize();
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (off < 0)
            throw new ArrayIndexOutOfBoundsException("off < 0");
        if (len < 0)
            throw new ArrayIndexOutOfBoundsException("len < 0");
        if ((off + len) > b.length)
            throw new ArrayIndexOutOfBoundsException("off + len > b.length");
        // Zero-length requests return 0 even at end of file, as InputStream requires, and they
        // skip init.
        if (len == 0)
            return 0;
        if (left <= 0)
            return -1;
        // Clamps the request so the stream never reads into the trailer. For example, left=10 and
        // len=100 reads and returns 10.
        if (len > left)
            len = left;
        int need = len;
        init();
        // Loops until the whole clamped length is copied, so a short count is never returned. With
        // a capacity of 4096 and len=10000, the loop asks for 4096, then 4096, then 1808.
        while (need > 0) {
            // Never ask for more than the read buffer can hold
            int want = need > rbuf.capacity() ? rbuf.capacity() : need;
            int got = fill(want);
            // fill's result is treated as the number of bytes now readable, which can exceed what
            // was asked. Only want bytes are taken, so the following payload or trailer bytes stay
            // in the buffer.
            if (got > want)
                got = want;
            rbuf.get(b, off, got);
            off += got;
            need -= got;
            left -= got;
        }
        return len;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Returns 0 without touching the header when n is not positive or the payload is used up.
        if (left <= 0 || n <= 0)
            return 0;
        // n is compared with left while still a long, so the narrowing cast only happens on a
        // value no larger than left.
        int len = n <= (long)left ? (int)n : left;
        int need = len;
        init();
        while (need > 0) {
            // Never ask for more than the read buffer can hold
            int want = need > rbuf.capacity() ? rbuf.capacity() : need;
            int got = fill(want);
            if (got > want)
                got = want;
            // Moving the position discards the bytes without copying them; the bookkeeping is
            // otherwise the same as in read(byte[], int, int).
            rbuf.position(rbuf.position() + got);
            need -= got;
            left -= got;
        }
        return len;
    }

    @Override
    public final int read() throws IOException {
        // init runs before the end check, so even a zero-size file has its header consumed and
        // verified here.
        init();
        if (left <= 0)
            return -1;
        fill(1);
        left--;
        // The mask maps the signed byte onto 0..255, for example byte -1 becomes 255, so -1 stays
        // reserved for end of file.
        return rbuf.get() & 0xFF;
    }

    private void init() throws IOException {
        if (inited)
            return;
        inited = true;

        // Skip leading whitespace
        try {
            // Calls buf.fill directly rather than fill() because the catch below already
            // invalidates on any IOException.
            buf.fill(3); // XFER_SYNC_BEGIN
            byte b;
            // Skips any byte that compares as 32 or less before the first '{'. Java bytes are
            // signed, so 0x80 to 0xFF are negative here and are skipped too. fill(3) is called
            // again before each further byte is read.
            while ((b = rbuf.get()) <= 32)
                buf.fill(3);
            // Verify "{{{"
            if (b != (byte)'{')
                throw new IOException("XFER_SYNC_BEGIN (0): got 0x" + TextUtils.fixedHex(b, 2));
            b = rbuf.get();
            if (b != (byte)'{')
                throw new IOException("XFER_SYNC_BEGIN (1): got 0x" + TextUtils.fixedHex(b, 2));
            b = rbuf.get();
            if (b != (byte)'{')
                throw new IOException("XFER_SYNC_BEGIN (2): got 0x" + TextUtils.fixedHex(b, 2));
        }
        catch (IOException ioe) {
            // Covers both buffer I/O errors and marker mismatches, so every header failure
            // invalidates the connection's protocol.
            throw invalidate(ioe);
        }
    }

    /**
     * Every buffer fill after the header goes through here, so any I/O error while reading payload
     * or trailer also invalidates the protocol.
     */
    private int fill(int n) throws IOException {
        try {
            return buf.fill(n);
        }
        catch (IOException ioe) {
            throw invalidate(ioe);
        }
    }

    /**
     * Returns the exception it was given, so callers can write "throw invalidate(...)" in a single
     * statement.
     */
    private IOException invalidate(IOException ioe) {
        log.warning(ioe.toString());
        conn.getProtocolImpl().invalidate();
        return ioe;
    }

}
