/*
 * Keeps a registry of key store records, indexed by uuid and by alias, along with the set of key
 * store types those records use. A subclass fills it lazily: the first lookup runs the subclass's
 * initialize hook under the instance lock, and that hook adds records through addKeyStore or
 * addKeyStores. reset empties everything and rearms the lazy load. getInstance picks the server or
 * client subclass at run time, and reaches the server one by class name.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.client.ssl.config.ClientKeyStoreConfig;
import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.security.PasswordManager;

import java.lang.reflect.InvocationTargetException;
import java.security.KeyStoreException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractKeyStoreConfig
{
    private static final Logger log = Logger.getLogger(AbstractKeyStoreConfig.class.getName());

    private static final String SERVER_KEY_STORE_CONFIG = "com.brinonix.services.server.ssl.config.ServerKeyStoreConfig";

    /**
     * Both maps hold the same record objects. A later record with an existing uuid or alias
     * replaces the earlier one in that map.
     */
    private Map<String, KeyStoreDBO> keyStoresByUuid = new HashMap<String, KeyStoreDBO>();

    private Map<String, KeyStoreDBO> keyStoresByAlias = new HashMap<String, KeyStoreDBO>();

    private Set<String> keyStoreTypes = new HashSet<String>();

    private boolean initialized = false;

    protected AbstractKeyStoreConfig()
    {
    }

    /**
     * Initializes the key store data lazily, on first use.
     */
    private void init()
    {
        if (initialized)
        {
            return;
        }

        try
        {
            initialize();
        }
        finally
        {
            // This is set in finally, so an initialize that throws is not retried until reset.
            // Lookups then see only what was added before the failure.
            initialized = true;
        }
    }

    /**
     * Template method for subclasses to load their key store data.
     */
    protected abstract void initialize();

    public static AbstractKeyStoreConfig getInstance() throws KeyStoreException
    {
        return PasswordManager.isServer() ? getServerKeyStoreConfig() : ClientKeyStoreConfig
                .getInstance();
    }

    private static AbstractKeyStoreConfig getServerKeyStoreConfig() throws KeyStoreException
    {
        try
        {
            // Calls the server class's static no-argument getInstance reflectively. A missing
            // class or method falls to the generic catch and becomes a KeyStoreException.
            return (AbstractKeyStoreConfig) Class.forName(SERVER_KEY_STORE_CONFIG)
                    .getMethod("getInstance").invoke(null);
        }
        catch (InvocationTargetException ite)
        {
            // A KeyStoreException thrown inside the server getInstance reaches the caller
            // unchanged, and any other cause is wrapped.
            Throwable e = ite.getCause();

            if (e == null)
            {
                throw new KeyStoreException(ite);
            }

            if (e instanceof KeyStoreException)
            {
                throw (KeyStoreException) e;
            }

            throw new KeyStoreException(e);
        }
        catch (Exception ex)
        {
            throw new KeyStoreException(ex);
        }
    }

    public synchronized void reset()
    {
        // New collections replace the old ones instead of clearing them, so a view returned
        // earlier by getKeyStoreMap keeps the old contents.
        keyStoresByUuid = new HashMap<String, KeyStoreDBO>();
        keyStoresByAlias = new HashMap<String, KeyStoreDBO>();
        keyStoreTypes = new HashSet<String>();

        initialized = false;
    }

    protected synchronized void addKeyStore(KeyStoreDBO dbo)
    {
        add(dbo);
        cleanTypes();
    }

    protected synchronized void addKeyStores(List<KeyStoreDBO> dbos)
    {
        for (KeyStoreDBO dbo : dbos)
        {
            add(dbo);
        }
        cleanTypes();
    }

    private void add(KeyStoreDBO dbo)
    {
        if (dbo != null)
        {
            keyStoresByUuid.put(dbo.getUuid(), dbo);
            keyStoresByAlias.put(dbo.getAlias(), dbo);
            keyStoreTypes.add(dbo.getType());
        }
    }

    private void cleanTypes()
    {
        // Runs after every add, so these two names never appear among the reported types and PEM
        // always does, even when no key store is loaded.
        keyStoreTypes.remove("PKCS12S2");
        keyStoreTypes.remove("PKCS12JARSIGNER");
        keyStoreTypes.add("PEM");

        if (log.isLoggable(Level.FINE))
        {
            log.log(Level.FINE, "Keystore types: " + keyStoreTypes);
        }
    }

    public final synchronized KeyStoreDBO getKeyStoreByUuid(String uuid)
    {
        init();

        return keyStoresByUuid.get(uuid);
    }

    public final synchronized KeyStoreDBO getKeyStoreByAlias(String alias)
    {
        init();

        return keyStoresByAlias.get(alias);
    }

    public synchronized Map<String, KeyStoreDBO> getKeyStoreMap()
    {
        init();

        // Returns a read-only view backed by the live alias map, not a copy.
        return Collections.unmodifiableMap(keyStoresByAlias);
    }

    public synchronized List<String> getSupportedKeyStoreTypes()
    {
        init();

        // Returns a fixed-size copy whose order follows the hash set.
        return Arrays.asList(keyStoreTypes.toArray(new String[keyStoreTypes.size()]));
    }

}
