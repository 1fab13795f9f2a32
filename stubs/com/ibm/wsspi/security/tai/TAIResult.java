/*
 * Stand-in for the WebSphere security API (not WebSphere's own code): only the members that the product's
 * client/jfs/was classes and their example use, written from those callers.
 */
package com.ibm.wsspi.security.tai;

import javax.security.auth.Subject;

/** The outcome of an interceptor: an HTTP status and, when trust was established, the principal and its subject. */
public class TAIResult {

	private final int status;
	private final String principal;
	private final Subject subject;

	private TAIResult(int status, String principal, Subject subject) {
		this.status = status;
		this.principal = principal;
		this.subject = subject;
	}

	public static TAIResult create(int status) {
		return new TAIResult(status, null, null);
	}

	/**
	 * Unlike WebSphere's create, this stub declares no WebTrustAssociationFailedException.
	 */
	public static TAIResult create(int status, String principal, Subject subject) {
		return new TAIResult(status, principal, subject);
	}

	public int getStatus() {
		return status;
	}

	public String getAuthenticatedPrincipal() {
		return principal;
	}

	public Subject getSubject() {
		return subject;
	}
}
