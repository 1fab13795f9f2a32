/*
 * Stand-in for the WebSphere security API (not WebSphere's own code): only the members that the product's
 * client/jfs/was classes and their example use, written from those callers.
 */
package com.ibm.websphere.security;

/** Trust could not be established for a request the interceptor took on. */
public class WebTrustAssociationFailedException extends WebTrustAssociationException {

	private static final long serialVersionUID = 1L;

	public WebTrustAssociationFailedException(String message) {
		super(message);
	}
}
