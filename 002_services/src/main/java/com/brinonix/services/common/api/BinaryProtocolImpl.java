/*
 * Binary wire encoding of API requests. A frame opens with a command header that may carry a user
 * id, holds entries that are each a length-prefixed Latin-1 key plus a type byte and its value,
 * and closes with a GO byte; arrays and hashes nest their values through writeValue and readValue.
 * The framed flag tracks a header written without its footer, so a new header first sends ABORT
 * and the reader drops the partial request. On the read side, readRequest consumes control bytes
 * until GO, and errors raised while decoding values are held back until the frame has been read in
 * full, keeping the stream aligned for the next request.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.Hex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

@SuppressWarnings("unchecked")
class BinaryProtocolImpl extends AbstractProtocolImpl {

    public static final Class<BinaryProtocolImpl> CLASS = BinaryProtocolImpl.class; 

    // Control codes on the wire.
    private static final int CTRL_CMD = 1;
    private static final int CTRL_ENTRY = 2;
    private static final int CTRL_GO = 4;
    private static final int CTRL_ENDHASH = 23;
    private static final int CTRL_ABORT = 24;
    private static final int CTRL_AS = 27;

    // Value type codes on the wire.
    private static final int TYPE_NULL = 0;
    private static final int TYPE_TRUE = 1;
    private static final int TYPE_FALSE = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_NUMBER = 4;
    private static final int TYPE_ENUM = 5;
    private static final int TYPE_STRING = 6;
    private static final int TYPE_ARRAY = 7;
    private static final int TYPE_HASH = 8;

    // Exclusive upper bounds for 1-byte and 2-byte length prefixes.
    private static final int LEN1_LIMIT = 255;
    private static final int LEN2_LIMIT = 65535;

    /**
     * True between writeHeader and writeFooter.
     */
    private boolean framed = false;

    BinaryProtocolImpl(APIConnection conn) {
        super(conn);
        // The new instance registers itself with the connection.
        conn.setProtocolImpl(this);
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.BINARY;
    }

    public boolean isFramed() {
        return framed;
    }

    /**
     * Sent only inside an open frame; the reader answers ABORT by discarding the request built so
     * far. framed is left unchanged because writeHeader writes a new header right after.
     */
    private void abort() throws IOException {
        if (framed) {
            write1(CTRL_ABORT);
            buffer.flush();
        }
    }

    // Write API.

    @Override
    public void writeHeader(int cmd) throws IOException {
        writeHeader(cmd, 0);
    }

    /**
     * The header is 5 bytes (CTRL_CMD and the command) or, when as is nonzero, 9 bytes (CTRL_AS,
     * the user id, then the command). An as of 0 means no user, which matches the reader refusing
     * CTRL_AS with id 0.
     */
    public void writeHeader(int cmd, int as) throws IOException {
        if (framed) {
            abort();
        }
        // Out-of-band data is flushed before a new frame opens and blocked until writeFooter.
        flushOOBData();
        canWriteOOBData = false;
        if (as == 0) {
            write1(CTRL_CMD);
            write4(cmd);
        } else {
            write1(CTRL_AS);
            write4(as);
            write4(cmd);
        }
        framed = true;
    }

    /**
     * Throws if no header is open; otherwise it ends the frame with GO and flushes, so the peer
     * receives the whole request.
     */
    @Override
    public void writeFooter() throws IOException, ProtocolException {
        if (!framed) {
            log.warning("Unframed call to writeFooter");
            throw ProtocolException.corrupted();
        }
        write1(CTRL_GO);
        buffer.flush();
        framed = false;
        canWriteOOBData = true;
    }

    /**
     * Writes a one-byte length followed by the Latin-1 bytes, and null becomes an empty key. Text
     * of 255 bytes or more is cut to 254, since the reader rejects a length byte of 255; a
     * 300-byte key goes out as its first 254 bytes.
     */
    private void writeLatin1(String key) throws IOException {
        if (key == null) {
            key = "";
        }
        ByteBuffer bbuf = conv.toLatin1(key);
        int len = bbuf.remaining();
        if (len >= LEN1_LIMIT) {
            log.warning("writeKey - len=" + len);
            len = LEN1_LIMIT - 1;
            bbuf.limit(bbuf.position() + len);
        }
        write1(len);
        write(bbuf);
    }

    /**
     * A null entry is the type byte TYPE_NULL with no payload, and readValue returns null for it.
     */
    @Override
    public void writeEntry(String key) throws IOException {
        write1(CTRL_ENTRY);
        writeLatin1(key);
        write1(TYPE_NULL);
    }

    @Override
    public void writeEntry(String key, Object obj) throws IOException {
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeValue(obj);
    }

    @Override
    public void writeEntry(String key, String value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeString(value);
    }

    @Override
    public void writeEntry(String key, Number value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeNumber(value);
    }

    @Override
    public void writeEntry(String key, Enum<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeEnum(value);
    }
    
    /**
     * Booleans need no payload: the type byte alone carries the value.
     */
    @Override
    public void writeEntry(String key, boolean value) throws IOException {
        if (value) {
            write1(CTRL_ENTRY);
            writeLatin1(key);
            write1(TYPE_TRUE);
        } else {
            write1(CTRL_ENTRY);
            writeLatin1(key);
            write1(TYPE_FALSE);
        }
    }
    
    /**
     * ASCII chars are sent as a one-byte TYPE_ENUM text, 3 bytes after the key, and read back as a
     * one-character String; chars from 0x80 up go as UTF-8 strings instead.
     */
    @Override
    public void writeEntry(String key, char value) throws IOException {
        if (value >= 0x0080) {
            writeEntry(key, String.valueOf(value));
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        write1(TYPE_ENUM);
        write1(1);
        write1(value);
    }
    
    /**
     * Always a 4-byte TYPE_INT, which is read back as an Integer.
     */
    @Override
    public void writeEntry(String key, int value) throws IOException {
        write1(CTRL_ENTRY);
        writeLatin1(key);
        write1(TYPE_INT);
        write4(value);
    }

    /**
     * Goes through writeNumber, so a long that fits in an int is sent as TYPE_INT and read back as
     * an Integer: 5L returns as 5, while 5000000000L goes as the text "5000000000" and returns as
     * a Long.
     */
    @Override
    public void writeEntry(String key, long value) throws IOException {
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeNumber(Long.valueOf(value));
    }
    
    /**
     * Doubles are always sent as text, e.g. 2.0 as "2.0", which the reader parses back as a
     * Double.
     */
    @Override
    public void writeEntry(String key, double value) throws IOException {
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeNumber(Double.valueOf(value));
    }
    
    /**
     * Sent as the BitSet's text form, e.g. "{1, 3}", so the reader sees a String, not a BitSet.
     */
    @Override
    public void writeEntry(String key, BitSet value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        writeEntry(key, value.toString());
    }

    @Override
    public void writeEntry(String key, Object value[]) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeArray(value);
    }

    @Override
    public void writeEntry(String key, Collection<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeArray(value);
    }

    @Override
    public void writeEntry(String key, Map<?,?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        write1(CTRL_ENTRY);
        writeLatin1(key);
        writeHash(value);
    }

    /**
     * Arrays go out with their count first, so the raw values written between writeArrayBegin and
     * writeArrayEnd are kept, and written at the end as one array entry under the key given.
     */
    private String arrayKey = null;
    private List<Object> arrayValues = null;

    @Override
    public void writeArrayBegin(String key) throws IOException {
        arrayKey = key;
        arrayValues = new ArrayList<Object>();
    }

    @Override
    public void writeArraySeparator() throws IOException {
        // nop: the count and each value's type mark where the values end
    }

    /**
     * arrayValues is cleared before the entry is written, so raw values written afterwards go
     * straight to the stream instead of being collected.
     */
    @Override
    public void writeArrayEnd() throws IOException {
        List<Object> values = arrayValues;
        arrayValues = null;
        writeEntry(arrayKey, values);
    }

    @Override
    public void writeRawValue(Object[] value) throws IOException {
        // Between writeArrayBegin and writeArrayEnd the value is only collected; outside that span
        // it is written at once with its array header.
        if (arrayValues != null) {
            arrayValues.add(value);
        } else {
            writeArray(value);
        }
    }

    @Override
    public void writeRawValue(Number value) throws IOException {
        if (arrayValues != null) {
            arrayValues.add(value);
        } else {
            writeNumber(value);
        }
    }

    /**
     * The order of the tests matters: Marshallable is checked before the array and collection
     * cases, so such objects go by their own array form. Lists and Sets become arrays and Maps
     * become hashes, and a Character goes as a string here, unlike the char entry. Anything else,
     * including collections that are neither List nor Set, is written as TYPE_NULL with a logged
     * warning, so the stream stays well-formed.
     */
    private void writeValue(Object obj) throws IOException {
        if (obj == null) {
            write1(TYPE_NULL);
        } else if (obj instanceof Number) {
            writeNumber((Number)obj);
        } else if (obj instanceof String) {
            writeString((String)obj);
        } else if (obj instanceof Enum) {
            writeEnum((Enum)obj);
        } else if (obj instanceof Boolean) {
            if ((Boolean)obj) {
                write1(TYPE_TRUE);
            } else {
                write1(TYPE_FALSE);
            }
        } else if (obj instanceof Character) {
            writeString(obj.toString());
        } else if (obj instanceof Marshallable) {
            writeArray(((Marshallable)obj).toArray());
        } else if (obj instanceof Object[]) {
            writeArray((Object[])obj);
        } else if (obj instanceof List) {
            writeArray((List)obj);
        } else if (obj instanceof BitSet) {
            writeString(((BitSet)obj).toString());
        } else if (obj instanceof Set) {
            writeArray((Set)obj);
        } else if (obj instanceof Map) {
            writeHash((Map)obj);
        } else {
            String ref = obj.getClass().getName();
            write1(TYPE_NULL);
            log.warning("Cannot marshal object of class " + ref);
        }
    }

    /**
     * The 4-byte length counts UTF-8 bytes, not characters: "é" has length 2.
     */
    private void writeString(String value) throws IOException {
        ByteBuffer bbuf = conv.toUtf8(value);
        int len = bbuf.remaining();
        write1(TYPE_STRING);
        write4(len);
        write(bbuf);
    }

    /**
     * && binds tighter than ||, so the int-range test applies only to Long. Integer, Short and
     * in-range Long values go as a 4-byte TYPE_INT; every other Number, including Byte, Float and
     * Double, is sent as its toString text through writeLatin1. NaN goes as "NaN", which
     * readNumber parses back as NaN.
     */
    private void writeNumber(Number value) throws IOException {
        if (value instanceof Integer
                ||  (value instanceof Short)
                ||  (value instanceof Long) &&  (value.intValue() == value.longValue())) {
            write1(TYPE_INT);
            write4(value.intValue());
        } else {
            write1(TYPE_NUMBER);
            // Infinities are sent as an out-of-range exponent, which
            // Double.parseDouble() reads back as Infinity.
            String s = value.toString();
            if (s.equals("Infinity")) {
                s = "9e999999";
            } else if (s.equals("-Infinity")) {
                s = "-9e999999";
            }
            writeLatin1(s);
        }
    }

    /**
     * Only the constant's name is sent, and readValue returns it as a plain String.
     */
    private void writeEnum(Enum<?> value) throws IOException {
        write1(TYPE_ENUM);
        writeLatin1(value.name());
    }

    /**
     * The count is a 2-byte field; arrays of 65535 or more elements are cut to their first 65534,
     * since the reader rejects 65535.
     */
    private void writeArray(Object value[]) throws IOException {
        int len = value.length;
        if (len >= LEN2_LIMIT) {
            log.warning("writeArray(Object[]) - len=" + len);
            len = LEN2_LIMIT - 1;
        }
        write1(TYPE_ARRAY);
        write2(len);
        for (int i = 0; i < len; ++i) {
            writeValue(value[i]);
        }
    }

    /**
     * Same cap as the Object[] form; the iterator is advanced only len times, so elements past the
     * cap are never visited.
     */
    private void writeArray(Collection<?> value) throws IOException {
        int len = value.size();
        if (len >= LEN2_LIMIT) {
            log.warning("writeArray(Collection) - len=" + len);
            len = LEN2_LIMIT - 1;
        }
        write1(TYPE_ARRAY);
        write2(len);
        Iterator<?> iter = value.iterator();
        for (int i = 0; i < len; ++i) {
            writeValue(iter.next());
        }
    }

    /**
     * Hashes carry no count: each pair is an ordinary entry in map iteration order, and
     * CTRL_ENDHASH ends the list. Keys are stringified with String.valueOf, so a null key becomes
     * "null", and keys that stringify alike are sent twice.
     */
    private void writeHash(Map<?,?> value) throws IOException {
        write1(TYPE_HASH);
        Iterator<?> iter = value.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<?,?> entry = (Map.Entry)iter.next();
            writeEntry(String.valueOf(entry.getKey()), entry.getValue());
        }
        write1(CTRL_ENDHASH);
    }

    // Read API.

    @Override
    public APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
        // Fails at once on an invalidated connection; otherwise it reads control bytes until GO,
        // with cmd and req describing the frame in progress and ex holding the first value error.
        check();
        int cmd = 0;
        APIException ex = null;
        APIRequest req = null;

        while (true) {
            int ctrl = read1();
            switch (ctrl) {
            case CTRL_CMD:
                // A second header with no ABORT in between means the stream is out of step.
                if (req != null) {
                    String s = Integer.toHexString(cmd).toUpperCase();
                    log.warning("cmd=" + s);
                    throw ProtocolException.corrupted();
                }
                cmd = read4();
                req = new APIRequest(cmd);
                break;
            case CTRL_AS:
                // Only servers accept a request made on behalf of a user, and the id is stored as
                // its decimal text, e.g. 42 becomes "42".
                if (!isServer) {
                    log.warning("Client received CTRL_AS");
                    throw ProtocolException.corrupted();
                }
                if (req != null) {
                    log.warning("Unframed CTRL_AS");
                    throw ProtocolException.corrupted();
                }
                int uid = read4();
                if (uid == 0) {
                    log.warning("CTRL_AS UID_SYSTEM");
                    throw ProtocolException.corrupted();
                }
                cmd = read4();
                req = new APIRequest(cmd);
                req.setUserUuid(Integer.toString(uid));
                break;
            case CTRL_ENTRY:
                if (req == null) {
                    log.warning("Unframed CTRL_ENTRY");
                    throw ProtocolException.corrupted();
                }
                String key = readLatin1();
                // A value that fails with APIException has still been fully consumed, so the loop
                // stays aligned; only the first failure is kept, and later ones are logged.
                try {
                    Object value = readValue();
                    req.put(key, value);
                } catch (APIException e) {
                    if (ex == null) {
                        ex = e;
                    } else {
                        log.warning("readRequest - Suppressing: " + e);
                    }
                }
                break;
            case CTRL_ABORT:
                // Drops the partial request, and the next CMD or AS header starts a new one.
                req = null;
                break;
            case CTRL_GO:
                if (req == null) {
                    log.warning("Unframed CTRL_GO");
                    throw ProtocolException.corrupted();
                }
                // The deferred error is raised only once GO is read, so the next call starts at a
                // frame boundary.
                if (ex != null) {
                    throw ex;
                }
                return req;
            default:
                // The hex dump of the bad byte and whatever is still buffered is built only when
                // warnings are logged.
                if (log.isLoggable(Level.WARNING)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Bad CTRL at ");
                    sb.append((char)Hex.hexDigit((byte)(ctrl >> 4)));
                    sb.append((char)Hex.hexDigit((byte)(ctrl & 0xF)));
                    if (rbuf.hasRemaining()) {
                        sb.append(conv.fromLatin1(Hex.bytesToHex(rbuf)));
                    }
                    log.warning(sb.toString());
                }
                throw ProtocolException.corrupted();
            }
        }
    }

    /**
     * writeLatin1 caps lengths at 254, so a length byte of 255 is treated as corruption.
     */
    private String readLatin1() throws IOException, ProtocolException {
        int len = read1();
        if (len == 0) {
            return "";
        }
        if (len >= LEN1_LIMIT) {
            log.warning("len >= LEN1_LIMIT: " + len);
            throw ProtocolException.corrupted();
        }
        buffer.fill(len);
        return conv.fromLatin1(rbuf, len);
    }

    /**
     * TYPE_ENUM decodes to a String, so callers never get Enum or Character values back.
     */
    private Object readValue() throws IOException, ServiceException {
        int type = read1();
        switch (type) {
        case TYPE_NULL:    return null;
        case TYPE_TRUE:    return Boolean.TRUE;
        case TYPE_FALSE:   return Boolean.FALSE;
        case TYPE_INT:     return Integer.valueOf(read4());
        case TYPE_ENUM:    return readLatin1();
        case TYPE_NUMBER:  return readNumber();
        case TYPE_STRING:  return readString();
        case TYPE_ARRAY:   return readArray();
        case TYPE_HASH:    return readHash();
        }
        log.warning("Invalid TYPE_xxx code: " + Integer.toHexString(type));
        throw ProtocolException.corrupted();
    }

    /**
     * A '.', 'e' or 'E' selects Double parsing; otherwise Long is tried first and Double second.
     * So "12" gives a Long, "99999999999999999999" overflows Long and becomes the Double 1.0E20,
     * and "NaN" or "Infinity" parse as Doubles. Text that no parser accepts yields NaN instead of
     * an error.
     */
    private Number readNumber() throws IOException, ProtocolException {
        String value = readLatin1();
        if ((value.indexOf('.') >= 0)
                ||  (value.indexOf('e') >= 0)
                ||  (value.indexOf('E') >= 0)) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException nfe) {}
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException nfe) {}
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException nfe) {}
        }
        // Unparsable Number - Ignore and return NaN.
        return Double.NaN;
    }

    private String readString() throws IOException, ProtocolException {
        int len = read4();
        if (len == 0) {
            return "";
        }
        // Reject negative or oversized lengths.
        if (len < 0 || len > 0xFFFFF) {
            log.warning("len < 0 || len > LEN4_LIMIT: " + len);
            throw ProtocolException.corrupted();
        }
        // fill returns how many bytes are buffered; if the whole string is there, it is decoded
        // straight from rbuf.
        int have = buffer.fill(len);
        if (have >= len) {
            return conv.fromUtf8(rbuf, len);
        }
        // Otherwise the bytes are gathered into a buffer of exactly len bytes over repeated fills.
        // The last chunk is copied with rbuf's limit narrowed to the bytes still needed, so
        // whatever follows the string stays in rbuf for the next read.
        ByteBuffer bbuf = ByteBuffer.allocate(len);
        bbuf.put(rbuf);
        int left = len - have;
        while ((have = buffer.fill(left)) < left) {
            bbuf.put(rbuf);
            left -= have;
        }
        int limit = rbuf.limit();
        rbuf.limit(rbuf.position() + left);
        bbuf.put(rbuf);
        rbuf.limit(limit);
        return conv.fromUtf8(bbuf);
    }

    /**
     * read2 yields 0..65535, and 65535 is refused to match the writer's cap. Every element is read
     * even after one fails, so the stream stays aligned, and the first APIException is then
     * thrown.
     */
    private Object[] readArray() throws IOException, ServiceException {
        int len = read2();
        if (len >= LEN2_LIMIT) {
            log.warning("len >= LEN2_LIMIT: " + len);
            throw ProtocolException.corrupted();
        }
        APIException ex = null;
        Object[] array = new Object[len];
        for (int i = 0; i < len; ++i) {
            try {
                array[i] = readValue();
            } catch (APIException e) {
                if (ex == null) {
                    ex = e;
                }
            }
        }
        if (ex != null) {
            throw ex;
        }
        return array;
    }

    /**
     * Reads entries until a control byte other than CTRL_ENTRY, which must be CTRL_ENDHASH. A
     * repeated key keeps its last value, and a key whose value failed is left out, with the first
     * failure rethrown after the end marker.
     */
    private Map<String, Object> readHash() throws IOException, ServiceException {
        Map<String, Object> hash = new HashMap<String, Object>();
        APIException ex = null;
        int ctrl;
        while ((ctrl = read1()) == CTRL_ENTRY) {
            String key = readLatin1();
            try {
                hash.put(key, readValue());
            } catch (APIException e) {
                if (ex == null) {
                    ex = e;
                }
            }
        }
        if (ctrl != CTRL_ENDHASH) {
            log.warning("ctrl != CTRL_ENDHASH");
            throw ProtocolException.corrupted();
        }
        if (ex != null) {
            throw ex;
        }
        return hash;
    }
}
