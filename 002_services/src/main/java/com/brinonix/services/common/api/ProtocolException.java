/*
 * Protocol-level error carrying a message id with optional string arguments, or a prebuilt
 * MessageDBO, plus an optional cause, all passed straight to ServiceException. The int and
 * single-string constructors wrap their argument in a one-element array. corrupted builds the
 * error with the message id for a corrupted stream.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.MessageDBO;

/**
 * Exception thrown when there is a protocol error.
 *
 */
public class ProtocolException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ProtocolException(MessageDBO msg) {
        super(msg, null);
    }

    public ProtocolException(MessageDBO msg, Throwable cause) {
        super(msg, cause);
    }

    public ProtocolException(String id) {
        // The cast chooses ServiceException's (String, String[], Throwable) constructor, since a
        // bare null could match more than one overload.
        super(id, (String[])null, null);
    }

    public ProtocolException(String id, String[] args) {
        super(id, args, null);
    }

    public ProtocolException(String id, int arg) {
        // An int argument becomes its decimal string, for example 42 becomes {"42"}.
        super(id, new String[] { String.valueOf(arg) }, null);
    }

    public ProtocolException(String id, String arg) {
        super(id, new String[] { arg }, null);
    }

    public ProtocolException(String id, Throwable cause) {
        super(id, (String[])null, cause);
    }

    public ProtocolException(String id, String[] args, Throwable cause) {
        super(id, args, cause);
    }

    public ProtocolException(String id, int arg, Throwable cause) {
        super(id, new String[] { String.valueOf(arg) }, cause);
    }

    public ProtocolException(String id, String arg, Throwable cause) {
        super(id, new String[] { arg }, cause);
    }

    /**
     * Returns a new instance each time rather than a shared one, so each throw has its own stack
     * trace.
     */
    public static ProtocolException corrupted() {
        return new ProtocolException("APIProtoCorrupted");
    }
}
