/*
 * Carries either a message id with optional string parameters and an optional cause, or a ready
 * MessageDBO, and passes them to ServiceException. The convenience constructors wrap a single
 * parameter in a one-element array and turn an int into its decimal string, so 42 becomes {"42"}.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.MessageDBO;

/**
 * The base class for all service exceptions caused by database conditions.
 */
public class DBException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public DBException(MessageDBO msg) {
        super(msg, null);
    }

    public DBException(MessageDBO msg, Throwable cause) {
        super(msg, cause);
    }
    
    public DBException(String id) {
        // The cast selects the ServiceException constructor that takes a String[] when there are
        // no parameters.
        super(id, (String[]) null, null);
    }

    public DBException(String id, String[] params) {
        super(id, params, null);
    }
    
    public DBException(String id, int param) {
        super(id, new String[] { String.valueOf(param) }, null);
    }
    
    public DBException(String id, String param) {
        super(id, new String[] { param }, null);
    }

    public DBException(String id, Throwable cause) {
        super(id, (String[]) null, cause);
    }

    public DBException(String id, String[] params, Throwable cause) {
        super(id, params, cause);
    }
    
    public DBException(String id, int param, Throwable cause) {
        super(id, new String[] { String.valueOf(param) }, cause);
    }

    public DBException(String id, String param, Throwable cause) {
        super(id, new String[] { param }, cause);
    }

    public static DBException unexpected(Throwable t) {
        // The throwable's toString becomes the only parameter, so t must not be null.
        return new DBException("UnexpectedException", t.toString(), t);
    }

    public static DBException noForUpdateInSubQuery() {
        return new DBException("ForUpdate may not be used from a Sub-Query");
    }
}
