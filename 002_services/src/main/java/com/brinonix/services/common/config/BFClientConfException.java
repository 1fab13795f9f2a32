/*
 * A checked exception for configuration errors. It can be built from a message, from a message and
 * a cause, or from a cause alone.
 */
package com.brinonix.services.common.config;

public class BFClientConfException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BFClientConfException(String message)
	{
		super(message);
	}
	
	public BFClientConfException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public BFClientConfException(Throwable cause)
	{
		super(cause);
	}

}
