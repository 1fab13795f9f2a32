/*
 * Base for the wire encodings used on an APIConnection: it caches the connection's read and write
 * buffers and gives subclasses fixed-width integer helpers that refill the read buffer or flush
 * the write buffer as needed, along with the abstract write and read API they implement. Writers
 * call writeHeader, then writeEntry for each field, then writeFooter; readers call readRequest,
 * which returns one whole request. A connection can be marked invalid, after which check makes
 * each later use fail with an exception chained to the invalidation. NumberParserState is a
 * character-by-character state machine that decides whether text is a JSON-style number and
 * whether it is integral or floating point.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.StringConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public abstract class AbstractProtocolImpl {

    public static final Class<AbstractProtocolImpl> CLASS = AbstractProtocolImpl.class; 
    protected static final boolean DEBUG = false;

    public static final Logger log = Logger.getLogger(CLASS.getName());

    /**
     * Each instance has its own converter, which subclasses use to turn strings into Latin-1 or
     * UTF-8 bytes and back.
     */
    protected final StringConverter conv = new StringConverter();

    protected final APIConnection conn;
    protected final IBufferedConnection buffer;
    /**
     * Both buffers are taken once from the connection; read helpers consume rbuf from its
     * position, and write helpers append to wbuf and rely on buffer.flush() to make room again.
     */
    protected final ByteBuffer rbuf;
    protected final ByteBuffer wbuf;

    /**
     * Null while the connection is usable; once either invalidate method sets it, nothing here
     * clears it, so every later check() throws.
     */
    private IOException invalidated = null;

    protected AbstractProtocolImpl(APIConnection conn) {
        this.conn = conn;
        this.buffer = conn.getBuffer();
        this.rbuf = buffer.getReadBuffer();
        this.wbuf = buffer.getWriteBuffer();
    }

    public abstract Protocol getProtocol();

    public void invalidate() {
        this.invalidated = new IOException("Invalidate called");
    }

    public void invalidate(ServiceException se) {
        this.invalidated = new IOException("Invalidate called");
        // The ServiceException becomes the cause, so it appears two levels down the chain that
        // check() throws.
        invalidated.initCause(se);
    }

    public void check() throws IOException {
        if (invalidated != null) {
            // Each call throws a fresh exception with the stored one as cause, so the stack trace
            // points at the caller that used the invalidated connection.
            IOException ioe = new IOException("Referenced invalidated connection");
            ioe.initCause(invalidated);
            throw ioe;
        }
    }

    /**
     * Refills only when the buffer is empty; the mask turns the signed byte into 0..255, e.g. byte
     * 0xFF reads as 255, not -1.
     */
    protected int read1() throws IOException {
        if (!rbuf.hasRemaining()) {
            buffer.fill(1);
        }
        return rbuf.get() & 0xFF;
    }

    /**
     * Refills when fewer than 2 bytes are buffered and masks to 0..65535, unlike read4, which
     * returns its 32 bits as a signed int.
     */
    protected int read2() throws IOException {
        if (rbuf.remaining() < 2) {
            buffer.fill(2);
        }
        return rbuf.getShort() & 0xFFFF;
    }

    protected int read4() throws IOException {
        if (rbuf.remaining() < 4) {
            buffer.fill(4);
        }
        return rbuf.getInt();
    }

    /**
     * Flushes as soon as this byte fills wbuf, rather than waiting for the next write.
     */
    protected void write1(int value) throws IOException {
        wbuf.put((byte)value);
        if (!wbuf.hasRemaining()) {
            buffer.flush();
        }
    }

    /**
     * Flushes first if the value would not fit, and flushes afterwards if it exactly filled the
     * buffer; with 3 bytes left it just puts the short and leaves 1 byte free.
     */
    protected void write2(int value) throws IOException {
        int have = wbuf.remaining();
        if (have < 2) {
            buffer.flush();
        }
        wbuf.putShort((short)value);
        if (have == 2) {
            buffer.flush();
        }
    }

    protected void write4(int value) throws IOException {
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
     * Copies buf in chunks: each pass narrows buf's limit to the room left in wbuf so put() cannot
     * overflow, restores the limit, and flushes. For 10 bytes with 4 free, and 8 free after that
     * flush, 4 bytes go in the first pass and the other 6 after the loop, with no final flush
     * since 8 != 6. An empty buf returns early, so nothing is flushed.
     */
    protected final void write(ByteBuffer buf) throws IOException {
        int length = buf.remaining();
        if (length == 0) {
            return;
        }
        int have;
        while ((have = wbuf.remaining()) < length) {
            int limit = buf.limit();
            buf.limit(buf.position() + have);
            wbuf.put(buf);
            buf.limit(limit);
            length -= have;
            buffer.flush();
        }
        wbuf.put(buf);
        // have holds the room measured before the last put, so equality means wbuf is now full.
        if (have == length) {
            buffer.flush();
        }
    }

    // Write API.

    public abstract void writeHeader(int cmd, int as) throws IOException;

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

    public abstract void writeEntry(String key, Object value[]) throws IOException;

    public abstract void writeEntry(String key, Collection<?> value) throws IOException;

    public abstract void writeEntry(String key, Map<?,?> value) throws IOException;

    /**
     * A null object is written as a null entry; otherwise the object's array form goes through the
     * Object[] overload.
     */
    public final void writeEntry(String key, DBObject value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        writeEntry(key, value.toArray());
    }

    public abstract APIRequest readRequest(boolean isServer) throws IOException, ServiceException;

    /**
     * Each state maps the next character to a following state. INVALID and the two STOP states
     * report done(). A STOP state is reached on the first character after the number, which is not
     * part of it, and tells whether the text was integral or floating point. Tracing "-0.5e3,"
     * gives RESET, NEGATIVE, LEADZERO, DECIMAL, MANTISSA, EXP, SCIENTIFIC, and then ',' gives
     * STOP_FP.
     */
    protected enum NumberParserState {
        INVALID {
            @Override
            public NumberParserState nextState(char c) {
                return INVALID;
            }
            @Override
            public boolean done() {
                return true;
            }
        },
        STOP_INTEGER {
            @Override
            public NumberParserState nextState(char c) {
                return INVALID;
            }
            @Override
            public boolean done() {
                return true;
            }
        },
        STOP_FP {
            @Override
            public NumberParserState nextState(char c) {
                return INVALID;
            }
            @Override
            public boolean done() {
                return true;
            }
        },
        // Base states, transitions.
        RESET {
            // The leading '-' is optional: any other character is handled exactly as NEGATIVE
            // would handle it.
            @Override
            public NumberParserState nextState(char c) {
                return (c == '-') ? NEGATIVE : NEGATIVE.nextState(c);
            }
        },
        NEGATIVE {
            @Override
            public NumberParserState nextState(char c) {
                return (c == '0') ? LEADZERO :
                       (isDigit(c)) ? INTEGER : INVALID;
            }
        },
        /**
         * After a lone zero, another digit gives INVALID, so "01" is rejected while "0," stops as
         * an integer.
         */
        LEADZERO {
            @Override
            public NumberParserState nextState(char c) {
                switch (c) {
                case '.':   return DECIMAL;
                case 'e':
                case 'E':   return EXP;
                }
                return (isDigit(c)) ? INVALID : STOP_INTEGER;
            }
        },
        INTEGER {
            @Override
            public NumberParserState nextState(char c) {
                switch (c) {
                case '.':   return DECIMAL;
                case 'e':
                case 'E':   return EXP;
                }
                return (isDigit(c)) ? INTEGER : STOP_INTEGER;
            }
        },
        DECIMAL {
            @Override
            public NumberParserState nextState(char c) {
                return (isDigit(c)) ? MANTISSA : INVALID;
            }
        },
        MANTISSA {
            @Override
            public NumberParserState nextState(char c) {
                return (c == 'e' || c == 'E') ? EXP :
                       (isDigit(c)) ? MANTISSA : STOP_FP;
            }
        },
        EXP {
            @Override
            public NumberParserState nextState(char c) {
                return (c == '+' || c == '-') ? EXPSIGN :
                       (isDigit(c)) ? SCIENTIFIC : INVALID;
            }
        },
        EXPSIGN {
            @Override
            public NumberParserState nextState(char c) {
                return (isDigit(c)) ? SCIENTIFIC : INVALID;
            }
        },
        SCIENTIFIC {
            @Override
            public NumberParserState nextState(char c) {
                return (isDigit(c)) ? SCIENTIFIC : STOP_FP;
            }
        };
        // Accepts ASCII numbers of the form -?(0|[1-9][0-9]*)(.[0-9]+)?([eE][-+]?[0-9]+)?
        public abstract NumberParserState nextState(char c);

        /**
         * Only the three terminal states override this to return true.
         */
        public boolean done() {
            return false;
        }

        public static boolean isDigit(char c) {
            return c >= '0' && c <= '9';
        }
    }
}
