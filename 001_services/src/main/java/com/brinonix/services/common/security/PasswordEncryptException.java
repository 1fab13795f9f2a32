package com.brinonix.services.common.security;

/**
 * Checked exception thrown when a password cannot be encrypted.
 */
public class PasswordEncryptException extends Exception
{
	/**
	 * Unlike PasswordDecryptException, there is no constructor taking only a cause.
	 */
	private static final long serialVersionUID = 1L;

	public PasswordEncryptException()
	{
		super();
	}

	public PasswordEncryptException(String message)
	{
		super(message);
	}

	public PasswordEncryptException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
