/*
 * Gives the inherited lookup helpers fixed SunJSSE names: SunX509 key and trust manager
 * algorithms, the SunJSSE context provider, the SUN keystore provider, and the socket factory and
 * protocol handler classes. JSSEProviderFactory.getProvider returns an instance when SunJSSE is
 * requested and an SSLContext can be made with it, then logs a warning if FIPS is enabled.
 */
package com.brinonix.services.common.ssl.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SunJSSEProvider
 * 
 * This class overrides the AbstractJSSEProvider to provide Sun-specific 
 * implementations of the Trust and Key Managers.
 */
public class SunJSSEProvider extends AbstractJSSEProvider {
	

	/** Key Manager */
	private static final String KEY_MANAGER = "SunX509";
	
	/** Trust Manager */
	private static final String TRUST_MANAGER = "SunX509";
	
	/** Context Provider */
	private static final String CONTEXT_PROVIDER = "SunJSSE";
	
	/** Keystore Provider */
	private static final String KEYSTORE_PROVIDER = "SUN";

	/** Socket factory */
	private static final String SOCKET_FACTORY_CLASS =
	    "com.sun.net.ssl.internal.ssl.SSLSocketFactoryImpl";
	
	/** SSL protocol handler package */
	private static final String PROTOCOL_PACKAGE_HANDLER =
		"com.sun.net.ssl.internal.www.protocol";
	
	/**
	 * Passes the Sun socket factory class name to the inherited overload that takes a candidate
	 * class.
	 */
	public String getDefaultSSLSocketFactoryClass() {
		return super.getDefaultSSLSocketFactoryClass(SOCKET_FACTORY_CLASS);
	}

	@Override
	public String getSSLProtocolPackageHandler() {
		return PROTOCOL_PACKAGE_HANDLER;
	}
	
	/**
	 * The trust manager factory is requested from the SunJSSE context provider, not from the SUN
	 * keystore provider.
	 */
	public TrustManagerFactory getTrustManagerFactoryInstance()
		throws NoSuchAlgorithmException, NoSuchProviderException {

	    return getTrustManagerFactoryInstance(
        TRUST_MANAGER, 
        CONTEXT_PROVIDER
	    );
	}

	/**
	 * Uses the same SunX509 algorithm and SunJSSE provider as the trust manager factory.
	 */
	public KeyManagerFactory getKeyManagerFactoryInstance()
	    throws NoSuchAlgorithmException, NoSuchProviderException {

	    return getKeyManagerFactoryInstance(
            KEY_MANAGER, 
            CONTEXT_PROVIDER
        );
	}
	
	public String getKeyManager() {
		return KEY_MANAGER;
	}

	public String getTrustManager() {
		return TRUST_MANAGER;
	}

	public String getContextProvider() {
		return CONTEXT_PROVIDER;
	}

	public String getKeyStoreProvider() {
		return KEYSTORE_PROVIDER;
	}

	public String getSocketFactory() {
		return SOCKET_FACTORY_CLASS;
	}

	/**
	 * Returns the same package as getSSLProtocolPackageHandler.
	 */
	public String getProtocolPackageHandler() {
		return PROTOCOL_PACKAGE_HANDLER;
	}
}
