/*
 * Writes API requests to a connection buffer as XML packets and reads incoming packets back with a
 * SAX parser. writeHeader opens a packet on its first call and closes the previous request on
 * later calls, so several requests can share one packet until writeFooter closes and flushes it.
 * The writeEntry overloads choose an element by value type, and writeQuoted escapes every
 * attribute value. readRequest parses from the connection until the content handler throws the
 * shared SAX_PACKET_COMPLETED instance, then returns the request that the handler built.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.xml.Element;
import com.brinonix.services.common.io.BufferedConnectionReader;
import com.brinonix.services.common.io.IBufferedConnection;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XmlProtocolImpl extends AbstractProtocolImpl {

    /**
     * readRequest compares caught exceptions against this exact instance by identity, so throwing
     * it means a whole packet was parsed, not that an error occurred.
     */
    static final SAXException SAX_PACKET_COMPLETED = new SAXException();

    private static final int MAX_DEBUG_STRING = 64;         // longest string kept by prettyString
    
    /**
     * The factory is configured once for every instance: no namespaces, no validation, no
     * XInclude, and no loading of external entities or external DTDs where the parser supports
     * those features.
     */
    private static final SAXParserFactory FACTORY = SAXParserFactory.newInstance();
    static {
        FACTORY.setNamespaceAware(false);
        FACTORY.setValidating(false);
        FACTORY.setXIncludeAware(false);
        try {
            FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
            FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // parser does not know these features; keep its defaults
        }
    }

    private final InputSource source;
    private final XMLReader xml;
    private final XmlProtocolContentHandler handler;

    /**
     * Each connection gets its own parser and reader, and any failure to create them is rethrown
     * as a wrapped unexpected APIException. The single InputSource built here is reused by every
     * readRequest call, so each parse reads from the same connection buffer.
     */
    XmlProtocolImpl(APIConnection conn) {
        super(conn);
        try {
            SAXParser parser = FACTORY.newSAXParser();
            xml = parser.getXMLReader();
        } catch (Exception e) {
            throw APIException.unexpected(e).wrap();
        }
        handler = new XmlProtocolContentHandler(conv);
        xml.setContentHandler(handler);
        BufferedConnectionReader bcr = new BufferedConnectionReader(conn.getBuffer());
        bcr.enableStopAt((byte) '>');
        source = new InputSource(bcr);
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.XML;
    }

    @Override
    public final void writeHeader(int cmd) throws IOException {
        String hex = Integer.toHexString(cmd);
        if (framed) {
            emit("</request>");
        } else {
            flushOOBData();
            emit("<packet>");
            framed = true;
            canWriteOOBData = false;
        }
        emit("<request cmd=\"");
        emit(hex);
        emit("\">\r\n");
    }

    @Override
    public final void writeFooter() throws IOException, ProtocolException {
        if (!framed) {
            log.warning("writeFooter out of frame");
            throw ProtocolException.corrupted();
        }
        emit("</request></packet>\r\n");
        framed = false;
        canWriteOOBData = true;
        buffer.flush();
    }

    /**
     * A null key leaves out the attribute, which is how array elements are written.
     */
    private void writeKey(String key) throws IOException {
        if (key != null) {
            emit(" key=");
            writeQuoted(key);
        }
    }

    private void writeValue(String value) throws IOException {
        emit(" value=");
        writeQuoted(value);
    }

    /**
     * Writes the value's UTF-8 bytes between double quotes and turns each special byte into '%'
     * plus two hex digits of its high and low nibble. For example, a newline byte 0x0A becomes
     * %0A.
     */
    private void writeQuoted(String s) throws IOException {
        write1('"');
        byte[] bytes = conv.toUtf8Bytes(s);
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            byte b = bytes[i];
            // Java bytes are signed, so every non-ASCII byte (0x80 to 0xFF) is negative and fails
            // the b >= 0x20 test. The default branch then falls through into the escaping cases,
            // just like control bytes do.
            switch (b) {
                default:
                    if (b >= 0x20) {
                        write1(b);
                        break;
                    }
                    // control and non-ASCII bytes fall through and get escaped
                case '"':
                case '%':
                case '&':
                case '<':
                case '>':
                case 0x7F:
                    write1('%');
                    // The & 0xF mask drops the sign bits that the shift keeps for negative bytes.
                    write1(Hex.hexDigit((b >> 4) & 0xF));
                    write1(Hex.hexDigit(b & 0xF));
                    break;
            }
        }
        write1('"');
    }

    @Override
    public final void writeEntry(String key) throws IOException {
        emit("<null");
        writeKey(key);
        emit("/>\r\n");
    }

    @Override
    public final void writeEntry(String key, Object obj) throws IOException {
        if (obj == null) {
            writeEntry(key);
        } else if (obj instanceof String) {
            writeEntry(key, (String) obj);
        } else if (obj instanceof Number) {
            writeEntry(key, (Number) obj);
        } else if (obj instanceof Enum) {
            writeEntry(key, (Enum) obj);
        } else if (obj instanceof ExtensibleEnum) {
            writeEntry(key, (ExtensibleEnum) obj);
        } else if (obj instanceof Boolean) {
            writeEntry(key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Character) {
            writeEntry(key, ((Character) obj).charValue());
        } else if (obj instanceof Marshallable) {
            writeEntry(key, (Marshallable) obj);
        } else if (obj instanceof Object[]) {
            writeEntry(key, (Object[]) obj);
        } else if (obj instanceof List) {
            writeEntry(key, (List) obj);
        } else if (obj instanceof BitSet) {
            writeEntry(key, (BitSet) obj);
        } else if (obj instanceof Set) {
            writeEntry(key, (Set) obj);
        } else if (obj instanceof Map) {
            writeEntry(key, (Map) obj);
        } else {
            String ref = obj.getClass().getName();
            log.warning("Cannot marshal object of class " + ref);
            writeEntry(key);
        }
    }

    @Override
    public final void writeEntry(String key, String value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        emit("<string");
        writeKey(key);
        writeValue(value);
        emit("/>\r\n");
    }

    /**
     * Keeps at most 64 characters followed by "[...]" and replaces spaces, backslashes, &, <, >
     * and double quotes with '*' in the kept part only. For example, "a b" becomes "a*b".
     */
    private static String prettyString(String s) {
        StringBuilder sb = new StringBuilder(s);
        int len = sb.length();
        if (len > MAX_DEBUG_STRING) {
            len = MAX_DEBUG_STRING;
            sb.setLength(MAX_DEBUG_STRING);
            sb.append("[...]");
        }
        for (int i = 0; i < len; i++) {
            switch (sb.charAt(i)) {
                case ' ':
                case '\\':
                case '&':
                case '<':
                case '>':
                case '"':
                    sb.setCharAt(i, '*');
                default:
            }
        }
        return sb.toString();
    }

    @Override
    public final void writeEntry(String key, Number value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        } else if (value instanceof Integer
                || value instanceof Short
                || (value instanceof Long
                && value.intValue() == value.longValue())) {
            writeEntry(key, value.intValue());
            return;
        }
        emit("<number");
        writeKey(key);
        String s = value.toString();
        // Double and Float print infinities as "Infinity" and "-Infinity", which are sent as very
        // large exponents instead.
        if (s.startsWith("Inf")) {
            s = "9E999999";
        } else if (s.startsWith("-Inf")) {
            s = "-9E999999";
        }
        writeValue(s);
        emit("/>\r\n");
    }

    @Override
    public final void writeEntry(String key, Enum<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            emit("<string");
            writeKey(key);
            writeValue(value.name());
            emit("/>\r\n");
        }
    }

    public final void writeEntry(String key, ExtensibleEnum<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            emit("<string");
            writeKey(key);
            writeValue(value.name());
            emit("/>\r\n");
        }
    }

    @Override
    public final void writeEntry(String key, boolean value) throws IOException {
        // The boolean is carried by the tag name, and no value attribute is written.
        String s = value ? "<true" : "<false";
        emit(s);
        writeKey(key);
        emit("/>\r\n");
    }

    @Override
    public final void writeEntry(String key, char value) throws IOException {
        writeEntry(key, String.valueOf(value));
    }

    @Override
    public final void writeEntry(String key, int value) throws IOException {
        emit("<integer");
        writeKey(key);
        writeValue(String.valueOf(value));
        emit("/>\r\n");
    }

    @Override
    public final void writeEntry(String key, long value) throws IOException {
        int i = (int) value;
        if (i == value) {
            writeEntry(key, i);
        } else {
            writeEntry(key, Long.valueOf(value));
        }
    }

    @Override
    public final void writeEntry(String key, double value) throws IOException {
        writeEntry(key, Double.valueOf(value));
    }

    @Override
    public final void writeEntry(String key, Object[] value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            writeArrayBegin(key);
            try {
                for (Object obj : value) {
                    writeEntry(null, obj);
                }
            } finally {
                writeArrayEnd();
            }
        }
    }

    @Override
    public final void writeEntry(String key, BitSet value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            // Sent as the BitSet's string form, for example "{1, 3}", not as an array.
            writeEntry(key, value.toString());
        }
    }

    @Override
    public final void writeEntry(String key, Collection<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            emit("<array");
            writeKey(key);
            write1('>');
            try {
                for (Object obj : value) {
                    writeEntry(null, obj);
                }
            } finally {
                emit("</array>\r\n");
            }
        }
    }

    @Override
    public final void writeEntry(String key, Map<?, ?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            writeEntryAsHash(key, value.entrySet());
        }
    }

    /**
     * Each key is stringified with String.valueOf, so a null key becomes "null". Two keys with the
     * same string form are both written.
     */
    public final void writeEntryAsHash(String key, Iterable<? extends Map.Entry<?, ?>> value) throws IOException {
        if (value == null) {
            writeEntry(key);
        } else {
            emit("<hash");
            writeKey(key);
            write1('>');
            try {
                for (Map.Entry<?, ?> entry : value) {
                    writeEntry(String.valueOf(entry.getKey()), entry.getValue());
                }
            } finally {
                emit("</hash>\r\n");
            }
        }
    }

    @Override
    public final void writeArrayBegin(String key) throws IOException {
        emit("<array");
        writeKey(key);
        write1('>');
    }

    @Override
    public final void writeArrayEnd() throws IOException {
        emit("</array>\r\n");
    }

    @Override
    public final void writeArraySeparator() throws IOException {
        // nop
    }

    @Override
    public final void writeRawValue(Object[] data) throws IOException {
        writeEntry(null, data);
    }

    @Override
    public final void writeRawValue(Number number) throws IOException {
        writeValue("" + number);
    }

    @Override
    public APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
        check();
        handler.setServer(isServer);
        try {
            xml.parse(source);
            throw IBufferedConnection.EOF;
        } catch (SAXException saxe) {
            if (saxe == SAX_PACKET_COMPLETED) {
                return handler.getRequest();
            }
            Throwable cause = saxe.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            }
            ProtocolException pe = ProtocolException.corrupted();
            pe.initCause(saxe);
            throw pe;
        }
    }

    public static SAXException corrupted(String msg) {
        return Element.corrupted(msg);
    }

}
