/*
 * Builds and caches javax.net.ssl SSLContext objects for SSLConfig values, and derives socket
 * factories and configured SSLEngines from them. A public getSSLContext call first checks the
 * shared static cache. On a miss it resolves the key store and trust store records by UUID through
 * AbstractKeyStoreConfig and passes them to a private overload. That overload loads the stores,
 * wraps the JSSE key and trust managers in BFX509KeyManager and BFX509TrustManager, and
 * initializes the context. The server socket factory, socket factory and engine methods all obtain
 * their context through that cached path.
 */
package com.brinonix.services.common.ssl.provider;

import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.config.AbstractKeyStoreConfig;
import com.brinonix.services.common.ssl.config.KeyStoreUtils;
import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.core.BFX509KeyManager;
import com.brinonix.services.common.ssl.core.BFX509TrustManager;

import java.security.KeyStore;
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
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Subclasses supply getSSLProtocolPackageHandler. The cache below is static, so every instance of
 * every subclass reads and fills the same SSLContext map.
 */
public abstract class AbstractJSSEProvider implements JSSEProvider {
	
    /*
     * The SSLContext cache size limit. Once the cache grows beyond this number, it is
     * cleared of all SSLContext objects before the next one is added.
     */
    private static final int SSL_CONTEXT_CACHE_LIMIT = 100;
	
	private static final Logger log = Logger.getLogger(AbstractJSSEProvider.class.getName());
	
	/**
	 * Keyed by SSLConfig, so a hit depends on its equals and hashCode. The map is synchronized, so
	 * all instances and clearSSLContextCache share one lock.
	 */
	private static final Map<SSLConfig, SSLContext> CACHE = Collections.synchronizedMap(new HashMap<SSLConfig, SSLContext>());
	
