/*
 * Selects the wire format for an API connection. Each constant holds the content type it announces
 * and builds its matching protocol implementation through attach. A mutable static default, JSON
 * at start, is read through getDefault.
 */
package com.brinonix.services.common.api;

/**
 * Protocol to use
 *
 */
public enum Protocol {
    /**
     * JSON protocol.  This is the default.
     */
    JSON("application/json") {
        // Each constant overrides attach to build the implementation for its own format, bound to
        // the given connection.
        @Override
        JsonProtocolImpl attach(APIConnection conn) {
            return new JsonProtocolImpl(conn);
        }
    },
    /**
     * XML protocol.
     */
    XML("application/xml") {
        @Override
        XmlProtocolImpl attach(APIConnection conn) {
            return new XmlProtocolImpl(conn);
        }
    },
    /**
     * Binary protocol.
     */
    BINARY("application/octet-stream") {
        @Override
        BinaryProtocolImpl attach(APIConnection conn) {
            return new BinaryProtocolImpl(conn);
        }
    };

    private final String contentType;
    /**
     * Static and non-final, and read and written without synchronization, so a change through
     * setDefaultProtocol applies to every later getDefault call in the JVM.
     */
    private static Protocol DEFAULT_PROTOCOL = JSON;

    public String getContentType() {
        return contentType;
    }

    Protocol(String contentType) {
        this.contentType = contentType;
    }

    public static Protocol getDefault() {
        return DEFAULT_PROTOCOL;
    }

    /**
     * Rejects null so that getDefault never returns null.
     */
    public static void setDefaultProtocol(Protocol defaultProtocol) {
        if (defaultProtocol == null)
            throw new NullPointerException();
        else
            DEFAULT_PROTOCOL = defaultProtocol;
    }

    /**
     * Package-private, so only code in this package can attach a protocol to a connection.
     */
    abstract AbstractProtocolImpl attach(APIConnection conn);
}
