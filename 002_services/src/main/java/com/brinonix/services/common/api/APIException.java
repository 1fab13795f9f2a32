package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

/**
 * This is the exception thrown by the API.
 */
public class APIException extends ServiceException {
    
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with a MessageDBO.
     * 
     * @param msg the message
     */
    public APIException(MessageDBO msg) {
        // Null is taken as no cause.
        super(msg, null);
    }
    
    public APIException(MessageDBO msg, Throwable cause) {
        super(msg, cause);
    }
    
    /**
     * Constructs a new exception with no arguments. 
     */
    public APIException(String id) {
        super(id, (String[]) null, null);
    }
    
    /**
     * Constructs a new exception.
     * 
     * @param id the message key
     * @param args the optional arguments
     */
    public APIException(String id, String[] args) {
        super(id, args, null);
    }
    
    /**
     * Constructs a new exception with a string and numeric argument.
     * 
     * @param id the message key
     * @param arg0 the arguments
     * @param arg1 the arguments
     */
    public APIException(String id, String arg0, int arg1) {
        super(id, new String[]{arg0, String.valueOf(arg1)}, null);
    }
    
    /**
     * Constructs a new exception with a numeric and string argument.
     * 
     * @param id the message key
     * @param arg0 the arguments
     * @param arg1 the arguments
     */
    public APIException(String id, int arg0, String arg1) {
        super(id, new String[]{String.valueOf(arg0), arg1}, null);
    }

    /**
     * Constructs a new exception with two string arguments.
     * 
     * @param id the message key
     * @param arg0 the arguments
     * @param arg1 the arguments
     */
    public APIException(String id, String arg0, String arg1) {
        super(id, new String[]{arg0, arg1}, null);
    }

    /**
     * Constructs a new exception with two numeric arguments.
     * 
     * @param id the message key
     * @param arg0 the arguments
     * @param arg1 the arguments
     */
    public APIException(String id, int arg0, int arg1) {
        super(id, new String[]{String.valueOf(arg0), String.valueOf(arg1)}, null);
    }

    /**
     * Constructs a new exception with a numeric argument.
     * 
     * @param id the message key
     * @param arg the argument
     */
    public APIException(String id, int arg) {
        super(id, new String[]{String.valueOf(arg)}, null);
    }

    /**
     * Constructs a new exception with a string argument.
     * 
     * @param id the message key
     * @param arg the argument
     */
    public APIException(String id, String arg) {
        super(id, new String[]{arg}, null);
    }

    /**
     * Constructs a new exception.
     * 
     * @param id the message key
     * @param cause the thrown exception
     */
    public APIException(String id, Throwable cause) {
        super(id, (String[]) null, cause);
    }

    /**
     * Constructs a new exception.
     * 
     * @param id the message key
     * @param args the optional arguments
     * @param cause the thrown exception
     */
    public APIException(String id, String[] args, Throwable cause) {
        super(id, args, cause);
    }

    /**
     * Constructs a new exception with a numeric argument.
     * 
     * @param id the message key
     * @param arg the argument
     * @param cause the thrown exception
     */
    public APIException(String id, int arg, Throwable cause) {
        super(id, new String[]{String.valueOf(arg)}, cause);
    }

    /**
     * Constructs a new exception with a string argument.
     * 
     * @param id the message key
     * @param arg the argument
     * @param cause the thrown exception
     */
    public APIException(String id, String arg, Throwable cause) {
        super(id, new String[]{arg}, cause);
    }

    // ----------------------------------------
    // ---------- Helper methods --------------
    // ----------------------------------------

    public static APIException badExtensibleEnum(Class<? extends ExtensibleEnum<?>> cls, String value) {
        String name = cls.getName();
        // Keeps only the simple name, with nested classes joined by dots; for example
        // a.b.Outer$Inner becomes Outer.Inner.
        name = name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
        // A null value is shown as "(null)", so the message always gets two arguments.
        return new APIException("APIBadEnum", name, (value != null) ? value : "(null)");
        
    }

    public static APIException badEnum(Class<? extends Enum<?>> cls, String value) {
        // getSimpleName already drops the package and outer class, so this name can differ from
        // the one badExtensibleEnum builds.
        return new APIException("APIBadEnum", cls.getSimpleName().replace('$', '.'),
                (value != null) ? value : "(null)");
    }

    public static APIException parentOnly(String dbo) {
        APIException ex = new APIException("ParentOnlyDBO", dbo);
        // Mask 1 is set on the message object for the first argument, the DBO name.
        ex.getMessageObject().setIndirectionMask(1);
        return ex;
    }

    public static APIException invalid(String dbo, String field) {
        APIException ex = new APIException("GenericInvalid", dbo, field);
        // Mask 3 covers the first two arguments, the DBO name and the field.
        ex.getMessageObject().setIndirectionMask(3);
        return ex;
    }

    public static APIException inuse(String dbo, String id, String usingdbo, String usingid) {
        APIException ex =
            new APIException("GenericInUse", new String[] { dbo, id, usingdbo, usingid });
        // Mask 5 marks the DBO and the using DBO names; the ids are left as is.
        ex.getMessageObject().setIndirectionMask(5);
        return ex;
    }

    public static APIException malformed(String dbo, int expected, int got) {
        APIException ex = new APIException("APIBadDBO", new String[] { dbo,
                String.valueOf(expected), String.valueOf(got) });
        ex.getMessageObject().setIndirectionMask(1);
        return ex;
    }

    public static APIException dead(String dbo) {
        APIException ex = new APIException("APIObjectDead", dbo);
        ex.getMessageObject().setIndirectionMask(1);
        return ex;
    }

    public static APIException live(String dbo) {
        APIException ex = new APIException("APIObjectLive", dbo);
        ex.getMessageObject().setIndirectionMask(1);
        return ex;
    }

    public static APIException noRows(String dbo, String id) {
        APIException ex = new APIException("GenericNoRows", dbo, id);
        ex.getMessageObject().setIndirectionMask(1);
        return ex;
    }

    public static APIException collision(String dbo, String field, String value) {
        APIException ex = new APIException("GenericExists", new String[] { dbo, field, value });
        ex.getMessageObject().setIndirectionMask(3);
        return ex;
    }

    public static APIException collision(String dbo, String field, int value) {
        return collision(dbo, field, String.valueOf(value));
    }

    public static APIException missing(String key) {
        return new APIException("APIProtoMissing", key);
    }

    public static APIException unexpected(Throwable e) {
        // Uses toString(), so the message holds both the class name and the message of the cause.
        return new APIException("UnexpectedException", e.toString(), e);
    }

    public static APIException needRoot() {
        // needRoot, needEngine and needSystem all build the same message, so callers cannot tell
        // them apart by key.
        return new APIException("APIAccessDenied");
    }

    public static APIException needEngine() {
        return new APIException("APIAccessDenied");
    }

    public static APIException needSystem() {
        return new APIException("APIAccessDenied");
    }

    public static APIException needPerm(Privilege perm) {
        return new APIException("APIAccessDeniedPerm", perm.toString());
    }

    public static APIException needLevel(int level) {
        return new APIException("APIAccessDeniedLevel", level);
    }

    public static APIException badIndex(int index) {
        return new APIException("APIBadIndex", index);
    }

    public static APIException pollTimeout() {
        return new APIException("PollingOperationTimedOut");
    }

}
