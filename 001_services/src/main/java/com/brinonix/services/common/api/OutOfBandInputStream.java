package com.brinonix.services.common.api;

import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Streams one file body of a known size that arrives in-band on an API connection, framed by a
 * '{{{' start marker and a '}}}' end marker. It reads straight from the connection's shared read
 * buffer, so it must be fully consumed or closed before anything else reads that connection.
 */
public final class OutOfBandInputStream extends InputStream {
    private static final Logger log = Logger.getLogger(OutOfBandInputStream.class.getName());

    
    private final APIConnection    conn;
    private final IBufferedConnection buf;
    private final ByteBuffer    rbuf;
    private final String        name;
    private final int           size;
    /**
     * Bytes of the file body not yet handed out or skipped. It starts at size and only goes down;
     * the end marker is read only once it reaches 0.
     */
    private int             left;
    /**
     * Set before the start marker is checked, so a failed check is not retried on the next call.
     */
    private boolean         inited = false;
    private boolean         closed = false;
    
    /* package private */ OutOfBandInputStream(APIConnection conn, String name, int size) {
        this.conn = conn;
        this.name = name;
        this.size = size;
        this.left = size;
        buf = conn.getBuffer();
        rbuf = buf.getReadBuffer();
    }
    
    public final String getOriginalFileName() { return name; }
    public final int getFileSize() { return size; }
    public final int getBytesLeft() { return left; }
    
    /**
     * Before init() the buffer may still hold bytes that belong to the connection rather than to
     * this file, so nothing is reported.
     */
    @Override public final int available() throws IOException { return inited ? rbuf.remaining() : 0; }
    
    /**
     * Drains any unread body and checks the end marker, leaving the connection positioned just
     * after this transfer. A second call does nothing.
     */
    @Override public final void close() throws IOException {
        if (closed) return;
        
        init();
        // skip() already counts the skipped bytes off 'left'
        while (left > 0) {
            int want = left;
            long skipped = skip(want);
            if (skipped < 0 || skipped > want) throw new IOException("skip(" + want + ") -> " + skipped);
        }
        
        // expect the three-byte '}}}' end marker
        fill(3);
        for (int i=0; i<3; ++i) {
            byte b = rbuf.get();
            if (b != '}') throw invalidate(new IOException("XFER_SYNC_END (" + i + "): got 0x" + TextUtils.fixedHex(b, 2)));
        }
        
        closed = true;
    }
    
    /**
     * Runs close() on an abandoned stream so the connection is not left partway through a
     * transfer. Errors are dropped because nothing can act on them here.
     */
    @Override protected final void finalize() throws Throwable {
        
        try {
            close();
        }
        catch (IOException ignore) {}
        super.finalize();
    }
    
    @Override public final int read(byte[] b, int off, int len) throws IOException {
        if (off < 0) throw new ArrayIndexOutOfBoundsException("off < 0");
        if (len < 0) throw new ArrayIndexOutOfBoundsException("len < 0");
        if (off+len > b.length) throw new ArrayIndexOutOfBoundsException("off + len > b.length");
        
        if (len == 0) return 0;
        if (left <= 0) return -1;
        // Never reads past the body into the end marker. For example, with left = 5 and len = 10
        // only 5 bytes are copied, and 5 is returned.
        if (len > left) len = left;
        int ret = len;
        
        init();
        while (len > 0) {
            int rem = len;
            int got = fill(rem);
            // fill() may report more buffered bytes than were asked for. Only the requested bytes
            // are taken, so bytes past the body stay in the buffer.
            if (got > rem) got = rem;
            
            rbuf.get(b, off, got);
            
            off += got;
            left -= got;
            len -= got;
        }
        
        return ret;
    }
    
    @Override public final long skip(long n) throws IOException {
        if (left <= 0 || n <= 0) return 0L;
        
        int len = n <= left ? (int) n : left;
        int ret = len;
        
        init();
        while (len > 0) {
            // Asks for at most one buffer's capacity per pass, because fill() cannot hold more
            // than that at once.
            int rem = len > rbuf.capacity() ? rbuf.capacity() : len;
            int got = fill(rem);
            if (got > rem) got = rem;
            // Discards the bytes by moving the position past them instead of copying them out.
            rbuf.position( rbuf.position() + got );
            len -= got;
            left -= got;
        }
        
        return ret;
    }
    
    @Override public final int read() throws IOException {
        init();
        // init() runs before the length check, so even a zero-size file has its start marker
        // consumed.
        if (left <= 0) return -1;
        fill(1);
        --left;
        return rbuf.get() & 0xFF;
    }
    
    /**
     * Consumes the '{{{' start marker once. Any failure marks the protocol connection invalid,
     * because the stream position is then unknown.
     */
    private void init() throws IOException {
        if (inited) return;
        inited = true;
        
        try {
            // skip leading whitespace/control bytes, then expect the '{{{' start marker
            buf.fill(3);
            byte b = rbuf.get();
            // Any byte with a value at or below a space, such as a line break left over from the
            // previous message, is skipped before the first '{'.
            while (b <= ' ') {
                buf.fill(3);
                b = rbuf.get();
            }
            if (b != '{') throw new IOException("XFER_SYNC_BEGIN (0): got 0x" + TextUtils.fixedHex(b, 2));
            
            b = rbuf.get();
            if (b != '{') throw new IOException("XFER_SYNC_BEGIN (1): got 0x" + TextUtils.fixedHex(b, 2));
            
            b = rbuf.get();
            if (b != '{') throw new IOException("XFER_SYNC_BEGIN (2): got 0x" + TextUtils.fixedHex(b, 2));
        }
        catch (IOException ioe) {
            throw invalidate(ioe);
        }
    }
    
    /**
     * Wraps buffer fills so that any I/O failure also invalidates the connection.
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
     * Logs the error, marks the connection's protocol as unusable, and hands the exception back so
     * callers can write "throw invalidate(...)".
     */
    private IOException invalidate(IOException ioe) {
        log.warning(ioe.toString());
        conn.getProtocolImpl().invalidate();
        return ioe;
    }
}
