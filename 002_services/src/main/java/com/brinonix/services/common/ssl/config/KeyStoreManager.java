/*
 * Keeps the configured keystores in two maps, one keyed by uuid and one by alias, both filled when
 * the manager is built. Building the manager asks PasswordManager whether this is a server: a
 * server reads keystore records from the database as the system user, and a client reads its
 * configuration file or, if none was loaded, the SSL engine factory settings. Two separate
 * singletons are kept, one for each getInstance overload, and only the second can be dropped with
 * destroySingleton. Failures while building are logged and swallowed, so the maps may be empty or
 * only partly filled. The manager also lists the keystore types offered by the installed security
 * providers.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.BrinoNixSSLEngineFactory;
import com.brinonix.services.server.api.ServerContext;

import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyStoreManager {

	private final static Logger log = Logger.getLogger(KeyStoreManager.class.getName());

	/**
	 * Both maps hold the same KeyStore objects; when two entries share a key, the later one
	 * replaces the earlier.
	 */
	private Map<String, KeyStore> keyStoresByUuid = new HashMap<String,KeyStore>();
	private Map<String, KeyStore> keyStoresByAlias = new HashMap<String,KeyStore>();

	private static KeyStoreManager me = null;
	private static KeyStoreManager meconf = null;
	
	private List<String> keyStoreTypes = new ArrayList<String>();
	
	/**
	 * Any exception from initialization is logged at WARNING and not rethrown, so getInstance
	 * always returns a manager.
	 */
	private KeyStoreManager() {

		try{
			if (PasswordManager.isServer()){
				initializeServerConfig();
			} else {
				initializeClientConfig();
			}
		} catch (Exception e){
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreConfigInitError");
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, message.translate(), e);
			}
		}

	}
	
	/**
	 * Runs the same server-or-client initialization as the no-argument constructor.
	 */
	private KeyStoreManager(String bfclientconf) {
		try{
			if (PasswordManager.isServer()){
				initializeServerConfig();
			} else {
				initializeClientConfig();
			}
		} catch (Exception e){
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreConfigInitError");
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, message.translate(), e);
			}
		}
		
	}

	/**
	 * Built on the first call; later calls return that same manager.
	 */
	public static KeyStoreManager getInstance(){
		if (me == null){
			me = new KeyStoreManager();
		}
		return me;
	}
	
	/**
	 * Only the first call builds the manager; later calls return it whatever argument they pass,
	 * until destroySingleton clears it.
	 */
	public static KeyStoreManager getInstance(String bfclientconf){
		if (meconf == null){
			meconf = new KeyStoreManager(bfclientconf);
		}
		return meconf;
	}
	
	/*
	 * Drops the singleton created by getInstance(String), so the next call
	 * builds a fresh one.
	*/
	public static void destroySingleton(){
		meconf = null;
	}
	
	/////////////////////////
	///////CLIENT CALLS//////
	/////////////////////////
	public void initializeClientConfig() throws Exception{
		
		try {
			BFClientConf bfcc = null;
			bfcc = BFClientConf.get();
			
			KeyStore ks = null;
			// With no configuration file loaded, one keystore is built from the SSL engine factory
			// settings and stored under "client" in both maps.
			if (bfcc.getLoadedFromLocation() == null) {
				// Create KeyStore based on properties.
				ks = new KeyStore();
				ks.setLocation(BrinoNixSSLEngineFactory.getKeyStoreLocation());
				ks.setType(BrinoNixSSLEngineFactory.getKeyStoreType());
				ks.setPassword(BrinoNixSSLEngineFactory.getKeyStorePassword());
				keyStoresByUuid.put("client", ks);
				keyStoresByAlias.put("client", ks);
			}
			else {
				// Create KeyStore based on entry in bf_client.conf
				List<Map<String,String>> keyStoreList;
				keyStoreList = BFClientConf.getKeyStoreList();
				// Each configuration entry becomes a KeyStore; keys absent from an entry leave the
				// matching field null.
				for (int i=0;i<keyStoreList.size();i++){
			    	Map<String,String> keyStoreConfig = keyStoreList.get(i);
			    	ks = new KeyStore();
			    	String alias = keyStoreConfig.get("bf_keystore_alias");
			    	if (alias != null){
			    		ks.setAlias(alias);
			    	}
		    		String location = keyStoreConfig.get("bf_keystore_location");
	    			if (location != null){
	    				ks.setLocation(location);
	    			}
	    			String type = keyStoreConfig.get("bf_keystore_type");
	    			if (type != null){
	    				ks.setType(type);
	    			}
	    			String password = keyStoreConfig.get("bf_keystore_password");
	    			if (password != null){
	    				ks.setPassword(password);
	    			}
			    	// The alias also serves as the uuid key; entries without an alias go under
			    	// "client", so with several such entries only the last is kept.
			    	if (alias != null){
			    		keyStoresByUuid.put(alias, ks);
			    		keyStoresByAlias.put(alias, ks);
			    	} else {
		    			keyStoresByUuid.put("client", ks);
		    			keyStoresByAlias.put("client", ks);
			    	}
				}
			}
		} catch (Exception e) {
			if (log.isLoggable(Level.FINE)){
	    		log.log(Level.FINE, "Could not get access to the keystore configuration due to the following error: "+e.getClass().getName(), e);
	    	}
	    	throw e;
		}
	}
	
	//SERVER CALLS
	public void initializeServerConfig() throws Exception {
		
		boolean hadError = false;
		
    	// Read the configured keystores as the system user
    	 ServerContext ctx = new ServerContext();
    	 
    	 try {    		 
    		// The records are read with system rights; the finally block commits or rolls back
    		// this context.
    		ctx.getAuthContext().becomeSystem();
    		
    		List<KeyStoreDBO> keyStoreDBOs = getAllKeyStoreDBOs(ctx);
    		if (keyStoreDBOs == null || keyStoreDBOs.size() == 0){
    			log.info("There are no keystores configured.");
    		} else {
    			for (KeyStoreDBO keyStoreDBO : keyStoreDBOs){
        			// A record that fails to convert is logged at FINE and skipped, so the other
        			// records still load.
        			try {
	    				KeyStore ks = new KeyStore(keyStoreDBO);
	    				keyStoresByUuid.put(ks.getUuid(), ks);
	    				keyStoresByAlias.put(ks.getAlias(), ks);
	    			} catch (Exception e) {
	    			    //continue
	    				log.log(Level.FINE, "The following error occurred loading a keystore: "+e.getClass().getName(), e);
	    			}
	    		}    			
    		}
    	 } catch (Exception e) {
		    	if (log.isLoggable(Level.FINE)){
		    		log.log(Level.FINE, "Could not get access to the keystore configuration due to the following error: "+e.getClass().getName(), e);
		    	}
	    	 // Marks the failure so the finally block rolls back instead of committing; the
	    	 // database connections are closed in both cases.
	    	 hadError = true;
	    	 throw e;
	     } finally {
	    	 if (!hadError) {
	    		 ctx.commit();
	    	 } else {
	    		 ctx.rollback();
	    	 }
    		 ctx.closeDBConnections();
	     }
	}
	
	// SERVER MANAGER CALLS
	public KeyStore getKeyStoreByUuid(String uuid){
		return keyStoresByUuid.get(uuid);
	}
	
	public KeyStore getKeyStoreByAlias(String alias){
		return keyStoresByAlias.get(alias);
	}

	/**
	 * Returns the internal alias map itself, so changes made through it affect lookups by alias
	 * but not by uuid.
	 */
	public Map<String, KeyStore> getKeyStoreMap(){
		return keyStoresByAlias;
	}
	
	public List<String> getSupportedKeyStoreTypes(){
		
		// The list is filled once and reused on later calls; the returned list is the internal
		// one.
		if (keyStoreTypes.size() == 0) {
			Set<String> keystores = Security.getAlgorithms("KeyStore");
			
			Iterator<String> iter = keystores.iterator();
			while (iter.hasNext()){
				String keyStoreType = iter.next();
				if (keyStoreType.equals("PKCS12S2")) {
					continue;
				}
	    		if (keyStoreType.equals("PKCS12JARSIGNER")) {
	    			continue;
	    		}
				keyStoreTypes.add(keyStoreType);
			}	
			// PEM is not listed by the security providers, so add it explicitly.
			keyStoreTypes.add("PEM");		
		}
		
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "Keystore types: " + keyStoreTypes);
		}	
		return keyStoreTypes;
	}
    
	private static List<KeyStoreDBO> getAllKeyStoreDBOs(ServerContext serverCtx) throws ServiceException {
		// The fully qualified name is needed because the server-side manager has the same simple
		// name as this class.
		return com.brinonix.services.server.manager.KeyStoreManager.findAll(serverCtx);
	}

}
