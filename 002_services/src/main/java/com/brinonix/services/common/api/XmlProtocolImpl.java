/*
 * Implements the XML wire format. The write side encodes values as typed tags with key and value
 * attributes, and the read side parses one packet per call with a SAX parser driving the content
 * handler. writeHeader opens a packet on its first call and starts each request, closing the
 * previous one if the frame is already open, while writeFooter closes the request and the packet
 * and flushes, so calls must run header, entries, then footer. Out-of-band data is flushed before
 * a packet opens and blocked while it stays open. The escaping in writeQuoted is undone by the
 * handler's dequote.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.xml.Element;
import com.brinonix.services.common.io.BufferedConnectionReader;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.util.enums.ExtensibleEnum;
import com.brinonix.services.server.dispatch.handler.BufferedConnection;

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
     * A shared sentinel that readRequest compares by identity. The handler throws it when the top
     * packet closes, which ends parsing successfully.
     */
    static final SAXException SAX_PACKET_COMPLETED = new SAXException();

    private static final int MAX_DEBUG_STRING   = 64;

    private static final SAXParserFactory FACTORY = SAXParserFactory.newInstance();

    static {
        // With namespace handling off, the handler sees tag names through qName.
        FACTORY.setNamespaceAware(false);
        FACTORY.setValidating(false);
        FACTORY.setXIncludeAware(false);
        // The protocol never uses a DOCTYPE; refuse it to keep external entities out.
        try {
            FACTORY.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // Parser does not support this feature; keep its defaults.
        }
    }

    private final InputSource source;
    private final XMLReader xml;
    private final XmlProtocolContentHandler handler;

    XmlProtocolImpl(APIConnection conn) {
        super(conn);

        try {
            // Each instance gets its own reader bound to its own handler, and a failure to create
            // the parser is rethrown unchecked.
            SAXParser parser = FACTORY.newSAXParser();
            xml = parser.getXMLReader();
        } catch (Exception e) {
            throw APIException.unexpected(e).wrap();
        }

        // The handler shares the converter used by writeQuoted, so encoding and decoding use the
        // same conversion.
        handler = new XmlProtocolContentHandler(conv);
        xml.setContentHandler(handler);

        BufferedConnectionReader bcr = new BufferedConnectionReader(conn.getBuffer());
        // The reader over the connection buffer is set to stop at '>' bytes, the byte that ends
        // every tag.
        bcr.enableStopAt((byte)'>');
        source = new InputSource(bcr);
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.XML;
    }

    @Override
    public final void writeHeader(int cmd) throws IOException {
        // A second header inside an open frame closes the previous request, so several requests
        // can share one packet.
        if (framed) {
            emit("</request>");
        } else {
            flushOOBData();
            emit("<packet>");
            framed = true;
            canWriteOOBData = false;
        }
        emit("<request cmd=\"");
        // The command code is written in hex, so 26 gives cmd="1a".
        emit(Integer.toHexString(cmd));
        emit("\">\r\n");
    }

    @Override
    public final void writeFooter() throws IOException, ProtocolException {
        // A footer without a header is a framing error.
        if (!framed) {
            log.warning("writeFooter out of frame");
            throw ProtocolException.corrupted();
        }
        emit("</request></packet>\r\n");
        framed = false;
        canWriteOOBData = true;
        buffer.flush();
    }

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
     * Writes s as a double-quoted ASCII attribute value. Its UTF-8 bytes are copied, except for
     * markup characters, '%', DEL and any byte below space, which become '%' plus two hex digits.
     * Bytes are signed, so every byte at 0x80 or above also counts as below ' ' and is encoded:
     * "é" (C3 A9) becomes two escapes, which is why dequote can reject raw high bytes.
     */
    private void writeQuoted(String s) throws IOException {
        write1('"');

        byte[] bytes = conv.toUtf8Bytes(s);
        int len = bytes.length;
        for (int i = 0; i < len; ++i) {
            byte b = bytes[i];
            switch (b) {
            case '"':   case '&':
            case '<':   case '>':
            case '%':   case 0x7f:
                write1('%');
                // Masking with 0xf after the shift keeps the high nibble right for negative bytes.
                write1(Hex.hexDigit((b >> 4) & 0xf));
                write1(Hex.hexDigit(b & 0xf));
                break;
            default:
                if (b < ' ') {
                    write1('%');
                    write1(Hex.hexDigit((b >> 4) & 0xf));
                    write1(Hex.hexDigit(b & 0xf));
                } else {
                    write1(b);
                }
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
        // Dispatch order matters: arrays are tried before collections, and both List and Set go to
        // the Collection overload. Unsupported classes are logged and written as null so that an
        // element is still written for the key.
        if (obj == null)
            writeEntry(key);
        else if (obj instanceof String)
            writeEntry(key, (String)obj);
        else if (obj instanceof Number)
            writeEntry(key, (Number)obj);
        else if (obj instanceof Enum<?>)
            writeEntry(key, (Enum<?>)obj);
        else if (obj instanceof ExtensibleEnum<?>)
            writeEntry(key, (ExtensibleEnum<?>)obj);
        else if (obj instanceof Boolean)
            writeEntry(key, ((Boolean)obj).booleanValue());
        else if (obj instanceof Character)
            writeEntry(key, ((Character)obj).charValue());
        else if (obj instanceof Marshallable)
            writeEntry(key, (Marshallable)obj);
        else if (obj instanceof Object[])
            writeEntry(key, (Object[])obj);
        else if (obj instanceof List)
            writeEntry(key, (List<?>)obj);
        else if (obj instanceof BitSet)
            writeEntry(key, (BitSet)obj);
        else if (obj instanceof Set)
            writeEntry(key, (Set<?>)obj);
        else if (obj instanceof Map<?,?>)
            writeEntry(key, (Map<?,?>)obj);
        else {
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
     * Builds a log-friendly copy: the text is cut to 64 characters plus "[...]", and markup
     * characters, backslash and space in the kept part are replaced by '*'.
     */
    private static String prettyString(String s) {
        StringBuilder sb = new StringBuilder(s);
        int len = sb.length();
        if (len > MAX_DEBUG_STRING) {
            len = MAX_DEBUG_STRING;
            sb.setLength(MAX_DEBUG_STRING);
            sb.append("[...]");
        }
        for (int i = 0; i < len; ++i) {
            switch (sb.charAt(i)) {
            case '&': case '<': case '>': case '"':
            case '\\': case ' ':
                sb.setCharAt(i, '*');
                break;
            }
        }
        return sb.toString();
    }

    @Override
    public final void writeEntry(String key, Number value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        // Integer, Short and any Long in int range go out as integer, and everything else,
        // including Byte, Float, Double and a large Long, goes out as number. For example Long 5
        // gives an integer 5, while Long 3000000000 gives a number that the reader rebuilds as a
        // long.
        if (value instanceof Integer || value instanceof Short ||
                (value instanceof Long && value.intValue() == value.longValue()))
            writeEntry(key, value.intValue());
        else {
            emit("<number");
            writeKey(key);
            String s = value.toString();
            // Double.toString gives "Infinity", which is written instead as an exponent too large
            // for a double, so the reader's Double.parseDouble turns "9E999999" back into
            // infinity.
            if (s.startsWith("Inf"))
                s = "9E999999";
            else if (s.startsWith("-Inf"))
                s = "-9E999999";
            writeValue(s);
            emit("/>\r\n");
        }
    }

    @Override
    public final void writeEntry(String key, Enum<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        emit("<string");
        writeKey(key);
        writeValue(value.name());
        emit("/>\r\n");
    }

    public final void writeEntry(String key, ExtensibleEnum<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        emit("<string");
        writeKey(key);
        writeValue(value.name());
        emit("/>\r\n");
    }

    @Override
    public final void writeEntry(String key, boolean value) throws IOException {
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
        // Narrows to int when lossless, otherwise boxes the value for the number path.
        int i = (int)value;
        if (i == value)
            writeEntry(key, i);
        else
            writeEntry(key, Long.valueOf(value));
    }

    @Override
    public final void writeEntry(String key, double value) throws IOException {
        // Boxed so that doubles share the Number path, including its handling of infinity.
        writeEntry(key, Double.valueOf(value));
    }

    @Override
    public final void writeEntry(String key, Object[] value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        // Array members are written without keys.
        emit("<array");
        writeKey(key);
        write1('>');
        try {
            for (Object obj : value)
                writeEntry(null, obj);
        } finally {
            // The closing tag is emitted even when writing a member throws.
            emit("</array>\r\n");
        }
    }

    @Override
    public final void writeEntry(String key, BitSet value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        // A BitSet goes out as its string form, such as "{1, 3}", not as an array.
        writeEntry(key, value.toString());
    }

    @Override
    public final void writeEntry(String key, Collection<?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        emit("<array");
        writeKey(key);
        write1('>');
        try {
            for (Object obj : value)
                writeEntry(null, obj);
        } finally {
            emit("</array>\r\n");
        }
    }

    @Override
    public final void writeEntry(String key, Map<?, ?> value) throws IOException {
        if (value == null) {
            writeEntry(key);
            return;
        }
        emit("<hash");
        writeKey(key);
        write1('>');
        try {
            for (Map.Entry<?, ?> entry : value.entrySet())
                writeEntry(String.valueOf(entry.getKey()), entry.getValue());
        } finally {
            emit("</hash>\r\n");
        }
    }

    @Override
    public APIRequest readRequest(boolean isServer)
    throws IOException, ServiceException {
        
        // The server flag must reach the handler before parsing builds any request element.
        check();
        handler.setServer(isServer);
        try {
            xml.parse(source);
            // A normal return from the parse means the stream ended before a packet closed.
            throw BufferedConnection.EOF;
        } catch (SAXException e) {
            // Only the sentinel, checked by identity, signals a finished packet that the handler
            // holds ready.
            if (e == SAX_PACKET_COMPLETED)
                return handler.getRequest();
            // An IOException or ServiceException raised while reading or building elements arrives
            // as the cause and is rethrown with its own type, and anything else becomes a
            // corrupted-packet error that keeps the SAX exception as its cause.
            Throwable t = e.getCause();
            if (t instanceof IOException)
                throw (IOException)t;
            if (t instanceof ServiceException)
                throw (ServiceException)t;
            ProtocolException pe = ProtocolException.corrupted();
            pe.initCause(e);
            throw pe;
        }
    }

    public static SAXException corrupted(String msg) {
        return Element.corrupted(msg);
    }

}
