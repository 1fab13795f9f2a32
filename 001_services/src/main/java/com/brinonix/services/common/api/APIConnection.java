/*
 * Base for a connection that speaks a request protocol over a buffered byte connection, with the
 * wire format chosen once per connection. The protocol implementation is bound either lazily by
 * the first write, from the preferred or default protocol, or by guessProtocol from the first
 * non-blank input byte. Writes and reads are then forwarded to it. Callbacks queued with
 * addCallback run once in handleCallbacks, which turns wrapped checked exceptions back into their
 * checked form.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class APIConnection {
	protected static final boolean DEBUG = false;
	
	protected static final Logger log = Logger.getLogger(APIConnection.class.getName());

	protected final IBufferedConnection buffer;
	
	protected Version version = Version.CURRENT;

	private final Protocol preferredProtocol;
	
	/**
	 * Null until bound. Once set it is not replaced, because every path that binds it checks for
	 * null first.
	 */
	private AbstractProtocolImpl boundProtocolImpl;
	
	private final List<Runnable> callbacks = new ArrayList<>();

	public APIConnection(IBufferedConnection conn) {
		this(conn, null);
	}
	
	public APIConnection(IBufferedConnection conn, Protocol preferredProtocol) {
		buffer = conn;
		this.preferredProtocol = preferredProtocol;
	}
	
	public final void check() throws IOException {
		if (boundProtocolImpl != null) {
			boundProtocolImpl.check();
		}
	}

	/**
	 * Binds on first use: the preferred protocol if one was given, otherwise
	 * Protocol.getDefault().
	 */
	public final AbstractProtocolImpl getProtocolImpl() {
		if (boundProtocolImpl == null) {
			Protocol proto = preferredProtocol;
			if (proto == null) {
				proto = Protocol.getDefault();
			}
			boundProtocolImpl = proto.attach(this);
		}
		return boundProtocolImpl;
	}
	
	/**
	 * Before binding, this reports the preferred protocol, which is null when none was given.
	 */
	public final Protocol getProtocol() {
		return boundProtocolImpl != null ? boundProtocolImpl.getProtocol() : preferredProtocol;
	}
	
	@Deprecated
	public final boolean setProtocol(Protocol protocol) {
		throw new UnsupportedOperationException("setProtocol");
	}
	
	public final Version getVersion() {
		return version;
	}

	public abstract void setVersion(Version version) throws IOException, ServiceException;

	public final void guessProtocol() throws IOException, ProtocolException {
		if (boundProtocolImpl != null) {
			return;
		}

		// peek1 does not consume the byte. Only the whitespace case advances the buffer.
		int firstByte = peek1();
		while (true)
		{
			switch (firstByte) {
			case 0x06: // ACK
				dumpThreads();
				throw ProtocolException.corrupted();
				
			case 0x09:
			case 0x0a:
			case 0x0d:
			case 0x20: // White space
				// Tab, line feed, carriage return and space are consumed. For example, input
				// "\r\n[" binds JSON after two bytes are skipped.
				buffer.getReadBuffer().get(); // Eat a byte!
				firstByte = peek1();
				continue;
				
			case '<':
				boundProtocolImpl = Protocol.XML.attach(this);
				return;
				
			case '[':
				boundProtocolImpl = Protocol.JSON.attach(this);
				return;
				
			// Any other first byte still binds the default protocol, so that it can be invalidated
			// with the same exception that is thrown. The connection is closed before throwing.
			default:
				log.warning("Unable to guess protocol on " + buffer
						+ " from initial char \\u" + TextUtils.fixedHex(firstByte, 4));
				ProtocolException pe = ProtocolException.corrupted();
				boundProtocolImpl = Protocol.getDefault().attach(this);
				boundProtocolImpl.invalidate(pe);
				close(); // Dispose of the connection.
				throw pe;
			}
		}
	}

	final IBufferedConnection getBuffer() {
		return buffer;
	}
	
	/**
	 * Reads the byte at the buffer position with an absolute get, so the position does not change,
	 * and calls fill(1) only when nothing remains. Masking with 0xFF yields 0 to 255, so a byte
	 * such as 0xFF is not read as -1.
	 */
	private final int peek1() throws IOException {
		ByteBuffer rbuf = buffer.getReadBuffer();
		if (!rbuf.hasRemaining()) {
			buffer.fill(1);
		}
		return (rbuf.get(rbuf.position()) & 0xFF);
	}

	public void close() throws IOException {
		buffer.close();
	}

	/**
	 * The args string is ignored and only the command is written.
	 */
	@Deprecated
	public final void writeHeader(int cmd, String args) throws IOException {
		getProtocolImpl().writeHeader(cmd);
	}

	public final void writeHeader(int cmd) throws IOException {
		getProtocolImpl().writeHeader(cmd);
	}

	public final void writeFooter() throws IOException, ProtocolException {
		getProtocolImpl().writeFooter();
	}

	/**
	 * Unlike the write methods, this uses the bound implementation directly, so a protocol must
	 * already be bound.
	 */
	public final void writeOOBData(InputStream is, int size) throws IOException, ProtocolException {
		boundProtocolImpl.writeOOBData(is, size);
	}

	public final void writeEntry(String key, Object obj) throws IOException {
		getProtocolImpl().writeEntry(key, obj);
	}

	public final void writeEntry(String key, BitSet value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, String value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Number value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Enum<?> value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, boolean value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, char value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, int value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, long value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, double value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Object[] value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Collection<?> value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Map<?, ?> value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void writeEntry(String key, Marshallable<?> value) throws IOException {
		getProtocolImpl().writeEntry(key, value);
	}

	public final void addCallback(Runnable callback) {
		callbacks.add(callback);
	}
	
	/**
	 * Runs callbacks in the order they were added. A RuntimeException whose cause is an
	 * IOException or a ServiceException, such as a ServiceException's wrapper, is rethrown as that
	 * cause, and any other exception propagates unchanged. The list is cleared in finally, so each
	 * callback runs at most once, and if one throws, the rest are dropped without running.
	 */
	protected final void handleCallbacks() throws IOException, ServiceException {
		try {
			for (Runnable callback : callbacks) {
				callback.run();
			}
		}
		catch (RuntimeException re) {
			Throwable ex = re.getCause();
			if (ex instanceof IOException) {
				throw (IOException) ex;
			}
			if (ex instanceof ServiceException) {
				throw (ServiceException) ex;
			}
			throw re;
		}
		finally {
			callbacks.clear();
		}
	}

	/**
	 * Needs a protocol bound beforehand, either by guessProtocol or by a write.
	 */
	public final APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
		return boundProtocolImpl.readRequest(isServer);
	}

	public final OutOfBandInputStream readOOBData(final String name, final int size) throws IOException, ServiceException {
		return boundProtocolImpl.readOOBData(name, size);
	}
	
	/**
	 * Hook called before an ACK first byte is reported as corruption. Subclasses may override it.
	 */
	protected void dumpThreads() {
		// NOOP
	}
}
