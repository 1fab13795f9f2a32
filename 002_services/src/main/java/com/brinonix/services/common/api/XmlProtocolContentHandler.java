/*
 * Builds a tree of protocol elements from SAX events and returns the request of one completed
 * packet. The current field is a cursor: startElement creates a child whose parent is the current
 * element and moves the cursor onto it, and endElement checks that the closing tag matches,
 * attaches the child to its parent and moves back up. When the outermost PACKET closes, endElement
 * throws the shared completion sentinel to stop the parser, leaving the packet as the cursor for
 * getRequest to take. All data travels in attributes, and text and the other events are ignored.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.api.xml.ArrayElement;
import com.brinonix.services.common.api.xml.Element;
import com.brinonix.services.common.api.xml.ElementType;
import com.brinonix.services.common.api.xml.FalseElement;
import com.brinonix.services.common.api.xml.HashElement;
import com.brinonix.services.common.api.xml.IntegerElement;
import com.brinonix.services.common.api.xml.NullElement;
import com.brinonix.services.common.api.xml.NumberElement;
import com.brinonix.services.common.api.xml.PacketElement;
import com.brinonix.services.common.api.xml.RequestElement;
import com.brinonix.services.common.api.xml.StringElement;
import com.brinonix.services.common.api.xml.TrueElement;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.StringConverter;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class XmlProtocolContentHandler implements ContentHandler {

    private static final Logger log = XmlProtocolImpl.log;

    /**
     * Passed to each RequestElement that is created, so it must be set before parsing starts.
     */
    private boolean isServer = false;
    private Element current = null;

    private StringConverter conv;

    XmlProtocolContentHandler(StringConverter conv) {
        this.conv = conv;
    }

    void setServer(boolean isServer) {
        this.isServer = isServer;
    }

    private Element getCurrentElement() {
        return current;
    }

    private void setCurrentElement(Element element) {
        current = element;
    }

    /**
     * Called after the completion sentinel, and it clears the cursor so the next parse starts at
     * top level again. A cursor that is not a PACKET, including null, means no complete packet was
     * built and is reported as corrupted.
     */
    APIRequest getRequest() throws ProtocolException {
        Element packet = getCurrentElement();
        setCurrentElement(null);
        if (!(packet instanceof PacketElement)) {
            log.warning("Corrupted - no PACKET");
            throw ProtocolException.corrupted();
        }
        return ((PacketElement)packet).getRequest();
    }

    public void startElement(String uri, String localName, String qName,
            Attributes atts) throws SAXException {
        // With a parser that is not namespace aware, localName is usually empty, so the qualified
        // name is used instead.
        String tag = localName.length() > 0 ? localName : qName;
        ElementType type = ElementType.fromName(tag);
        if (type == null)
            throw XmlProtocolImpl.corrupted("<" + tag + "> ???");
        Element parent = getCurrentElement();
        // At top level only PACKET may open, and a second PACKET anywhere below it is refused by
        // the switch.
        if (parent == null) {
            if (type != ElementType.PACKET)
                throw XmlProtocolImpl.corrupted("Top <- " + type.name());
            setCurrentElement(new PacketElement());
            return;
        }
        Element child = null;
        switch (type) {
        case PACKET:
            throw XmlProtocolImpl.corrupted(parent.getElementType().name() + " <- PACKET");
        case REQUEST:
            child = new RequestElement(parent, atts, isServer);
            break;
        case NULL:
            child = new NullElement(parent, getKey(atts));
            break;
        case TRUE:
            child = new TrueElement(parent, getKey(atts));
            break;
        case FALSE:
            child = new FalseElement(parent, getKey(atts));
            break;
        case INTEGER: {
            String s = getValue(atts);
            try {
                // A missing value attribute means 0, and anything Integer.parseInt rejects,
                // including values outside int range, is corrupted.
                int value = s == null ? 0 : Integer.parseInt(s);
                child = new IntegerElement(parent, getKey(atts), value);
            } catch (NumberFormatException nfe) {
                throw XmlProtocolImpl.corrupted("INTEGER - " + s);
            }
        }
        break;
        case NUMBER: {
            String s = getValue(atts);
            if (s == null) {
                child = new NumberElement(parent, getKey(atts), 0);
                break;
            }
            try {
                // Picks the narrowest type. Text shorter than 9 characters always fits an int, and
                // longer text is parsed as a long and kept as an int only if the cast is lossless.
                // For example "123456789" becomes an int and "3000000000" stays a long, while
                // "1.5" or "9E999999" fail both integer parses and fall through to Double, the
                // latter giving infinity.
                int i = 0;
                if (s.length() < 9) {
                    i = Integer.parseInt(s);
                } else {
                    long l = Long.parseLong(s);
                    i = (int)l;
                    if (i != l) {
                        child = new NumberElement(parent, getKey(atts), l);
                        break;
                    }
                }
                child = new NumberElement(parent, getKey(atts), i);
                break;
            } catch (NumberFormatException nfe) {
                try {
                    child = new NumberElement(parent, getKey(atts), Double.parseDouble(s));
                } catch (NumberFormatException nfe1) {
                    throw XmlProtocolImpl.corrupted("NUMBER - " + s);
                }
            }
        }
        break;
        case STRING: {
            String s = getValue(atts);
            child = new StringElement(parent, getKey(atts), dequote(s));
            break;
        }
        case ARRAY:
            child = new ArrayElement(parent, getKey(atts));
            break;
        case HASH:
            child = new HashElement(parent, getKey(atts));
            break;
        }
        // Guards any type the switch does not build.
        if (child == null)
            throw XmlProtocolImpl.corrupted("<" + tag + "> ???");
        setCurrentElement(child);
    }

    /**
     * An absent attribute yields null, and the writer omits key for array members.
     */
    private static String getKey(Attributes atts) {
        return atts.getValue("key");
    }

    private static String getValue(Attributes atts) {
        return atts.getValue("value");
    }

    /**
     * Reverses writeQuoted's escaping on the UTF-8 bytes in place. Raw bytes at or above 0x80, and
     * DEL, are refused. Each %XX becomes one byte and the tail shifts left by two, shrinking len:
     * "a%3Cb" leaves the bytes a, <, b with len 3. The loop resumes after the decoded byte, so
     * that byte is never re-examined and "%25" yields a literal '%'.
     */
    private String dequote(String s) throws SAXException {
        byte[] bytes = conv.toUtf8Bytes(s);
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            byte b = bytes[i];
            if (b < 0 || b == 0x7f) {
                throw Element.corrupted("Bad char: " + (b & 0xff));
            } else if (b == '%') {
                // Both hex digits must lie inside len, so "%4" at the end fails here.
                if (i + 2 >= len)
                    throw Element.corrupted("Incomplete % sequence");
                int hi = Hex.hexValue(bytes[i + 1] & 0xff);
                int lo = Hex.hexValue(bytes[i + 2] & 0xff);
                if (hi < 0 || lo < 0)
                    throw Element.corrupted("Non-hex % sequence");
                bytes[i] = (byte)((hi << 4) | lo);
                int rest = i + 3;
                if (rest < len)
                    System.arraycopy(bytes, rest, bytes, i + 1, len - rest);
                len -= 2;
            }
        }
        // Only the first len bytes are live, and percent-encoded multi-byte sequences are
        // reassembled into characters here.
        return conv.fromUtf8(bytes, 0, len);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = localName.length() > 0 ? localName : qName;
        Element child = getCurrentElement();
        if (child == null)
            throw Element.corrupted("Inappropriate endElement");
        ElementType type = ElementType.fromName(tag);
        if (type == null)
            throw Element.corrupted("</" + tag + "> ???");
        // The closing tag must match the cursor's type, so misnested tags fail.
        if (child.getElementType() != type)
            throw Element.corrupted(child.getElementType().name() + " != " + type.name());
        Element parent = child.parent;
        // Only the PACKET has no parent, and throwing here stops the parser at once instead of
        // reading past the packet.
        if (parent == null)
            throw XmlProtocolImpl.SAX_PACKET_COMPLETED;
        parent.addChild(child);
        setCurrentElement(parent);
    }

    /**
     * Text content carries no data in this protocol and is dropped.
     */
    public void characters(char[] ch, int start, int length) {
    }

    public void endDocument() {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void skippedEntity(String name) {
    }

    public void startDocument() {
    }

    public void startPrefixMapping(String prefix, String uri) {
    }

}
