/*
 * Binds the parent class's JSSE provider logic to the Sun JSSE names. Fixed algorithm, provider,
 * socket factory and protocol handler strings are passed into the inherited factory methods, and
 * getters expose the same strings. Every field is a final constant, so an instance holds no
 * changing state.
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

public class SunJSSEProvider extends AbstractJSSEProvider {

    /**
     * Key and trust managers both use the SunX509 algorithm name, and both factory getters pair it
     * with contextProvider, not keyStoreProvider.
     */
    private final String keyManager = "SunX509";

    private final String trustManager = "SunX509";

    private final String contextProvider = "SunJSSE";

    private final String keyStoreProvider = "SUN";

    private final String socketFactory = "com.sun.net.ssl.internal.ssl.SSLSocketFactoryImpl";

    private final String protocolPackageHandler = "com.sun.net.ssl.internal.www.protocol";

    /**
     * Hands the fixed Sun socket factory class name to the parent's overload, which decides the
     * returned string.
     */
    public String getDefaultSSLSocketFactoryClass()
    {
        return super.getDefaultSSLSocketFactoryClass(socketFactory);
    }

    @Override
    public String getSSLProtocolPackageHandler()
    {
        return protocolPackageHandler;
    }

    /**
     * Forwards the SSLConfig to the parent's context-building method unchanged.
     */
    @Override
    public SSLContext getSSLContextInstance(SSLConfig sslConfig) throws Exception
    {
        return super.getSSLContextInstance(sslConfig);
    }

    public TrustManagerFactory getTrustManagerFactoryInstance()
            throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return super.getTrustManagerFactoryInstance(trustManager, contextProvider);
    }

    public KeyManagerFactory getKeyManagerFactoryInstance()
            throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return super.getKeyManagerFactoryInstance(keyManager, contextProvider);
    }

    /**
     * Type and provider come from the caller and are forwarded unchanged; keyStoreProvider is only
     * exposed through its getter.
     */
    @Override
    public KeyStore getKeyStoreInstance(String type, String provider)
            throws KeyStoreException, NoSuchProviderException
    {
        return super.getKeyStoreInstance(type, provider);
    }

    /**
     * These getters return the same constants the factory methods use, so callers see the exact
     * names those factories are given.
     */
    public String getKeyManager()
    {
        return keyManager;
    }

    public String getTrustManager()
    {
        return trustManager;
    }

    public String getContextProvider()
    {
        return contextProvider;
    }

    public String getKeyStoreProvider()
    {
        return keyStoreProvider;
    }

    public String getSocketFactory()
    {
        return socketFactory;
    }

    public String getProtocolPackageHandler()
    {
        return protocolPackageHandler;
    }

}
