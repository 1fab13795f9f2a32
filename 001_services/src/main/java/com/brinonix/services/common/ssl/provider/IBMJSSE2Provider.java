/*
 * Supplies the IBM JSSE2 names that the abstract base and its callers look up: the context
 * provider, the socket factory class and the protocol package handler. It also supplies a key
 * store provider chosen per call from the FIPS flag. The key and trust manager algorithms are read
 * from JSSEProviderFactory once, when each instance is built. The factory-instance methods pair
 * those algorithms with the context provider.
 */
package com.brinonix.services.common.ssl.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class IBMJSSE2Provider extends AbstractJSSEProvider {

    private static final String CONTEXT_PROVIDER = "IBMJSSE2";

    private static final String DEFAULT_KEYSTORE_PROVIDER = "IBMJCE";
    private static final String FIPS_KEYSTORE_PROVIDER = "IBMJCEFIPS";
    
	private static final String SOCKET_FACTORY_CLASS = "com.ibm.jsse2.SSLSocketFactoryImpl";

	private final static String PROTOCOL_PACKAGE_HANDLER = "com.ibm.net.ssl.www2.protocol";

    /**
     * Both fields are read once at construction, so a later change to the factory's algorithm
     * settings is not seen by an existing instance.
     */
    private final String keyManager = JSSEProviderFactory.getKeyManagerFactoryAlgorithm();
    private final String trustManager = JSSEProviderFactory.getTrustManagerFactoryAlgorithm();

	/**
	 * Delegates to the base method, which logs the class name at FINE and returns it as given.
	 */
	public String getDefaultSSLSocketFactoryClass() {
		return getDefaultSSLSocketFactoryClass(SOCKET_FACTORY_CLASS);
	}

	@Override
	public String getSSLProtocolPackageHandler() {
		return PROTOCOL_PACKAGE_HANDLER;
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getTrustManagerFactoryInstance()
	 */
	public TrustManagerFactory getTrustManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException {
		return getTrustManagerFactoryInstance(trustManager, CONTEXT_PROVIDER);
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getKeyManagerFactoryInstance()
	 */
	public KeyManagerFactory getKeyManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException {
        return getKeyManagerFactoryInstance(keyManager, CONTEXT_PROVIDER);
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getKeyManager()
	 */
	public String getKeyManager() {
		return keyManager;
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getTrustManager()
	 */
	public String getTrustManager() {
		return trustManager;
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getContextProvider()
	 */
	public String getContextProvider() {
		return CONTEXT_PROVIDER;
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getKeyStoreProvider()
	 */
	public String getKeyStoreProvider() {
		// Evaluated on each call, so the key store provider follows the FIPS flag at call time
		// rather than at construction.
		return JSSEProviderFactory.isFipsEnabled() ? FIPS_KEYSTORE_PROVIDER : DEFAULT_KEYSTORE_PROVIDER;
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getSocketFactory()
	 */
	public String getSocketFactory() {
		return SOCKET_FACTORY_CLASS;
	}

	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getProtocolPackageHandler()
	 */
	public String getProtocolPackageHandler() {
		// Returns the same constant as getSSLProtocolPackageHandler, so the two accessors always
		// agree.
		return PROTOCOL_PACKAGE_HANDLER;
	}

}
