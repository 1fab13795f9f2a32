/*
 * Turns stored key store records into loaded KeyStore objects, choosing the loading path from each
 * record's type. load dispatches, ignoring case, to a stream loader for JKS, JCEKS and PKCS12, a
 * CMS loader, a PKCS11 loader backed by a shared cache, and a SAF key ring loader. The loaders
 * report problems as KeyStoreException. The public load methods log those as warnings and return
 * null instead. Stored passwords go through PasswordManager decryption, and the raw value is used
 * when decryption fails.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.security.PasswordDecryptException;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.core.CMSKeyStoreUtility;
import com.brinonix.services.common.ssl.core.PKCS11KeyStore;
import com.brinonix.services.common.ssl.core.PKCS11KeyStoreCache;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyStoreUtils
{
    private static final Logger log = Logger.getLogger(KeyStoreUtils.class.getName());

    /**
     * One cache instance is shared by every PKCS11 load in the process.
     */
    private static final PKCS11KeyStoreCache pkcsStoreCache = new PKCS11KeyStoreCache();

    private KeyStoreUtils()
    {
    }

    private static KeyStore loadNormal(KeyStoreDBO dbo) throws KeyStoreException
    {
        try
        {
            KeyStore ks = JSSEProviderFactory.getInstance().getKeyStoreInstance(dbo.getType(), null);

            InputStream is = FileUtils.openInputStream(dbo.getLocation());

            // A null stream from FileUtils is treated as no existing file, and a new empty store
            // is returned.
            if (is == null)
            {
                log.fine("Creating new empty KeyStore");
                ks.load(null, getPasswordChars(dbo));
                return ks;
            }

            // The stream is closed even when loading fails.
            try
            {
                ks.load(is, getPasswordChars(dbo));
            }
            finally
            {
                is.close();
            }

            dumpAliasList(ks);
            return ks;
        }
        catch (KeyStoreException ke)
        {
            // Key store errors pass through unchanged. Any other failure, such as a bad password
            // or an unreadable file, is wrapped, so callers handle only KeyStoreException.
            throw ke;
        }
        catch (Exception ex)
        {
            throw new KeyStoreException(ex);
        }
    }

    private static String getPassword(KeyStoreDBO dbo)
    {
        String pass = dbo.getPassword();

        if (pass == null)
        {
            return null;
        }

        try
        {
            // A value that cannot be decrypted is returned unchanged and used as a plain password.
            return PasswordManager.getInstance().decrypt(pass);
        }
        catch (PasswordDecryptException pde)
        {
            return pass;
        }
    }

    private static char[] getPasswordChars(KeyStoreDBO dbo)
    {
        String pass = getPassword(dbo);
        // A null password stays null, and KeyStore.load accepts null.
        return pass != null ? pass.toCharArray() : null;
    }

    private static void dumpAliasList(KeyStore ks) throws KeyStoreException
    {
        if (!log.isLoggable(Level.FINE))
        {
            return;
        }

        Enumeration<String> e = ks.aliases();

        while (e.hasMoreElements())
        {
            String alias = e.nextElement();
            log.log(Level.FINE, "Alias [" + alias + "] -> " + ks.getCertificate(alias));
        }
    }

    private static KeyStore loadCMS(KeyStoreDBO dbo) throws KeyStoreException
    {
        File kFile = new File(dbo.getLocation());

        // When the file does not exist yet, the CMS store is created with the decrypted password.
        if (!kFile.exists()) // need to create
        {
            return CMSKeyStoreUtility.loadCMSKeyStore(null, null, getPassword(dbo),
                    JSSEProviderFactory.getInstance().getContextProvider());
        }

        // The empty check looks at the stored value before decryption. Any non-empty stored
        // password is used, and no stash file is read.
        if (!TextUtils.isEmpty(dbo.getPassword()))
        {
            return CMSKeyStoreUtility.loadCMSKeyStore(kFile, null, getPassword(dbo),
                    JSSEProviderFactory.getInstance().getContextProvider());
        }

        // Without a password, the store is opened with a stash file that has the same base name;
        // for example, "/keys/server.kdb" gives "/keys/server.sth".
        String location = dbo.getLocation();
        int pos = location.lastIndexOf(".");
        File stashFile = new File(location.substring(0, pos) + ".sth");

        if (log.isLoggable(Level.FINE))
        {
            log.log(Level.FINE, "File path for stash file: " + stashFile.getPath());
        }

        return CMSKeyStoreUtility.loadCMSKeyStore(kFile, stashFile, null, JSSEProviderFactory
                .getInstance().getContextProvider());
    }

    /**
     * Loads a PKCS11 keystore through the shared PKCS11 keystore cache.
     */
    private static KeyStore loadPKCS11(KeyStoreDBO dbo) throws KeyStoreException
    {
        PKCS11KeyStore pKS = pkcsStoreCache.insert(dbo.getType(), dbo.getLocation(),
                dbo.getPassword(), true, JSSEProviderFactory.getInstance().getContextProvider(),
                false);

        // A null from the cache gives a null store, which load returns and load(List) skips.
        return pKS != null ? pKS.getKeyStore() : null;
    }

    public static List<KeyStore> load(List<KeyStoreDBO> dbos)
    {
        // A null list returns null, while an empty list returns an empty list.
        if (dbos == null)
        {
            return null;
        }

        List<KeyStore> list = new ArrayList<KeyStore>(dbos.size());

        for (KeyStoreDBO dbo : dbos)
        {
            KeyStore ks = load(dbo);

            // Records that fail to load are dropped, so the result can be shorter than the input
            // and positions need not match.
            if (ks != null)
            {
                list.add(ks);
            }
        }

        return list;
    }

    public static KeyStore load(KeyStoreDBO dbo)
    {
        dumpCurrentPath();

        String type = dbo.getType();

        try
        {
            if (type.equalsIgnoreCase("JKS")
                    || type.equalsIgnoreCase("JCEKS")
                    || type.equalsIgnoreCase("PKCS12"))
            {
                return loadNormal(dbo);
            }

            if (type.equalsIgnoreCase("CMSKS"))
            {
                return loadCMS(dbo);
            }

            if (type.equalsIgnoreCase("PKCS11"))
            {
                return loadPKCS11(dbo);
            }

            if (type.equalsIgnoreCase("SAFKEYRING"))
            {
                return loadSafKeyRing(dbo);
            }

            // An unknown type only logs a warning, and the method falls through to return null.
            if (log.isLoggable(Level.WARNING))
            {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreTypeUnknown",
                        type);
                log.log(Level.WARNING, message.translate());
            }
        }
        catch (KeyStoreException ke)
        {
            // A load failure is logged with the record's location and swallowed, and null is
            // returned.
            if (log.isLoggable(Level.WARNING))
            {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLKeystoreLoadError", dbo
                        .getLocation());
                log.log(Level.WARNING, message.translate(), ke);
            }
        }

        return null;
    }

    private static void dumpCurrentPath()
    {
        if (log.isLoggable(Level.FINE))
        {
            File currentPath = new File(".");

            try
            {
                String path = currentPath.getCanonicalPath();
                log.log(Level.FINE, "Current path: " + path);
            }
            catch (IOException ioe)
            {
                log.warning("Unable to determine current path: " + ioe);
            }
        }
    }

    private static KeyStore loadSafKeyRing(KeyStoreDBO dbo) throws KeyStoreException
    {
        try
        {
            // Follows the same steps as loadNormal, passing the record's own type to the provider
            // factory.
            KeyStore ks = JSSEProviderFactory.getInstance().getKeyStoreInstance(dbo.getType(), null);

            InputStream is = FileUtils.openInputStream(dbo.getLocation());

            if (is == null)
            {
                log.fine("Creating new keyStore");
                ks.load(null, getPasswordChars(dbo));
                return ks;
            }

            try
            {
                ks.load(is, getPasswordChars(dbo));
            }
            finally
            {
                is.close();
            }

            dumpAliasList(ks);
            return ks;
        }
        catch (KeyStoreException ke)
        {
            throw ke;
        }
        catch (Exception ex)
        {
            throw new KeyStoreException(ex);
        }
    }
}
