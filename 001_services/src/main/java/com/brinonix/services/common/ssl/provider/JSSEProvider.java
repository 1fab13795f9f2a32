package com.brinonix.services.common.ssl.provider;

import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.ssl.config.SSLConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Secure Sockets Layer (SSL) implementations provide classes that implement a
 * secure socket package such as JSSE.
 * 
 * This interface provides a method to obtain an SSL context and cipher
 * information for the SSL implementation.
 */
public interface JSSEProvider {
    /**
     * Returns supported suites for the client or server side, filtered to the given cipher group.
     */
    public String[] getCiphersForSecurityLevel(boolean isClient, SSLDBO.CipherGroup securityLevel);
    
    /**
     * Obtains the SSL context based on the protocol of the configuration.
     * 
     * @param config
     *            the SSL configuration
     * @return SSLContext object for the specified protocol.
     * @exception Exception
     *                when the SSLContext could not be obtained.
     */
    public SSLContext getSSLContextInstance(SSLConfig config) throws Exception;
    
    /**
     * Get the SSLContext object for the SSL configuration.
     * 
     * @param sslConfig The configuration object.
     *
     * @return SSLContext A valid SSLContext to work with.
     *
     * @throws Exception
     */
    public SSLContext getSSLContext(SSLConfig sslConfig) throws Exception;

    /**
     * The flag selects client or server mode for the client-auth settings; the engine's own mode
     * is not set here.
     */
    public SSLEngine getSSLEngine(boolean client, SSLConfig config) throws Exception;

    /**
     * Gives a factory from the cached or newly built context for the configuration; failures are
     * passed on as thrown.
     */
    public SSLSocketFactory getSSLSocketFactory(SSLConfig config) throws Exception;

    /**
     * Server counterpart of getSSLSocketFactory, sharing the same context cache.
     */
    public SSLServerSocketFactory getSSLServerSocketFactory(SSLConfig config) throws Exception;
    
    /**
     * Get an instance of the TrustManagerFactory.
     * 
     * @return A TrustManagerFactory instance
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public TrustManagerFactory getTrustManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * Get an instance of the keyManagerFactory
     * 
     * @return A keyManagerFactory
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */

    public KeyManagerFactory getKeyManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * Get an instance of a Java keystore with the type of store and a keystore
     * provider
     * 
     * @param type
     *            The type of keystore.
     * @param keyStoreProvider
     *            The provider that manages the keystore.
     * @return the Java keystore instance
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     */
    public java.security.KeyStore getKeyStoreInstance(String type, String keyStoreProvider) throws KeyStoreException, NoSuchProviderException;

    /**
     * Returns the key manager provider to be used by this configuration
     * 
     * @return the JSSE provider for the key manager
     */
    public String getKeyManager();

    /**
     * Returns the trust manager provider to be use by this configuration
     * 
     * @return the JSSE provider for the trust manager
     */

    public String getTrustManager();

    /**
     * Returns the context provider to be used by this configuration
     * 
     * @return the JSSE provider for the SSL context
     */
    public String getContextProvider();

    /**
     * Returns the key store provider to be used by this configuration
     * 
     * @return the JSSE provider for the key store
     */

    public String getKeyStoreProvider();

    /**
     * Gets the SSLSocketFactory associated with the JSSE Provider.
     * 
     * @return The JSSE SSLSocketFactory.
     */
    public String getSocketFactory();
}
