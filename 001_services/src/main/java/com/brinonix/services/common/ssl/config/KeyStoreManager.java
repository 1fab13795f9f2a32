/*
 * Loads the SSL keystore settings once per process and keeps them in two lookup maps, one keyed by
 * UUID and one by alias. The first getInstance call creates the instance, and its constructor
 * takes the server path or the client path. The server path reads keystore records from the
 * database as the system user, inside a ServerContext that is committed or rolled back. The client
 * path reads entries from the client configuration, or falls back to the SSL engine factory's
 * settings. clearCachedObjects drops the instance, so the next getInstance call loads everything
 * again.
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

/**
 * Loads and caches the keystore configurations, from the database on the
 * server or from the client configuration otherwise.
 */
public class KeyStoreManager
{
	private static final Logger log = Logger.getLogger(KeyStoreManager.class.getName());

  
  /**
   * On the server the keys are record UUIDs; on the client they are the same keys as in
   * keyStoresByAlias.
   */
  private Map<String, KeyStore> keyStoresByUuid = new HashMap<>();
  

  private Map<String, KeyStore> keyStoresByAlias = new HashMap<>();
  

  /**
   * Null until the first getInstance call, and again after clearCachedObjects.
   */
  private static KeyStoreManager me = null;
  

  /**
   * Filled lazily by getSupportedKeyStoreTypes; an empty list means the types have not been
   * computed yet.
   */
  private List<String> keyStoreTypes = new ArrayList<>();
  



  private KeyStoreManager()
  {
    try
    {
      if (PasswordManager.isServer()) {
        initializeServerConfig();
      }
      else {
        initializeClientConfig();
      }
    } catch (Exception e) {
      MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreConfigInitError");
      if (log.isLoggable(Level.WARNING)) {
        log.log(Level.WARNING, message.translate(), e);
      }
    }
  }
  





  public static KeyStoreManager getInstance()
  {
    if (me == null) {
      me = new KeyStoreManager();
    }
    
    return me;
  }
  

  public void initializeClientConfig()
    throws Exception
  {
    try
    {
      BFClientConf bfcc = BFClientConf.get();
      KeyStore ks = null;
      // A null location means no client configuration file was loaded.
      if (bfcc.getLoadedFromLocation() == null)
      {
        // No client configuration file: use the keystore from the system properties or defaults
        ks = new KeyStore();
        ks.setLocation(BrinoNixSSLEngineFactory.getKeyStoreLocation());
        ks.setType(BrinoNixSSLEngineFactory.getKeyStoreType());
        ks.setPassword(BrinoNixSSLEngineFactory.getKeyStorePassword());
        keyStoresByUuid.put("client", ks);
        keyStoresByAlias.put("client", ks);
      } else {
        List<Map<String, String>> keyStoreList = bfcc.getKeyStoreList();
        for (int i = 0; i < keyStoreList.size(); i++) {
          Map<String, String> keyStoreConfig = keyStoreList.get(i);
          ks = new KeyStore();
          String alias = keyStoreConfig.get("bf_keystore_alias");
          if (alias != null) {
            ks.setAlias(alias);
          }
          String location = keyStoreConfig.get("bf_keystore_location");
          if (location != null) {
            ks.setLocation(location);
          }
          
          String type = keyStoreConfig.get("bf_keystore_type");
          if (type != null) {
            ks.setType(type);
          }
          
          String password = keyStoreConfig.get("bf_keystore_password");
          if (password != null) {
            ks.setPassword(password);
          }
          // All entries without an alias share the key "client", so a later one replaces an
          // earlier one; two unaliased entries leave only the second.
          if (alias != null)
          {
            keyStoresByUuid.put(alias, ks);
            keyStoresByAlias.put(alias, ks);
          }
          else {
            keyStoresByUuid.put("client", ks);
            keyStoresByAlias.put("client", ks);
          }
        }
      }
    } catch (Exception e) {
      if (log.isLoggable(Level.FINE))
      {
        log.log(Level.FINE, "Could not get access to the keystore configuration due to the following error: " + e.getClass().getName(), e);
      }
      throw e;
    }
  }
  







  public void initializeServerConfig()
    throws Exception
  {
    // Read in the finally block to choose between commit and rollback.
    boolean hadError = false;
    ServerContext ctx = new ServerContext();
    try {
      // Switches to the system identity before the records are read.
      ctx.getAuthContext().becomeSystem();
      

      List<KeyStoreDBO> keyStoreDBOs = getAllKeyStoreDBOs(ctx);
      if ((keyStoreDBOs == null) || (keyStoreDBOs.size() == 0)) {
        log.info("There are no keystores configured.");
      } else {
        for (KeyStoreDBO keyStoreDBO : keyStoreDBOs) {
          // Each record is loaded in its own try block, so one bad record is logged and skipped
          // while the rest still load.
          try {
            KeyStore ks = new KeyStore(keyStoreDBO);
            keyStoresByUuid.put(ks.getUuid(), ks);
            // If two records share an alias, the later one replaces the earlier in this map, but
            // both stay in the UUID map.
            keyStoresByAlias.put(ks.getAlias(), ks);
          } catch (Exception e) {
            log.log(Level.FINE, "The following error occurred loading a keystore: " + e.getClass().getName(), e);
          }
        }
        
      }
    }
    catch (Exception e) {
      if (log.isLoggable(Level.FINE))
      {
        log.log(Level.FINE, "Could not get access to the keystore configuration due to the following error: " + e.getClass().getName(), e);
      }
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
  

  public static void clearCachedObjects()
  {
    // Callers that still hold the old instance keep its maps; only the next getInstance call
    // reloads.
    me = null;
  }
  





  public KeyStore getKeyStoreByUuid(String uuid)
  {
    return keyStoresByUuid.get(uuid);
  }
  





  public KeyStore getKeyStoreByAlias(String alias)
  {
    return keyStoresByAlias.get(alias);
  }
  





  public Map<String, KeyStore> getKeyStoreMap()
  {
    // Returns the internal map itself, so a caller that changes it also changes what
    // getKeyStoreByAlias finds.
    return keyStoresByAlias;
  }
  
  public List<String> getSupportedKeyStoreTypes() {
    // Computed only on the first call; later calls return the cached list.
    if (keyStoreTypes.size() == 0) {
      Set<String> keystores = Security.getAlgorithms("KeyStore");
      Iterator<String> iter = keystores.iterator();
      while (iter.hasNext())
      {
        String keyStoreType = iter.next();
        if ((!keyStoreType.equals("PKCS12S2")) && (!keyStoreType.equals("PKCS12JARSIGNER")))
        {

          keyStoreTypes.add(keyStoreType);
        }
      }
      // "PEM" is appended after the provider types, so it is listed even when no provider reports
      // it.
      keyStoreTypes.add("PEM");
    }
    
    if (log.isLoggable(Level.FINE)) {
      log.log(Level.FINE, "Keystore types: " + keyStoreTypes);
    }
    return keyStoreTypes;
  }
  
  private static List<KeyStoreDBO> getAllKeyStoreDBOs(ServerContext serverCtx)
    throws ServiceException
  {
    return com.brinonix.services.server.manager.KeyStoreManager.findAll(serverCtx);
  }
}
