/*
 * Binds the abstract JSSE provider to one fixed set of names: key and trust manager algorithms
 * read from JSSEProviderFactory, the IBMJSSE2 context provider, two key store providers and a
 * socket factory class. Most methods return these fields or pass them to the matching superclass
 * method, which performs the standard getInstance lookup. Only getKeyStoreProvider checks state at
 * call time.
 */
package com.brinonix.services.common.ssl.provider;

import com.brinonix.services.common.ssl.config.SSLConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IBMJSSE2Provider extends AbstractJSSEProvider {

	/**
	 * Read once when the instance is built, so later changes to the factory's algorithm settings
	 * do not reach an existing instance.
	 */
	private final String keyManager = JSSEProviderFactory.getKeyManagerFactoryAlgorithm();
	private final String trustManager = JSSEProviderFactory.getTrustManagerFactoryAlgorithm();
	private final String contextProvider = "IBMJSSE2";
	private final String keyStoreProvider = "IBMJCE";
	private final String fipsKeyStoreProvider = "IBMJCEFIPS";
	private final String socketFactory = "com.ibm.jsse2.SSLSocketFactoryImpl";
	private final String protocolPackageHandler = "com.ibm.net.ssl.www2.protocol";
	
	/**
	 * Not an override: passes socketFactory to the inherited one-argument version, which only logs
	 * and returns it.
	 */
	public String getDefaultSSLSocketFactoryClass() {
		return super.getDefaultSSLSocketFactoryClass(socketFactory);
	}
	
	@Override
	public String getSSLProtocolPackageHandler() {
		return protocolPackageHandler;
	}
		
	/**
	 * The superclass takes the context provider from JSSEProviderFactory, not from this class's
	 * field, and forces IBMJSSE2 with TLS when FIPS is enabled.
	 */
	@Override
	public SSLContext getSSLContextInstance(SSLConfig config) throws Exception {
		return super.getSSLContextInstance(config);
	}
	
	@Override
	public TrustManagerFactory getTrustManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException {
		return super.getTrustManagerFactoryInstance(trustManager, contextProvider);
	}
	
	@Override
	public KeyManagerFactory getKeyManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException {
		return super.getKeyManagerFactoryInstance(keyManager, contextProvider);
	}
	
	@Override
	public KeyStore getKeyStoreInstance(String type, String provider) throws KeyStoreException, NoSuchProviderException  {
		// Uses the caller's provider, not keyStoreProvider; a null provider falls back to the
		// default lookup.
		return super.getKeyStoreInstance(type, provider);
	}
	
	@Override
	public String getKeyManager() {
		return keyManager;
	}
	
	@Override
	public String getTrustManager() {
		return trustManager;
	}
	
	@Override
	public String getContextProvider() {
		return contextProvider;
	}
	
	@Override
	public String getKeyStoreProvider() {
		return JSSEProviderFactory.isFipsEnabled() ? fipsKeyStoreProvider : keyStoreProvider;
	}
	
	@Override
	public String getSocketFactory() {
		return socketFactory;
	}
	
	public String getProtocolPackageHandler() {
		return protocolPackageHandler;
	}

}
