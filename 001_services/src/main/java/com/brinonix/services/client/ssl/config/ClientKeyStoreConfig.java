/*
 * Fills the client keystore list from client configuration. If bfclient.conf was not loaded from
 * any location, one default keystore with uuid and alias "client" is built from
 * BrinoNixSSLEngineFactory values; otherwise each keystore property map from the file becomes a
 * KeyStoreDBO and all are added together.
 */
package com.brinonix.services.client.ssl.config;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.ssl.BrinoNixSSLEngineFactory;
import com.brinonix.services.common.ssl.config.AbstractKeyStoreConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 *  This class provides client access to bf keystore data
 */
public class ClientKeyStoreConfig extends AbstractKeyStoreConfig {
	
	private static final Logger log = Logger
			.getLogger(ClientKeyStoreConfig.class.getName());
	
	/**
	 * The private constructor keeps this the only instance, and getInstance always returns it.
	 */
	private static final ClientKeyStoreConfig INSTANCE =
			new ClientKeyStoreConfig();
	
	private ClientKeyStoreConfig() {}
	
	public static AbstractKeyStoreConfig getInstance() {return INSTANCE; }

	@Override
	protected void initialize() {
		BFClientConf bfcc = BFClientConf.get();
		if(bfcc.getLoadedFromLocation() == null) {
			// If the file bfclient.conf has not been used, then use the
			// default keystore values from BrinoNixSSLEngineFactory
			log.fine("Using default keystore info");
			initDefaultKeyStore();
		} else {
			List<Map<String,String>> ksPropList = bfcc.getKeyStoreList();
			// A file with no keystore entries adds nothing, so unlike the no-file case no default
			// "client" keystore is registered.
			if(ksPropList == null
					|| ksPropList.isEmpty()) {
				log.fine("The bfclient.conf file does not contain any keystore data");
				return;
			}
			log.fine("Initializing keystore info using bfclient.conf settings");
			addKeyStores(toDBOList(ksPropList));
		}
		
		
	}
	
	private void initDefaultKeyStore() {
		KeyStoreDBO dbo = new KeyStoreDBO();
		dbo.setUuid("client");
		dbo.setAlias("client");
		dbo.setLocation(BrinoNixSSLEngineFactory.getKeyStoreLocation());
		dbo.setType(BrinoNixSSLEngineFactory.getKeyStoreType());
		dbo.setPassword(BrinoNixSSLEngineFactory.getKeyStorePassword());
		addKeyStore(dbo);
	}
	
	private List<KeyStoreDBO> toDBOList(List<Map<String,String>> list) {
		List<KeyStoreDBO> dbos = new ArrayList<>();
		for(Map<String,String> props : list) {
			KeyStoreDBO dbo = new KeyStoreDBO();
			String alias = props.get("bf_keystore_alias");
			// A map without bf_keystore_alias falls back to "client", so two such maps both get
			// uuid "client".
			if(alias == null ) {
				alias = "client";
			}
			dbo.setUuid(alias);
			dbo.setAlias(alias);
			// Missing location, type or password keys leave those fields null.
			dbo.setLocation(props.get("bf_keystore_location"));
			dbo.setType(props.get("bf_keystore_type"));
			dbo.setPassword(props.get("bf_keystore_password"));
			dbos.add(dbo);
		}
		return dbos;
	}
}