	/**
	 * With FIPS enabled, each construction calls initializeFips. A failure there is only logged at
	 * WARNING, so construction still succeeds.
	 */
	public AbstractJSSEProvider() {
		if (JSSEProviderFactory.isFipsEnabled()) {
            try {
				JSSEProviderFactory.initializeFips();
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
	                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLFIPSEnableError");
					log.log(Level.WARNING, message.translate(), e);
				}
			}
        } 
	}

	/**
	 * Returns its argument unchanged and only logs it; a subclass passes its own socket factory
	 * class name through here.
	 */
	public String getDefaultSSLSocketFactoryClass(String socketFactory) {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "getDefaultSSLSocketFactoryClass: " + socketFactory);
        }
        return socketFactory;
    }

    public abstract String getSSLProtocolPackageHandler();

	/**
	 * Lists the cipher suites supported by the JVM default client or server socket factory, not
	 * those of any configured SSLContext. It then narrows that list to the given security level
	 * through SSLConfigManager.
	 */
	public String[] getCiphersForSecurityLevel(boolean isClient, SSLDBO.CipherGroup securityLevel) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("getCiphersForSecurityLevel: isClient=" + isClient + " securityLevel=" + securityLevel);
		}
		String[] supportedCiphers = null;
        if (isClient) {	    
            SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            supportedCiphers = factory.getSupportedCipherSuites();
        } else {
            SSLServerSocketFactory factory = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
            supportedCiphers = factory.getSupportedCipherSuites();
        }
		return SSLConfigManager.adjustSupportedCiphersToSecurityLevel(supportedCiphers, securityLevel);
	}

	private AbstractKeyStoreConfig getKeyStoreConfig() throws KeyStoreException {
        return AbstractKeyStoreConfig.getInstance();
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getSSLContext(com.brinonix.services.common.ssl.config.SSLConfig)
	 */
	public synchronized SSLContext getSSLContext(SSLConfig sslConfig) throws KeyStoreException, SSLException {
		//
		// check the cache first
		//
		SSLContext sslContext = CACHE.get(sslConfig);	
		// A hit returns the cached context with no key store lookup. A context built before a key
		// store changed keeps being returned for an equal SSLConfig until the cache is cleared.
		if (sslContext != null) {
			return sslContext;
		}		
		log.fine("SSLContext cache miss; generating new SSLContext.");
        AbstractKeyStoreConfig keys = getKeyStoreConfig();
        KeyStoreDBO keyStoreConfig = keys.getKeyStoreByUuid(sslConfig.getKeyStoreId());
        KeyStoreDBO trustStoreConfig = keys.getKeyStoreByUuid(sslConfig.getTrustStoreId());
        // Each missing store falls back to the other: a lone trust store serves as both, and a
        // lone key store also serves as the trust store. With neither found, an
        // IllegalArgumentException is thrown carrying the translated SSLKeystoreNotFound message,
        // which names only the key store id.
        if (keyStoreConfig == null) {
	    	if (trustStoreConfig == null) {
	    		String msg = getKeyStoreNotFoundMessage(sslConfig);
	    		log.warning(msg);
	    		throw new IllegalArgumentException(msg);
	    	} else {
	    		keyStoreConfig = trustStoreConfig;
	    		log.fine("Set keystore to truststore.");
	    	}
        } else {
        	if (trustStoreConfig == null) {
        		trustStoreConfig = keyStoreConfig;
        		log.fine("Set truststore to keystore.");
        	}
        }
		// After the fallback both records are non-null. When one replaced the other they are the
		// same object, which lets the overload below load the store only once.
		sslContext = getSSLContext(sslConfig, keyStoreConfig, trustStoreConfig);

		//
		// don't let the cache get too big
		//
		if (CACHE.size() > SSL_CONTEXT_CACHE_LIMIT) {
			CACHE.clear();
		}
		// Put the new SSLContext in the cache
		CACHE.put(sslConfig, sslContext);
		if (log.isLoggable(Level.FINER)) {
			log.log(Level.FINER, "SSLContext cache size: " + CACHE.size());
		}
		return sslContext;
	}

    /**
     * Loads the stores, creates the context for the configured protocol, builds key managers with
     * the decrypted key store password, builds trust managers, and initializes the context with
     * the default SecureRandom (the null argument). Failures from the loading lines propagate as
     * KeyStoreUtils throws them. Any later failure is logged with the config alias and rethrown as
     * SSLException.
     */
    private SSLContext getSSLContext(SSLConfig sslConfig, KeyStoreDBO keyStoreConfig, KeyStoreDBO trustStoreConfig) throws KeyStoreException, SSLException {
		if (log.isLoggable(Level.FINEST)) {
            log.finest("getSSLContext: sslConfig=" + sslConfig);
            log.finest("  keyStoreConfig=" + keyStoreConfig);
            log.finest("  trustStoreConfig=" + trustStoreConfig);
        }
        KeyStore keyStore = KeyStoreUtils.load(keyStoreConfig);
        // Reference equality: in the shared-store case the loaded KeyStore is reused instead of
        // loading the same record twice.
        KeyStore trustStore = keyStoreConfig == trustStoreConfig ? keyStore : KeyStoreUtils.load(trustStoreConfig);
        try {
        	SSLContext sslContext = getSSLContextInstance(sslConfig);	
			// The key and trust manager algorithms and their provider name come from the factory's
			// current provider instance, not from this object's own getters.
			JSSEProvider provider = JSSEProviderFactory.getInstance();
        	KeyManager[] keyManagers = getKeyManagers(provider, sslConfig, keyStore, getPassword(keyStoreConfig.getPassword()));
        	TrustManager[] trustManagers = getTrustManagers(provider, sslConfig, trustStore);
        	sslContext.init(keyManagers, trustManagers, null);
			return sslContext;
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLContextInitFailed", sslConfig.getAlias());
				log.log(Level.WARNING, message.translate(), e);
			}
			throw new SSLException(e);
		}
    }
    
    /**
     * Null stays null. Otherwise the string goes through getPassword and is returned as the char
     * array that KeyManagerFactory.init takes.
     */
    private char[] getPasswordChars(String password) {
     	return password != null ? getPassword(password).toCharArray() : null;
    }

    /**
     * Decrypts with PasswordManager. When decryption throws PasswordDecryptException, the
     * exception is logged at WARNING and the input string is returned as it was.
     */
    private String getPassword(String password) {
	    if (password == null) {
		    return password;
	    }
		try {
			return PasswordManager.getInstance().decrypt(password);
		} catch (PasswordDecryptException pde) {
			log.warning(pde.toString());
		}
	    return password;
    }

    /**
     * Initializes a JSSE KeyManagerFactory over the key store and password, then wraps the
     * factory, config and store in one BFX509KeyManager. That wrapper is the only key manager
     * handed to the context. Any failure is logged with the config alias and rethrown as
     * KeyStoreException.
     */
    private KeyManager[] getKeyManagers(JSSEProvider provider, SSLConfig sslConfig, KeyStore keyStore, String password) throws KeyStoreException {
		KeyManagerFactory keyManagerFactory;
		try {
			keyManagerFactory = KeyManagerFactory.getInstance(provider.getKeyManager(), provider.getContextProvider());
			keyManagerFactory.init(keyStore, getPasswordChars(password));
			BFX509KeyManager bfKeyManager = new BFX509KeyManager(keyManagerFactory, sslConfig, keyStore);
			return new KeyManager[] { bfKeyManager };
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeyManagerInitFailed", sslConfig.getAlias());
				log.log(Level.WARNING, message.translate(), e);
			}
			throw new KeyStoreException(e);
		}
	}

	/**
	 * Follows the same pattern for trust. The factory is initialized from the trust store, and all
	 * of its trust managers are wrapped, together with the config and store, in one
	 * BFX509TrustManager. Failures become KeyStoreException.
	 */
	private TrustManager[] getTrustManagers(JSSEProvider provider, SSLConfig sslConfig, KeyStore trustStore) throws KeyStoreException {
		TrustManagerFactory trustManagerFactory;
		try {
			trustManagerFactory = TrustManagerFactory.getInstance(provider.getTrustManager(), provider.getContextProvider());
			trustManagerFactory.init(trustStore);
			BFX509TrustManager bfTrustManager = new BFX509TrustManager(trustManagerFactory.getTrustManagers(), sslConfig, trustStore);
			return new TrustManager[] { bfTrustManager };
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLTrustManagerInitFailed", sslConfig.getAlias());
				log.log(Level.WARNING, message.translate(), e);
			}
			throw new KeyStoreException(e);
		}
	}
	
	private String getKeyStoreNotFoundMessage(SSLConfig sslConfig) {
        return new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreNotFound", sslConfig.getKeyStoreId(), sslConfig.getAlias()).translate();
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getSSLServerSocketFactory(com.brinonix.services.common.ssl.config.SSLConfig)
	 */
	public SSLServerSocketFactory getSSLServerSocketFactory(SSLConfig config) throws Exception {
		SSLContext context = null;
		// Any failure, including building the context, is logged only at FINE and rethrown wrapped
		// in SSLException. getSSLSocketFactory instead lets exceptions through as thrown.
		try {
			context = getSSLContext(config);
			return context.getServerSocketFactory();
		} catch (Exception e) {
			log.log(Level.FINE, "Error getting SSLServerSocketFactory", e);
			throw new SSLException(e);
		}
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getSSLSocketFactory(com.brinonix.services.common.ssl.config.SSLConfig)
	 */
	public SSLSocketFactory getSSLSocketFactory(SSLConfig config) throws Exception {
        return getSSLContext(config).getSocketFactory();
	}
	
	/**
	 * @see com.brinonix.services.common.ssl.provider.JSSEProvider#getSSLEngine(boolean, com.brinonix.services.common.ssl.config.SSLConfig)
	 */
	public SSLEngine getSSLEngine(boolean client, SSLConfig config) throws Exception {
		// Each call creates a fresh engine from the cached context and applies the mode, ciphers,
		// client authentication and protocol. On failure it logs at WARNING with the alias and
		// rethrows the original exception.
		try {
            SSLEngine engine = getSSLContext(config).createSSLEngine();
            adjustEngineToSecuritySettings(client, config, engine);
            return engine;
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLEngineError", config.getAlias());
				log.log(Level.WARNING, message.translate(), e);
			}
			throw e;
		}
	}
	
	private void adjustEngineToSecuritySettings(boolean client, SSLConfig config, SSLEngine engine) {
        engine.setUseClientMode(client);
        adjustEngineCiphers(config, engine);
        // Client-authentication flags are set only for server engines. SUPPORTED asks for a client
        // certificate, REQUIRED demands one, and any other value leaves the engine's defaults.
        if (!client) {	
        	// server security settings
        	if (config.getClientAuth().equals(SSLDBO.ClientAuth.SUPPORTED)) {
	        	engine.setWantClientAuth(true);
        	} else if (config.getClientAuth().equals(SSLDBO.ClientAuth.REQUIRED)) {
        		engine.setNeedClientAuth(true);
        	}
        }		
        SSLDBO.Protocol protocol = config.getProtocol();
        if (protocol != null && protocol != SSLDBO.Protocol.TLS && protocol != SSLDBO.Protocol.SSL
                && protocol != SSLDBO.Protocol.SSL_TLS) {
            // Only a versioned protocol (SSLv3, TLSv1) limits the engine to that one name; TLS, SSL
            // and SSL_TLS name context algorithms, not enabled protocols.
            engine.setEnabledProtocols(new String[]{protocol.toString()});
        }
	}
	
	/**
	 * A non-empty enabled-cipher string from the config wins and is converted to the suite list. A
	 * null or empty string, for example "", falls back to the engine's supported suites filtered
	 * by the config's cipher suite group.
	 */
	private void adjustEngineCiphers(SSLConfig config, SSLEngine engine) {
		if (config.getEnabledCiphers() != null && config.getEnabledCiphers().length() > 0) {
            engine.setEnabledCipherSuites(SSLConfigManager.convertCipherStringToList(config.getEnabledCiphers()));
		} else {	
			String[] ciphers = SSLConfigManager.adjustSupportedCiphersToSecurityLevel(
										engine.getSupportedCipherSuites(), 
										config.getCipherSuiteGroup());
			engine.setEnabledCipherSuites(ciphers);
		}
	}
	
    /**
     * Both factory lookups take the algorithm and provider names from the caller. An unknown name
     * raises NoSuchAlgorithmException or NoSuchProviderException.
     */
    public TrustManagerFactory getTrustManagerFactoryInstance(String trustManager, String contextProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return TrustManagerFactory.getInstance(trustManager, contextProvider);
	}

    public KeyManagerFactory getKeyManagerFactoryInstance(String keyManager, String contextProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyManagerFactory.getInstance(keyManager, contextProvider);
	}

	/**
	 * With FIPS on, the provider is forced to IBMJSSE2 and the protocol to TLS regardless of the
	 * config; otherwise the factory's provider and the configured protocol are used. A null
	 * protocol raises IllegalArgumentException. A null provider name lets SSLContext.getInstance
	 * search the installed providers.
	 */
	public SSLContext getSSLContextInstance(SSLConfig config) throws NoSuchAlgorithmException, NoSuchProviderException {
		String contextProvider = JSSEProviderFactory.isFipsEnabled() ? "IBMJSSE2" : JSSEProviderFactory.getInstance().getContextProvider();
		SSLDBO.Protocol protocol = JSSEProviderFactory.isFipsEnabled() ? SSLDBO.Protocol.TLS : config.getProtocol();
        if (protocol == null) {
	        MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLProtocolNotSpecified");
	        throw new IllegalArgumentException(message.translate());
        }
        return contextProvider != null ? SSLContext.getInstance(protocol.toString(), contextProvider) : SSLContext.getInstance(protocol.toString());
	}

	/**
	 * Follows the same null rule as the context lookup: with no provider name,
	 * KeyStore.getInstance(type) picks the first installed provider supporting the type.
	 */
	public KeyStore getKeyStoreInstance(String type, String keyStoreProvider) throws KeyStoreException, NoSuchProviderException {
        return keyStoreProvider != null ? KeyStore.getInstance(type, keyStoreProvider) : KeyStore.getInstance(type);
	}

	/**
	 * Static and shared by every instance, so one call drops the cached contexts for all
	 * providers; the next getSSLContext for each config rebuilds its context. An empty map is left
	 * alone and nothing is logged.
	 */
	public static void clearSSLContextCache() {
		if (CACHE != null && !CACHE.isEmpty()) {
			log.fine("Clearing standard javax.net.ssl.SSLContext cache.");
			CACHE.clear();
		}
	}

}
