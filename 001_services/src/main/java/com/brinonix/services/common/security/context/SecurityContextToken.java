package com.brinonix.services.common.security.context;

/**
 * The token an ISecurityContext issues for a login, with the OID of the mechanism that made it.
 */
public class SecurityContextToken
{
	private final String oid;
	private final byte[] token;

	public SecurityContextToken(String oid, byte[] token)
	{
		this.oid = oid;
		// The array is kept as given, and getToken returns that same array.
		this.token = token;
	}

	public String getOID()
	{
		return oid;
	}

	public byte[] getToken()
	{
		return token;
	}
}
