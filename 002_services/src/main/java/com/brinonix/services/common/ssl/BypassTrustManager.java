/*
 * X509 trust manager whose client and server checks return without examining the chain and which
 * reports no accepted issuers; ARRAY wraps INSTANCE in the array form that SSLContext.init takes.
 */
package com.brinonix.services.common.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * No certificate verification; every certificate chain is trusted.
 */
class BypassTrustManager implements X509TrustManager {
	public static final BypassTrustManager INSTANCE = new BypassTrustManager();
	public static final BypassTrustManager[] ARRAY = new BypassTrustManager[] {
			INSTANCE
	};
	
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[] {};
	}

	public void checkClientTrusted(X509Certificate[] chain, String type) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String type) {
	}
}
