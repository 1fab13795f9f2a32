package com.brinonix.services.client.ssl.config;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides SSLConfigManager base functionality and sets
 * it's SSLConfig to a default client SSLConfig.
 */
public class ClientSSLConfigManager extends SSLConfigManager {
	
	private static final Logger log = Logger
			.getLogger(ClientSSLConfigManager.class.getName());
	
	/**
	 * Built lazily under the class lock, and rebuilt after clearCachedObjects.
	 */
	private static ClientSSLConfigManager me = null;
	
	public static synchronized ClientSSLConfigManager getInstance() {
		if(me == null) {
			// getSSLConfig runs before the constructor, so the instance reflects the configuration
			// at the moment of first use after a clear.
			me = new ClientSSLConfigManager(getSSLConfig());
		}
		return me;
	}
	
	private ClientSSLConfigManager(SSLConfig sslConfig) {
		//The client sslConfig is passed as both of the
		//first two SSLConfig parameters.
		super(sslConfig, sslConfig,null,false);
		// Any failure while registering is logged and the manager is still created, without the
		// client config registered.
		try {
			//If an SSLConfig was built from bfclient.conf,
			//register it as the client SSLConfig.
			if(sslConfig != null) {
				//Set the uuid and alias so the registered
				//SSLConfig can be found as the client config.
				sslConfig.setUuid("client");
				sslConfig.setAlias("client");
				// Registers the single client config under the "client" id.
				initSSLConfigs(Arrays.asList(sslConfig));
			}
		} catch(Exception e) {
			if(log.isLoggable(Level.WARNING)) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING,"SSLConfigMgrInitError");
				log.log(Level.WARNING, message.translate(), e);
			}
		}
	}
	
	private static SSLConfig getSSLConfig() {
		BFClientConf bfcc = BFClientConf.get();
		// Without bfclient.conf there is no client SSLConfig, and the manager is built with null
		// configs.
		if(bfcc.getLoadedFromLocation() == null) {
			// If the file bfclient.conf has not been used, then return null
			return null;
		} else {
			//The bfclient.conf was used, so we need to return
			//an SSLConfig with the ssl data from bfclient.conf
			//file
			SSLConfig sslConfig = new SSLConfig();
			sslConfig.setUuid("client");
			sslConfig.setAlias("client");
			// These fields refer to keystores by id, which line up with the aliases registered by
			// ClientKeyStoreConfig.
			sslConfig.setKeyStoreId(bfcc.getSSLKeyStoreRef());
			sslConfig.setTrustStoreId(bfcc.getSSLTrustStoreRef());
			sslConfig.setClientCertAlias(bfcc.getSSLCertAlias());
			sslConfig.setProtocol(bfcc.getSSLProtocol());
			sslConfig.setCipherSuiteGroup(bfcc.getSSLCipherGroup());
			sslConfig.setEnabledCiphers(bfcc.getSSLCipherOverride());
			
			return sslConfig;
		}
	}

	/**
	 * Clears the cached instance, so that the next call to
	 * getInstance creates a new instance from the current
	 * client configuration.
	 */
	public static synchronized void clearCachedObjects() {
		me = null;
	}
}
