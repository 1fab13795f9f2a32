/*
 * Hostname verifier whose verify returns true for every hostname and session, shared through
 * INSTANCE.
 */
package com.brinonix.services.common.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * No hostname verification.
 */
class BypassHostnameVerifier implements HostnameVerifier {
	public static final BypassHostnameVerifier INSTANCE = new BypassHostnameVerifier();

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
