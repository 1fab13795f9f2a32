/*
 * Pairs both sides of a token check for the tests. initSecContext builds "name:digest" from the
 * static user, and acceptSecContext splits a token at its first colon. It then recomputes the
 * digest of the name part and, on a match, returns login data for that name under the custom OID.
 */
package com.brinonix.services.client.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import com.brinonix.services.common.security.context.ISecurityContext;
import com.brinonix.services.common.security.context.SecurityContextException;
import com.brinonix.services.common.security.context.SecurityContextLoginData;
import com.brinonix.services.common.security.context.SecurityContextToken;

/**
 * A security context for the tests: the client side vouches for {@link #user} with a token
 * "user:digest", the server side accepts a token whose digest matches.
 */
public class DigestSecurityContext implements ISecurityContext {
	/** The user the client side issues tokens for. */
	static volatile String user;

	/**
	 * No properties are read.
	 */
	public void initialize(Properties props) {
	}

	public SecurityContextToken initSecContext(SecurityContextLoginData data, String targetHost) throws SecurityContextException {
		// A null user gives a null token instead of an exception.
		if (user == null)
			return null;
		return new SecurityContextToken(getOID(), (user + ":" + digest(user)).getBytes(StandardCharsets.UTF_8));
	}

	public SecurityContextLoginData acceptSecContext(byte[] token) throws SecurityContextException {
		String s = new String(token, StandardCharsets.UTF_8);
		// The split is at the first colon. The digest text never contains a colon, so everything
		// after that colon must equal the digest of the part before it. A token with no colon is
		// rejected.
		int colon = s.indexOf(':');
		if (colon < 0 || !s.substring(colon + 1).equals(digest(s.substring(0, colon))))
			throw new SecurityContextException("bad token");
		// The name before the colon and the raw token bytes are passed on with the OID.
		return new SecurityContextLoginData(getOID(), null, s.substring(0, colon), token);
	}

	public String getOID() {
		return SecurityContextLoginData.CustomOID;
	}

	private static String digest(String name) throws SecurityContextException {
		try {
			// Hashes "test-realm/" plus the name with SHA-256 and renders the bytes as the
			// bracketed, comma-separated decimal list Arrays.toString prints. The same name always
			// gives the same text.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("test-realm/" + name).getBytes(StandardCharsets.UTF_8));
			return Arrays.toString(d);
		} catch (Exception e) {
			// Checked failures, such as a missing algorithm, are wrapped in the context's own
			// exception.
			throw new SecurityContextException(e);
		}
	}
}
