/*
 * Gives callers a checked exception for a failed password decryption, built from a message, a
 * cause, both or neither.
 */
package com.brinonix.services.common.security;

/**
 * Checked exception thrown when a password cannot be decrypted.
 */
public class PasswordDecryptException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PasswordDecryptException()
	{
		super();
	}

	public PasswordDecryptException(String message)
	{
		super(message);
	}

	public PasswordDecryptException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public PasswordDecryptException(Throwable cause)
	{
		super(cause);
	}
}
