package com.brinonix.services.common;

import com.brinonix.services.common.dbo.MessageDBO;

/**
 * This class represents an expected exceptional condition. It is checked
 * unless it is wrapped in a {@link WrappedServiceException}.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final Class<ServiceException>	CLASS	= ServiceException.class;

    protected MessageDBO message;

    public ServiceException(MessageDBO msg) {
        // A null cause leaves the cause uninitialised, so initCause can still be called once later
        // by a caller.
        this(msg, (Throwable) null);
    }
    
    public ServiceException(MessageDBO msg, Throwable cause) {
        message = msg;
        if (cause != null) {
            // initCause may be called only once; passing the cause here means callers must not
            // call it again.
            initCause(cause);
        }
    }
    
    /**
     * Constructs a new exception with no arguments. 
     */
    public ServiceException(String id) {
        // The cast picks the String[] overload; a bare null would be ambiguous between the
        // String[] and String constructors.
        this(id, (String[]) null, null);
    }
    
    /**
     * Constructs a new exception.
     *  
     * @param id the message key
     * @param args the optional arguments
     */
    public ServiceException(String id, String[] args) {
        this(id, args, null);
    }
    
    /**
     * Constructs a new exception with a numeric argument.
     * 
     * @param id the message key
     * @param arg the argument
     */
    public ServiceException(String id, int arg) {
        this(id, new String[]{String.valueOf(arg)}, null);
    }
    
    /**
     * Constructs a new exception with a string argument.
     * 
     * @param id the message key
     * @param arg the argument
     */
    public ServiceException(String id, String arg) {
        this(id, new String[]{arg}, null);
    }
    
    /**
     * Constructs a new exception.
     * 
     * @param id the message key
     * @param cause the thrown exception
     */
    public ServiceException(String id, Throwable cause) {
        this(id, (String[]) null, cause);
    }
    
    /**
     * Constructs a new exception.
     * 
     * @param id the message key
     * @param args the optional arguments
     * @param cause the thrown exception
     */
    public ServiceException(String id, String[] args, Throwable cause) {
        if (cause != null) {
        	initCause(cause);
        }
        // Every message built from a key gets ERROR severity; to use another severity, pass a
        // MessageDBO instead.
        message = new MessageDBO(MessageDBO.Severity.ERROR, id, args);
    }
    
    /**
     * Constructs a new exception with a numeric argument.
     * 
     * @param id the message key
     * @param arg the argument
     * @param cause the thrown exception
     */
    public ServiceException(String id, int arg, Throwable cause) {
        this(id, new String[]{String.valueOf(arg)}, cause);
    }
    
    /**
     * Constructs a new exception with a string argument.
     * 
     * @param id the message key
     * @param arg the argument
     * @param cause the thrown exception
     */
    public ServiceException(String id, String arg, Throwable cause) {
        this(id, new String[]{arg}, cause);
    }
    
    /**
     * Returns the message key.
     * 
     * @return the message key
     */
    public String getMessageKey() {
        return message.getMessageKey();
    }

    /**
     * Returns the localized exception message.
     */
    @Override
    public String getMessage() {
        // The message is translated on each call, so the text follows the message object's current
        // state.
        return message.translate();
    }


    /**
     * Provides access to the raw message object.
     */
    public MessageDBO getMessageObject() {
        return message;
    }

    /**
     * Returns a new <tt>RuntimeException</tt> wrapping this object in order
     * to throw it as an unchecked exception.
     * 
     * @return a new instance of the inner class {@link WrappedServiceException}
     */
    public WrappedServiceException wrap() {
        // Each call returns a new wrapper; all of them unwrap to this same instance.
        return new WrappedServiceException();
    }

    /**
     * An inner, non-static class, so each wrapper is bound to the exception that created it and
     * can return it without a field of its own.
     */
    public class WrappedServiceException extends RuntimeException {

        private static final long	serialVersionUID	= 1L;

        public WrappedServiceException() {
            // This exception becomes the cause, so code that catches the wrapper can also reach it
            // through getCause().
            super(ServiceException.this);
        }

        public ServiceException unwrap() {
            return ServiceException.this;
        }
        
    }

}
