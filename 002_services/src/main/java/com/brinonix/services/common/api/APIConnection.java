package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class implements logic above the buffered connection and below the
 * protocol-specific implementation.
 */
public abstract class APIConnection {
    
    protected static final boolean DEBUG = false;
    protected static final Logger log;
    static {
        log = Logger.getLogger(APIConnection.class.getName());
    }
    
    /** The API version used when reading or writing a message. */
    protected Version version;

    /** Manages the input and output buffers */
    protected final IBufferedConnection buffer;
    
    /**
     * Null means no preference, and the default protocol is used when one is bound.
     */
    private Protocol preferredProtocol; 
    private AbstractProtocolImpl boundProtocolImpl;
    
    /**
     * Filled by addCallback and emptied on every handleCallbacks run, even when that run throws.
     */
    private final List<Runnable> callbacks = new ArrayList<Runnable>();

    /**
     * Constructs a new instance that will handle the specified connection.
     * 
     * @param conn the buffered connection
     */
    public APIConnection(IBufferedConnection conn) {
        this.version = Version.V1;
        this.preferredProtocol = null;
        this.buffer = conn;
    }
    
    /**
     * Does nothing until a protocol is bound.
     */
    public final void check() throws IOException {
        if (boundProtocolImpl != null) {
            boundProtocolImpl.check();
        }
    }

    /**
     * Returns the bound protocol implementation, binding the preferred
     * protocol (or the default protocol if none is preferred) if it is not
     * bound yet.
     * 
     * @return the bound protocol implementation
     */
    protected final AbstractProtocolImpl getProtocolImpl() {
        if (boundProtocolImpl == null) {
            Protocol proto = preferredProtocol;
            if (proto == null) {
                proto = Protocol.getDefault();
            }
            // Binding freezes the protocol: after this, setProtocol returns false and
            // guessProtocol returns at once.
            boundProtocolImpl = proto.attach(this);
            // Takes the protocol actually bound, so getProtocol reports the default rather than
            // null after binding.
            preferredProtocol = boundProtocolImpl.getProtocol();
        }
        return boundProtocolImpl;
    }
    
    /**
     * Returns the preferred protocol, whether frozen or not.
     * 
     * @return <tt>XML</tt>, <tt>JSON</tt>, or <tt>null</tt>
     */
    public final Protocol getProtocol() {
        return preferredProtocol;
    }
    
    /**
     * Sets the protocol, if it is not frozen.
     * 
     * @param protocol the protocol to set
     * @return <tt>true</tt> if the protocol was set, <tt>false</tt> otherwise
     */
    public final boolean setProtocol(Protocol protocol) {
        if (boundProtocolImpl != null) {
            return false;
        } else {
            preferredProtocol = protocol;
        }
        return true;
    }
    
    /**
     * Convenience method that returns the version.
     * 
     * @return the version of the API used by this instance
     */
    public final Version getVersion() {
        return version;
    }

    /**
     * Sets the version to be marshaled.
     */
    public abstract void setVersion(Version version) throws IOException, ServiceException;

    /**
     * Determines whether XML or JSON will be used for reading/writing the
     * document by inspecting the first non-whitespace byte in the input
     * buffer. Leading whitespace is consumed.
     * 
     * @throws ProtocolException
     */
    public final void guessProtocol() throws IOException, ProtocolException {
        if (boundProtocolImpl != null) {
            return;
        }
        // Peeks rather than reads, so the byte that picks the protocol stays in the buffer for the
        // parser.
        int i = peek1();
        loop: while (true) {
            switch (i) {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
                // Only whitespace is consumed; this get() moves past the byte that was peeked.
                buffer.getReadBuffer().get();
                i = peek1();
                continue loop;
            case '<':
                // Sets the preference only; the protocol is not bound until the first
                // getProtocolImpl call.
                setProtocol(Protocol.XML);
                return;
            case '[':
                setProtocol(Protocol.JSON);
                return;
            // A 0x06 byte dumps all threads to the log before the corrupted-stream exception is
            // thrown.
            case 0x06: // ack/nak alert!
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                Main.dumpThreads(pw);
                pw.flush();
                log.info(sw.toString());
                pw.close();
                throw ProtocolException.corrupted();
            default:
                // Any other first byte, a UTF-8 byte-order mark included, is rejected as
                // corrupted.
                log.warning("Unable to guess protocol from code 0x" + TextUtils.fixedHex(i, 4));
                throw ProtocolException.corrupted();
            }
        }
    }
    
