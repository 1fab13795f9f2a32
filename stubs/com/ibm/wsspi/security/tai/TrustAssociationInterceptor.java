/*
 * Stand-in for the WebSphere security API (not WebSphere's own code): only the members that the product's
 * client/jfs/was classes and their example use, written from those callers.
 */
package com.ibm.wsspi.security.tai;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;

/** A trust association interceptor: the web container asks it whether, and as whom, to trust a request. */
public interface TrustAssociationInterceptor {

	/** Returns 0 on success. */
	int initialize(Properties props) throws WebTrustAssociationFailedException;

	boolean isTargetInterceptor(HttpServletRequest req) throws WebTrustAssociationException;

	TAIResult negotiateValidateandEstablishTrust(HttpServletRequest req, HttpServletResponse res) throws WebTrustAssociationFailedException;

	String getVersion();

	String getType();

	void cleanup();
}
