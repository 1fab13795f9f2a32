package com.brinonix.services.common.ssl.provider;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.ssl.config.KeyStore;
import com.brinonix.services.common.ssl.config.KeyStoreManager;
import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.core.BFX509KeyManager;
import com.brinonix.services.common.ssl.core.BFX509TrustManager;
import com.brinonix.services.common.text.TextUtils;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This abstract class implements the JSSEProvider interface.  It provides most of 
 * the functionality for SSL classes.  JSSEProvider vendors can override the
 * functionality in the Abstract Class if they choose to.  
 */
public abstract class AbstractJSSEProvider implements JSSEProvider {
	
	private static final Logger log = Logger.getLogger(AbstractJSSEProvider.class.getName());
	
	/**
	 * SSLContext Cache.
	 * Key: SSLConfig
	 * Value: SSLContext
	 */
	private static Map<SSLConfig, SSLContext> sslContextCache = Collections.synchronizedMap(new HashMap<SSLConfig, SSLContext>());
	
	/**
	 * Constructor.  Initializes FIPS if it is enabled.
	 */
	public AbstractJSSEProvider() {
		
		// Run FIPS specific function if FIPS is enabled.
		if (JSSEProviderFactory.isFipsEnabled()) {
			try {
				JSSEProviderFactory.initializeFips();
			} catch (Exception e) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLFIPSEnableError");
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, message.translate(), e);
				}
			}
		}
		
	}
	
	public String getDefaultSSLSocketFactoryClass(String socketFactory) {
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "getDefaultSSLSocketFactoryClass: " + socketFactory);
		}
		return socketFactory; 
	}
	
	public abstract String getSSLProtocolPackageHandler();
	
	@Override
	public String[] getCiphersForSecurityLevel(boolean isClient, SSLDBO.CipherGroup securityLevel) {
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "getCiphersForSecurityLevel: ", new Object[] {isClient,securityLevel});
		}
		String[] supportedCiphers = null;
		if(isClient) {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			supportedCiphers = factory.getSupportedCipherSuites();
		} else {
			SSLServerSocketFactory factory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
			supportedCiphers = factory.getSupportedCipherSuites();			
		}
	
		return SSLConfigManager.adjustSupportedCiphersToSecurityLevel(supportedCiphers, securityLevel);
	}
	
	public SSLContext getSSLContext(SSLConfig sslConfig, String bfclientconf) throws Exception {
		TrustManagerFactory trustManagerFactory = null;
		KeyManagerFactory keyManagerFactory = null;
		KeyStore keyStoreConfig = null;
		KeyStore trustStoreConfig = null;
		SSLContext sslContext = null;
		java.security.KeyStore keyStore = null;
		java.security.KeyStore trustStore = null;
		
		// Reuse a previously built SSLContext for the same configuration.
		sslContext = TextUtils.isEmpty(bfclientconf) ? sslContextCache.get(sslConfig) : null;
		if (sslContext != null) {
			// We got a cache hit so return the SSLContext
			return sslContext;
		}
		
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "SSLContext cache miss, generating new SSLContext.");
		}
		/*
		 * Look up the keystore and truststore configurations, from the given
		 * client configuration if one is set.
		 */
		if (!TextUtils.isEmpty(bfclientconf)) {
			// The KeyStoreManager singleton is discarded first so that getInstance(bfclientconf)
			// builds a new one from the given client configuration instead of returning the one
			// already loaded.
			KeyStoreManager.destroySingleton();
			keyStoreConfig = KeyStoreManager.getInstance(bfclientconf).getKeyStoreByUuid(sslConfig.getKeyStoreId());
			trustStoreConfig = KeyStoreManager.getInstance(bfclientconf).getKeyStoreByUuid(sslConfig.getTrustStoreId());
		} else {
			keyStoreConfig = KeyStoreManager.getInstance().getKeyStoreByUuid(sslConfig.getKeyStoreId());
			trustStoreConfig = KeyStoreManager.getInstance().getKeyStoreByUuid(sslConfig.getTrustStoreId());
		}
		/*
		 * If only one of the two stores was found, use it for both.
		 */
		if(keyStoreConfig == null && trustStoreConfig != null) {
			/*
			 * Will use truststore as default keystore in the SSLContext
			 */
			keyStoreConfig = trustStoreConfig;
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "Set keystore to truststore.");
			}
		} else if(keyStoreConfig != null && trustStoreConfig == null) {
			/*
			 * Will use keystore as default trustStore in the SSLContext
			 */
			trustStoreConfig = keyStoreConfig;
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "Set truststore to keystore.");
			}
		}
		
		// Both are null only when neither UUID resolved to a store; that case falls through to the
		// IllegalArgumentException at the end.
		if(keyStoreConfig != null && trustStoreConfig != null) {

			keyStore = keyStoreConfig.getJavaKeyStore(false);
			trustStore = trustStoreConfig.getJavaKeyStore(false);
			try {
				// The algorithm and provider come from the factory's current JSSEProvider, not
				// from this instance, so a subclass overriding getTrustManager has no effect here
				// unless it is the one the factory returns.
				trustManagerFactory = TrustManagerFactory.getInstance(JSSEProviderFactory.getInstance().getTrustManager(), JSSEProviderFactory.getInstance().getContextProvider());
				trustManagerFactory.init(trustStore);
			} catch (Exception e) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLTrustManagerInitFailed", sslConfig.getAlias());
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, message.translate(), e);
				}
				throw e;
			}
			try {
				keyManagerFactory = KeyManagerFactory.getInstance(JSSEProviderFactory.getInstance().getKeyManager(), JSSEProviderFactory.getInstance().getContextProvider());
				// A null password from the store configuration makes this line throw, and the
				// exception is logged as a key manager failure.
				keyManagerFactory.init(keyStore, keyStoreConfig.getPassword().toCharArray());
			} catch (Exception e) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeyManagerInitFailed", sslConfig.getAlias());
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, message.translate(), e);
				}
				throw e;
			} 
			try {
				TrustManager[] defaultTMArray = trustManagerFactory.getTrustManagers();
				// Get our custom trust manager
				BFX509TrustManager bfTrustManager = new BFX509TrustManager(defaultTMArray, sslConfig, trustStore);
				TrustManager[] trustManagers = { bfTrustManager };
				
				// Get a custom key manager
				BFX509KeyManager bfKeyManager = new BFX509KeyManager(keyManagerFactory, sslConfig, keyStore);
				// Using a custom key manager
				KeyManager[] keyManagers = { bfKeyManager };

				sslContext = getSSLContextInstance(sslConfig);
				// A null SecureRandom lets the provider pick its default source of randomness.
				sslContext.init(keyManagers, trustManagers, null);
			} catch (Exception e) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLContextInitFailed", sslConfig.getAlias());
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, message.translate(), e);
				}
				throw e;
			}
			
			// Cache new SSLContext.
			if(sslContextCache.size() > 100) {
				// We will just destroy the cache and start over at that point.
				sslContextCache.clear();
			}
			
			// Simply re-insert, if it was already there we don't care.
			// Contexts built from a given client configuration are not cached.
			if (TextUtils.isEmpty(bfclientconf)) {
				sslContextCache.put(sslConfig, sslContext);
			}
			
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "SSLContext cache size: " + sslContextCache.size());
			}
			
			// Return the SSLContext.
			return sslContext;
		} else {
			// Reached only when neither the keystore nor the truststore UUID resolved, so the
			// message reports the keystore id.
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreNotFound", sslConfig.getKeyStoreId(), sslConfig.getAlias());
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, message.translate());
			}
			throw new IllegalArgumentException(message.translate());
		}
	}
	
	@Override
	public SSLContext getSSLContext(SSLConfig sslConfig) throws Exception {
		return getSSLContext(sslConfig, null);
	}
	
	@Override
	public SSLServerSocketFactory getSSLServerSocketFactory(SSLConfig config) throws Exception {
		return getSSLServerSocketFactory(config, null);
	}
	
	public SSLServerSocketFactory getSSLServerSocketFactory(SSLConfig config, String bfclientconf) throws Exception {
		SSLContext context = null;
		try {
			if (!TextUtils.isEmpty(bfclientconf)) {
				context = getSSLContext(config, bfclientconf);
			} else {
				context = getSSLContext(config);
			}
			return context.getServerSocketFactory();
		} catch (Exception e) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "The following exception occurred in getSSLServerSocketFactory().", e);
			}
			throw e;
		}
	}
	
	@Override
	public SSLSocketFactory getSSLSocketFactory(SSLConfig config) throws Exception {
		return getSSLSocketFactory(config, null);
	}
	
	public SSLSocketFactory getSSLSocketFactory(SSLConfig config, String bfclientconf) throws Exception {
		SSLContext context = null;
		if (!TextUtils.isEmpty(bfclientconf)) {
			context = getSSLContext(config, bfclientconf);
		} else {
			context = getSSLContext(config);
		}
		return context.getSocketFactory();
	}
	
	@Override
	public SSLEngine getSSLEngine(boolean client, SSLConfig config) throws Exception {
		return getSSLEngine(client, config, null);
	}
	
	@Override
	public SSLEngine getSSLEngine(boolean client, SSLConfig config, String bfclientconf) throws Exception {
		SSLContext context = null;
		try {
			if (!TextUtils.isEmpty(bfclientconf)) {
				context = getSSLContext(config, bfclientconf);
			} else {
				context = getSSLContext(config);
			}
			SSLEngine engine = context.createSSLEngine();
			
			adjustEngineToSecuritySettings(client, config, engine);
			
			return engine;
		} catch (Exception e) {
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLEngineError", config.getAlias());			
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, message.translate(), e);
			}
			throw e;
		}
	}

	/**
	 * Explicit ciphers replace the cipher group entirely; the group is used only when the enabled
	 * cipher string is null or empty.
	 */
	private void adjustEngineToSecuritySettings(boolean client, SSLConfig config, SSLEngine engine) {
		// Get the list of cipher suites based on configuration
		if(config.getEnabledCiphers() != null && config.getEnabledCiphers().length() > 0) {
			/*
			 * Explicitly configured ciphers take precedence over the cipher group.
			 */
			engine.setEnabledCipherSuites(SSLConfigManager.convertCipherStringToList(config.getEnabledCiphers()));
		} else {
			String[] ciphers = SSLConfigManager.adjustSupportedCiphersToSecurityLevel(engine.getSupportedCipherSuites(), config.getCipherSuiteGroup());
			engine.setEnabledCipherSuites(ciphers);
		}

		// This is for server sockets only.
		if (!client) {
			// Set Client Authentication if required.
			if(config.getClientAuth().equals(SSLDBO.ClientAuth.SUPPORTED)) {
				// SUPPORTED requests a certificate but lets the handshake go on without one;
				// REQUIRED fails the handshake if none is sent.
				engine.setWantClientAuth(true);
			} else if (config.getClientAuth().equals(SSLDBO.ClientAuth.REQUIRED)) {
				engine.setNeedClientAuth(true);
			}
		}
		
		/*
		 * Set the Protocol for the SSLEngine.  This requires the client to 
		 * enable this protocol on the client side.
		 */
		SSLDBO.Protocol protocol = config.getProtocol();
		if (protocol != null && protocol != SSLDBO.Protocol.TLS && protocol != SSLDBO.Protocol.SSL
				&& protocol != SSLDBO.Protocol.SSL_TLS) {
			// Only a versioned protocol is enabled, so a peer must offer that same protocol to
			// connect; TLS, SSL and SSL_TLS name context algorithms, not enabled protocols.
			engine.setEnabledProtocols(new String[] { protocol.toString() });
		}
		
	}
	
	public TrustManagerFactory getTrustManagerFactoryInstance(String trustManager, String contextProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return TrustManagerFactory.getInstance(trustManager, contextProvider);
	}
	
	public KeyManagerFactory getKeyManagerFactoryInstance(String keyManager, String contextProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyManagerFactory.getInstance(keyManager, contextProvider);
	}
	
	@Override
	public SSLContext getSSLContextInstance(SSLConfig config) throws Exception {
		// With FIPS enabled the provider and protocol are fixed to IBMJSSE2 and TLS, ignoring both
		// the factory's provider and config.getProtocol().
		String contextProvider = JSSEProviderFactory.isFipsEnabled() ? "IBMJSSE2" : JSSEProviderFactory.getInstance().getContextProvider();
		SSLDBO.Protocol protocol = JSSEProviderFactory.isFipsEnabled() ? SSLDBO.Protocol.TLS : config.getProtocol(); 
		// A null protocol is only possible with FIPS disabled and no protocol in the
		// configuration.
		if (protocol == null) {
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLProtocolNotSpecified");
			throw new IllegalArgumentException(message.translate());
		}
		SSLContext sslContext = null;
		// A null provider falls back to the highest-priority installed provider for the protocol.
		if (contextProvider != null) {
			sslContext = SSLContext.getInstance(protocol.toString(), contextProvider);
		} else {
			sslContext = SSLContext.getInstance(protocol.toString());
		}
		return sslContext;
	}
	
	@Override
	public java.security.KeyStore getKeyStoreInstance(String type, String keyStoreProvider) throws KeyStoreException, NoSuchProviderException  {
		
		// A null provider selects the first registered provider that supports the type.
		if (keyStoreProvider != null) {
			return java.security.KeyStore.getInstance(type, keyStoreProvider);
		}
		return java.security.KeyStore.getInstance(type);
	}
	
	/**
	 * Clears the SSLContext cache.
	 */
	public static void clearSSLContextCache() {
		// The cache is a synchronized map shared by all instances.
		if (sslContextCache != null && sslContextCache.size() > 0) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "Clearing standard javax.net.ssl.SSLContext cache.");
			}
			sslContextCache.clear();
		}
	}
	
}
