/*
 * Checked exception whose text comes from a MessageDBO rather than a plain string. The
 * string-keyed constructors build an ERROR-severity message from a key and optional arguments, and
 * getMessage translates that message. wrap() lets the exception pass through code that can only
 * throw unchecked exceptions, and unwrap() or getCause() recovers it.
 */
package com.brinonix.services.common;

import com.brinonix.services.common.dbo.MessageDBO;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final Class<ServiceException> CLASS = ServiceException.class;
	
	protected final MessageDBO message;
	
	public ServiceException(MessageDBO msg) {
		this(msg, null);
	}
	
	public ServiceException(MessageDBO msg, Throwable cause) {
		this.message = msg;
		// initCause is skipped for null, so the cause stays unset and can still be assigned later.
		if (cause != null) {
			initCause(cause);
		}
	}

	public ServiceException(String id) {
		this(id, (String[])null, null);
	}
	
	public ServiceException(String id, String[] args) {
		this(id, args, null);
	}
	
	/**
	 * A single int argument becomes a one-element string array, for example 42 becomes {"42"}.
	 */
	public ServiceException(String id, int arg) {
		this(id, new String[] { String.valueOf(arg) }, null);
	}
	
	public ServiceException(String id, String arg) {
		this(id, new String[] { arg }, null);
	}
	
	public ServiceException(String id, Throwable cause) {
		this(id, (String[])null, cause);
	}
	
	public ServiceException(String id, String[] args, Throwable cause) {
		if (cause != null) {
			initCause(cause);
		}
		this.message = new MessageDBO(MessageDBO.Severity.ERROR, id, args);
	}

	public ServiceException(String id, int arg, Throwable cause) {
		this(id, new String[] { String.valueOf(arg) }, cause);
	}
	
	public ServiceException(String id, String arg, Throwable cause) {
		this(id, new String[] { arg }, cause);
	}
	
	public String getMessageKey() {
		return message.getMessageKey();
	}
	
	@Override
	public String getMessage() {
		return message.translate();
	}
	
	public MessageDBO getMessageObject() {
		return message;
	}
	
	public WrappedServiceException wrap() {
		return new WrappedServiceException();
	}
	
	/**
	 * This is an inner, non-static class, so each wrapper is bound to the exception that created
	 * it and also carries that exception as its cause.
	 */
	public class WrappedServiceException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public WrappedServiceException() {
			super(ServiceException.this);
		}
		
		public ServiceException unwrap() {
			return ServiceException.this;
		}
	}
}
