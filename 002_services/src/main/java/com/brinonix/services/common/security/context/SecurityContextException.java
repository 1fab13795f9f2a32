/*
 * Checked exception thrown by ISecurityContext methods; its four constructors mirror Exception's,
 * taking an optional message and an optional cause.
 */
package com.brinonix.services.common.security.context;

public class SecurityContextException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityContextException() {
        super();
    }

    public SecurityContextException(String message) {
        super(message);
    }

    public SecurityContextException(Exception cause) {
        super(cause);
    }

    public SecurityContextException(String message, Exception cause) {
        super(message, cause);
    }
}
