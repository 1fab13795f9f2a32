/*
 * Abstract base for a request/response wire protocol over a buffered API connection. It reads and
 * writes raw bytes against the connection's shared read and write ByteBuffers, filling or flushing
 * them as needed, and builds text output on top of that. Out-of-band data is relayed in both
 * directions. A character-driven state machine recognizes number literals. Subclasses supply the
 * protocol identity, the entry, array and raw-value writers, and the request reader. Once
 * invalidated, check() fails on every later call.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.StringConverter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractProtocolImpl {
	
	protected final static boolean DEBUG = false;
	
	protected final static String NOT_A_NUMBER = "NaN";
	/**
	 * Text used for infinite doubles; its exponent is far beyond the double range, so
	 * Double.parseDouble turns it into infinity.
	 */
	protected final static String POSITIVE_INFINITY = "9E999999";
	protected final static String NEGATIVE_INFINITY = "-9E999999";

	public final static Logger log = Logger.getLogger(AbstractProtocolImpl.class.getName());
	
	protected final StringConverter conv = new StringConverter();
	protected final APIConnection conn;
	protected final IBufferedConnection buffer;
	protected final ByteBuffer rbuf;
	protected final ByteBuffer wbuf;
	
	/**
	 * Whether values are written in framed form
	 */
	protected boolean framed = false;

    /**
     * Stream for reading the out-of-band data of the current frame
     */
    private OutOfBandInputStream oobIn = null;

    /**
     * Whether out-of-band data may currently be written; cleared by
     * writeOOBData() and flushOOBData()
     */
    protected boolean canWriteOOBData = false;

	/**
	 * Non-null marks the connection unusable; check() wraps this exception as the cause of the one
	 * it throws.
	 */
	private IOException invalidated = null;
	
	protected AbstractProtocolImpl(APIConnection conn) {
		this.conn = conn;
		this.buffer = conn.getBuffer();
		this.rbuf = buffer.getReadBuffer();
		this.wbuf = buffer.getWriteBuffer();
	}
	
	public abstract Protocol getProtocol();
	
	public final void invalidate() {
		this.invalidated = new IOException("Invalidate called");
	}
	
	/**
	 * Chains the service exception so check() failures show the original reason two causes deep.
	 */
	public final void invalidate(ServiceException se) {
		this.invalidated = new IOException("Invalidate called");
		this.invalidated.initCause(se);
	}

	public final void check() throws IOException {
		if (invalidated != null) {
			IOException ioe = new IOException("Referenced invalidated connection");
			ioe.initCause(invalidated);
			throw ioe;
		}
	}
	
	/**
	 * Reads at the current position by absolute index, so the byte is not consumed; the next
	 * read1() returns the same value.
	 */
	protected final int peek1() throws IOException {
		if (!rbuf.hasRemaining()) {
			buffer.fill(1);
		}
		return (rbuf.get(rbuf.position()) & 0xff);
	}
	
	protected final int read1() throws IOException {
		if (!rbuf.hasRemaining()) {
			buffer.fill(1);
		}
		return (rbuf.get() & 0xff);
	}
	
	/**
	 * The mask yields an unsigned value from 0 to 65535 in the buffer's byte order; read4 below is
	 * not masked and may be negative.
	 */
	protected final int read2() throws IOException {
		if (rbuf.remaining() < 2) {
			buffer.fill(2);
		}
		return (rbuf.getShort() & 0xffff);
	}

	protected final int read4() throws IOException {
		if (rbuf.remaining() < 4) {
			buffer.fill(4);
		}
		return rbuf.getInt();
	}

	/**
	 * Flushing as soon as the buffer is full means every call starts with at least one free byte.
	 */
	protected final void write1(int value) throws IOException {
		wbuf.put((byte) value);
		if (!wbuf.hasRemaining()) {
			buffer.flush();
		}
	}
	
	/**
	 * Same rule as write4 for 2 bytes.
	 */
	protected final void write2(int value) throws IOException {
		// The free space is captured before the put. For example, 1 free byte flushes first, while
		// exactly 2 free bytes are filled by the put and then flushed.
		int have = wbuf.remaining();
		if (have < 2) {
			buffer.flush();
		}
		wbuf.putShort((short) value);
		if (have == 2) {
			buffer.flush();
		}
	}
	
	/**
	 * With 3 free bytes the buffer is flushed before the put. With exactly 4 the put fills it and
	 * it is flushed after, keeping the write1 rule that a full buffer is never left behind.
	 */
	protected final void write4(int value) throws IOException {
		int have = wbuf.remaining();
		if (have < 4) {
			buffer.flush();
		}
		wbuf.putInt(value);
		if (have == 4) {
			buffer.flush();
		}
	}

	/**
	 * Copies in chunks when the source is larger than the free space. For example, 25 bytes with
	 * 10 free copies 10 and flushes, then loops on the remaining 15 with the space freed by the
	 * flush.
	 */
	protected final void write(ByteBuffer buf) throws IOException {
		int have, length = buf.remaining();
		if (length > 0) {
			while ((have = wbuf.remaining()) < length) {
				// The write buffer is too small; fill it and flush
				int limit = buf.limit();
				// Temporarily narrowing the source limit makes put copy only the free space, since
				// a larger put would overflow wbuf; the old limit is restored right after.
				buf.limit(buf.position() + have);
				wbuf.put(buf);
				buf.limit(limit);
				length -= have;
				buffer.flush();
			}
			wbuf.put(buf);
		}
		// Same rule as write1: a full buffer is flushed so later writes have room.
		if (wbuf.remaining() == 0) {
			buffer.flush();
		}
	}
	
	protected final void emit(String text) throws IOException {
		// The text is encoded as Latin-1 bytes before being written.
		ByteBuffer bbuf = conv.toLatin1(text);
		write(bbuf);
	}
	
	public final void writeOOBData(InputStream is, int size) throws IOException, ProtocolException {
	    // Only allowed once out-of-band writing has been enabled for the current frame
	    if (!canWriteOOBData) {
	        log.warning("writeOOBData called without an associated frame");
	        throw ProtocolException.corrupted();
	    }
	    // Cleared before sending, so a second call on the same frame fails.
	    canWriteOOBData = false;
	    
	    // Send the data + terminal sequence
	    ByteBuffer buf = buffer.getWriteBuffer();
	    // Reads from the stream go straight into the write buffer's backing array, which array()
	    // requires to exist.
	    byte[] bytes = buf.array();
	    emit("{{{");
	    while (size > 0) {
	        // Never reads past the free space or the bytes still owed.
	        int got = is.read(bytes, buf.position(), Math.min(buf.remaining(), size));
	        // A stream that ends or returns nothing before size bytes arrive aborts the relay.
	        if (got <= 0) {
	            log.warning("Short read in out-of-band relay; got=" + got + " size=" + size);
	            throw ProtocolException.corrupted();
	        }
	        buf.position(buf.position() + got);
	        size -= got;
	        // Flushing at capacity frees space for the next read.
	        if (buf.position() == buf.capacity()) {
	            buffer.flush();
	        }
	    }
	    // The data sits between the markers written before and after it, and the final flush sends
	    // it all.
	    emit("}}}");
	    buffer.flush();
	}
	
	
	public abstract void writeHeader(int cmd) throws IOException;
	public abstract void writeFooter() throws IOException, ProtocolException;
	
	public abstract void writeEntry(String key) throws IOException;
	public abstract void writeEntry(String key, Object value) throws IOException;
	public abstract void writeEntry(String key, BitSet value) throws IOException;
	public abstract void writeEntry(String key, String value) throws IOException;
	public abstract void writeEntry(String key, Number value) throws IOException;
	public abstract void writeEntry(String key, Enum<?> value) throws IOException;
	public abstract void writeEntry(String key, boolean value) throws IOException;
	public abstract void writeEntry(String key, char value) throws IOException;
	public abstract void writeEntry(String key, int value) throws IOException;
	public abstract void writeEntry(String key, long value) throws IOException;
	public abstract void writeEntry(String key, double value) throws IOException;

	public abstract void writeEntry(String key, Object[] value) throws IOException;
	public abstract void writeEntry(String key, Collection<?> value) throws IOException;
	public abstract void writeEntry(String key, Map<?, ?> value) throws IOException;
	
	public abstract void writeArrayBegin(String key) throws IOException;
	public abstract void writeArraySeparator() throws IOException;
	public abstract void writeArrayEnd() throws IOException;
	
	public abstract void writeRawValue(Object[] value) throws IOException;
	public abstract void writeRawValue(Number value) throws IOException;
	
	/**
	 * A null value is written as a key-only entry; otherwise its array form is written.
	 */
	public void writeEntry(String key, Marshallable value) throws IOException {
		if (value == null) {
			writeEntry(key);
		} else {
			writeEntry(key, value.toArray());
		}
	}
	
	public abstract APIRequest readRequest(boolean isRequest) throws IOException, ServiceException;
	
	public final OutOfBandInputStream readOOBData(String cookie, int size) throws IOException, ProtocolException {
        // Only one out-of-band stream may exist until flushOOBData clears it.
        if (oobIn != null) {
        	log.warning("readOOBData called twice for a single frame");
        	throw ProtocolException.corrupted();
        }
        oobIn = new OutOfBandInputStream(conn, cookie, size);
        return oobIn;
	}
	
	/**
	 * Logs any unread bytes, then closes the stream. The finally block resets both fields even if
	 * close throws, so the next frame can read or write out-of-band data again.
	 */
	protected final void flushOOBData() throws IOException {
        if (oobIn != null) {
            if (oobIn.getBytesLeft() > 0) {
                log.info("Discarding " + oobIn.getBytesLeft() + " bytes of out-of-band data");
            }
            try {
            	oobIn.close();
            } finally {
            	oobIn = null;
            	canWriteOOBData = false;
            }
        }
	}
	
	/**
	 * Fed one character at a time starting from RESET. done() is true only in INVALID,
	 * STOP_INTEGER and STOP_FP. A stop state is reached on the first character after the number.
	 * For example, "-12.5e3," goes RESET, NEGATIVE, INTEGER, INTEGER, DECIMAL, MANTISSA, EXP,
	 * SCIENTIFIC, and the comma gives STOP_FP.
	 */
	protected static enum NumberParserState {
		INVALID() {
			@Override
			public NumberParserState nextState(char c) {
				return INVALID;
			}

			@Override
			public boolean done() {
				return true;
			}
		},
		
		/**
		 * Any character fed after a stop state makes the result INVALID.
		 */
		STOP_INTEGER() {
			@Override
			public NumberParserState nextState(char c) {
				return INVALID;
			}

			@Override
			public boolean done() {
				return true;
			}
		},
		
		STOP_FP() {
			@Override
			public NumberParserState nextState(char c) {
				return INVALID;
			}

			@Override
			public boolean done() {
				return true;
			}
		},
		
		/**
		 * Handing non-minus characters to NEGATIVE makes the sign optional.
		 */
		RESET {
			@Override
			public NumberParserState nextState(char c) {
				return (c == '-')
						? NEGATIVE
						: NEGATIVE.nextState(c);
			}
		},
		
		NEGATIVE {
			@Override
			public NumberParserState nextState(char c) {
				return (c == '0')
						? LEADZERO
						: isDigit(c)
							? INTEGER
							: INVALID;
			}
		},
		
		/**
		 * A digit after a leading zero is rejected, so "012" is INVALID while "0," stops as an
		 * integer.
		 */
		LEADZERO {
			@Override
			public NumberParserState nextState(char c) {
				switch (c) {
					case 'e':
					case 'E':
						return EXP;
					case '.':
						return DECIMAL;
					default:
						break;
				}
				return isDigit(c) ? INVALID : STOP_INTEGER;
			}
		},
		
		INTEGER {
			@Override
			public NumberParserState nextState(char c) {
				switch (c) {
					case 'e':
					case 'E':
						return EXP;
					case '.':
						return DECIMAL;
					default:
						break;
				}
				return isDigit(c) ? INTEGER : STOP_INTEGER;
			}
		},
		
		/**
		 * At least one digit must follow the point, so "1.x" is INVALID.
		 */
		DECIMAL {
			@Override
			public NumberParserState nextState(char c) {
				return isDigit(c)
						? MANTISSA
						: INVALID;
			}
		},
		
		MANTISSA {
			@Override
			public NumberParserState nextState(char c) {
				return (c == 'e' || c == 'E')
						? EXP
						: isDigit(c)
							? MANTISSA
							: STOP_FP;
			}
		},
		
		/**
		 * An exponent marker must be followed by a sign or a digit, so "1e," is INVALID.
		 */
		EXP {
			@Override
			public NumberParserState nextState(char c) {
				return (c == '+' || c == '-')
						? EXPSIGN
						: isDigit(c)
							? SCIENTIFIC
							: INVALID;
			}
		},
		
		EXPSIGN {
			@Override
			public NumberParserState nextState(char c) {
				return isDigit(c)
						? SCIENTIFIC
						: INVALID;
			}
		},
		
		SCIENTIFIC {
			@Override
			public NumberParserState nextState(char c) {
				return isDigit(c)
						? SCIENTIFIC
						: STOP_FP;
			}
		};
		
		public abstract NumberParserState nextState(char c);
		
		public boolean done() {
			return false;
		}
		
		/**
		 * Only ASCII digits count; other Unicode digits are not accepted.
		 */
		public static boolean isDigit(char c) {
			return c >= '0' && c <= '9';
		}
	}
}
