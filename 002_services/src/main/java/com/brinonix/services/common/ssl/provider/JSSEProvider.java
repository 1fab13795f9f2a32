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
 * This interface provides a means for implementing SSL specific functionality.
 * You can implement everything in this interface and provide your own product
 * specific SSL providers.   
 */
public interface JSSEProvider {
	
	/*
	 * Returns the supported cipher suites of the default client or server 
	 * socket factory, reduced to the given security level.
	 */
	public String[] getCiphersForSecurityLevel(boolean isClient, SSLDBO.CipherGroup securityLevel);
	
	/**
	 * This function returns an SSLContext object.
	 * 
	 * @param config SSLConfig object.
	 * 
	 * @return SSLContext Object.
	 * 
	 * @throws Exception 
	 */
	public SSLContext getSSLContext(SSLConfig config) throws Exception;
	
	/**
	 * This function returns an SSLEngine object.
	 * 
	 * @param client <b>boolean</b> true if this is a client, false if a server.
	 * @param config <b>SSLConfig</b> This object is defined in the SSLConfig package.
	 * @param bfclientconf <b>String</b> Provides a location for the keystores file. 
	 * 
	 * @return SSLEngine
	 * 
	 * @throws Exception
	 */
	public SSLEngine getSSLEngine(boolean client, SSLConfig config, String bfclientconf) throws Exception;
	
	/**
	 * This function returns an SSLEngine object.
	 * 
	 * @param client <b>boolean</b> true if this is a client, false if a server.
	 * @param config <b>SSLConfig</b> This object is defined in the SSLConfig package.
	 * 
	 * @return SSLEngine
	 * 
	 * @throws Exception
	 */
	public SSLEngine getSSLEngine(boolean client, SSLConfig config) throws Exception;
	
	/**
	 * This function returns an SSLSocketFactory object.
	 * 
	 * @param config <b>SSLConfig</b> object.
	 * 
	 * @return SSLSocketFactory Object
	 * 
	 * @throws Exception 
	 */
	public SSLSocketFactory getSSLSocketFactory(SSLConfig config) throws Exception;
	
	/**
	 * This function returns an SSLServerSocketFactory object.
	 * 
	 * @param config <b>SSLConfig</b> object.
	 * 
	 * @return SSLServerSocketFactory Object
	 * 
	 * @throws Exception 
	 */
	public SSLServerSocketFactory getSSLServerSocketFactory(SSLConfig config) throws Exception;
	
	/**
	 * This function should return the correct TrustManagerFactory object 
	 * based on the configuration of the implementing product. Should
	 * always return using the getInstance method.
	 * 
	 * @return TrustManagerFactory
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public TrustManagerFactory getTrustManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException ;
	
	/**
	 * This function should return the correct KeyManagerFactory object 
	 * based on the configuration of the implementing product with the given values
	 * for the KeyManager Algorithm and the ProviderKey. Should
	 * always return using the getInstance method.
	 * 
	 * @return KeyManagerFactory
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public KeyManagerFactory getKeyManagerFactoryInstance() throws NoSuchAlgorithmException, NoSuchProviderException;
	
	/**
	 * This function should return the correct SSLContext object based
	 * on the configuration of the product.  
	 * 
	 * @param config <b>SSLConfig</b> object.
	 *
	 * @return SSLContext
	 * @throws Exception
	 */
	public SSLContext getSSLContextInstance(SSLConfig config) throws Exception;
	
	/**
	 * Returns a KeyStore instance of the given type, from the given provider
	 * if one is set.  Make sure if you use other KeyStores that the provider
	 * that provides them is registered to Java.  
	 * 
	 * @param type <b>String</b> Type of the KeyStore
	 * @param keyStoreProvider <b>String</b> The provider of KeyStore
	 * 
	 * @return KeyStore Object
	 * 
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 */
	public KeyStore getKeyStoreInstance(String type, String keyStoreProvider) throws KeyStoreException, NoSuchProviderException ;
	
	/**
	 * @return String
	 */
	public String getKeyManager();

	/**
	 * @return String
	 */
	public String getTrustManager();

	/**
	 * @return String
	 */
	public String getContextProvider();
	
	/**
	 * @return String
	 */
	public String getKeyStoreProvider();
	
	/**
	 * @return String
	 */
	public String getSocketFactory();
	
}