    final IBufferedConnection getBuffer() {
        return buffer;
    }

    final void setProtocolImpl(AbstractProtocolImpl proto) {
        boundProtocolImpl = proto;
    }

    private final int peek1() throws IOException {
        ByteBuffer rbuf = buffer.getReadBuffer();
        if (!rbuf.hasRemaining()) {
            // Asks for at least one more byte, so the absolute get below reads a byte that is
            // present.
            buffer.fill(1);
        }
        // The mask maps the signed byte to 0..255, so 0x80 and above do not come out negative and
        // miss the cases.
        return rbuf.get(rbuf.position()) & 0xff;
    }

    public void close() throws IOException {
        buffer.close();
    }
    
    // ----------------------------------------
    //MARSHALING
    // ----------------------------------------
    
    @Deprecated
    public final void writeHeader(int cmd, String as) throws IOException {
        getProtocolImpl().writeHeader(cmd);
    }
    
    public final void writeHeader(int cmd) throws IOException {
        getProtocolImpl().writeHeader(cmd);
    }
    
    public final void writeFooter() throws IOException, ProtocolException {
        getProtocolImpl().writeFooter();
    }
    
    public final void writeOOBData(InputStream is, int size) throws IOException, ProtocolException {
        // Unlike the writeEntry methods, this does not bind a protocol; it needs one already
        // bound, or it fails with a NullPointerException.
        boundProtocolImpl.writeOOBData(is, size);
    }
    
    // Specializations
    
    /** Writes an object element. */
    public final void writeEntry(String key, Object obj) throws IOException {
        getProtocolImpl().writeEntry(key, obj);
    }
    
    /** Writes a BitSet element. */
    public final void writeEntry(String key, BitSet value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /** Writes a string element. */
    public final void writeEntry(String key, String value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    public final void writeEntry(String key, Number value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }

    /**
     * Writes an enumerated value.
     * 
     * @param key the non-empty key
     * @param value the enumerated value, or <tt>null</tt>
     */
    public final void writeEntry(String key, Enum<?> value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /** Writes an boolean element. */
    public final void writeEntry(String key, boolean value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    public final void writeEntry(String key, char value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }

    /** Writes an int element. */
    public final void writeEntry(String key, int value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /** Writes a long element. */
    public final void writeEntry(String key, long value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /** Writes a double element. */
    public final void writeEntry(String key, double value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }

    /**
     * Writes an array of values.
     * 
     * @param key the non-empty key
     * @param value the array of values
     */
    public final void writeEntry(String key, Object[] value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    public final void writeEntry(String key, Collection<?> value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /**
     * Writes a <tt>Map</tt>.
     * 
     * @param key the non-null, non-empty key
     * @param value the map
     */
    public final void writeEntry(String key, Map<?,?> value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    /** Writes a marshallable object. */
    public final void writeEntry(String key, Marshallable value) throws IOException {
        getProtocolImpl().writeEntry(key, value);
    }
    
    public final void addCallback(Runnable callback) {
        callbacks.add(callback);
    }
    
    protected final void handleCallbacks() throws IOException, ServiceException {
        try {
            // A callback that fails stops the rest from running; those left over are still
            // cleared.
            for (Runnable callback : callbacks) {
                callback.run();
            }            
        } catch (final RuntimeException re) {
            // Callbacks can only throw unchecked exceptions, so checked ones come wrapped; they
            // are unwrapped here. A ServiceException thrown through wrap() arrives this way.
            Throwable ex = re.getCause();
            if (ex instanceof IOException)
                throw (IOException) ex;
            if (ex instanceof ServiceException)
                throw (ServiceException) ex;
            throw re;
        } finally {
            callbacks.clear();
        }
    }
    
    // ----------------------------------------
    //UNMARSHALING
    // ----------------------------------------
    
    public final APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
        // Needs a bound protocol, set for instance through getProtocolImpl or setProtocolImpl;
        // guessProtocol alone does not bind one.
        return boundProtocolImpl.readRequest(isServer);
    }
    
    public final OutOfBandInputStream readOOBData(String name, int size) throws IOException, ServiceException {
        return boundProtocolImpl.readOOBData(name, size);
    }
}
