/*
 * Wraps the first X509KeyManager from a KeyManagerFactory so that TLS handshakes use a fixed
 * client or server certificate alias when one is set. The aliases start from the SSLConfig and can
 * be replaced by the setters, which check them against the key store. The choose methods return
 * the fixed alias in lower case, or let the wrapped manager pick when the alias is null or empty.
 * Key, chain and alias-list lookups go straight to the wrapped manager.
 */
package com.brinonix.services.common.ssl.core;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.ssl.config.SSLConfig;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * BrinoNix implementation of X509ExtendedKeyManager
 */
public final class BFX509KeyManager extends X509ExtendedKeyManager {

    private final static Logger log = Logger.getLogger(BFX509KeyManager.class.getName());
    private SSLConfig config = null;
    /**
     * Read only by the alias setters; choosing an alias during a handshake asks the wrapped
     * manager instead.
     */
    private KeyStore ks = null;
    private KeyManager[] kmList = null;
    private X509KeyManager km = null;
    /**
     * Null or empty means no fixed alias, so the wrapped manager picks one; serverAlias follows
     * the same rule.
     */
    private String clientAlias = null;
    private String serverAlias = null;

    /**
     * Constructor that takes in an instance of KeyManagerFactory, SSLConfig and KeyStore
     */
    public BFX509KeyManager(KeyManagerFactory kmf, SSLConfig sslConfig, KeyStore keystore)
                    throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        this.config = sslConfig;
        this.clientAlias = config.getClientCertAlias();
        this.serverAlias = config.getServerCertAlias();
        this.ks = keystore;
        // The factory must already be initialized, since getKeyManagers throws
        // IllegalStateException otherwise. Only element 0 is kept, and it is cast to
        // X509KeyManager, so the factory's first manager must be of that type.
        this.kmList = kmf.getKeyManagers();
        if (kmList != null) {
            this.km = (X509KeyManager) kmList[0];
        }
    }

    public void setClientAlias(String alias) throws Exception {
        // Checks the alias against the key store given to the constructor, not against the wrapped
        // manager's alias lists. An unknown alias leaves the current one unchanged and raises
        // IllegalArgumentException carrying the translated SSLCertAliasNotFound message.
        if (!ks.containsAlias(alias)) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLCertAliasNotFound", alias, config
                            .getKeyStoreId());
            throw new IllegalArgumentException(message.translate());
        }
        clientAlias = alias;
    }

    public void setServerAlias(String alias) throws Exception {
        if (!ks.containsAlias(alias)) {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLCertAliasNotFound", alias, config
                            .getKeyStoreId());
            throw new IllegalArgumentException(message.translate());
        }
        serverAlias = alias;
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // Tries each key type in order and returns the first non-null pick. With a fixed client
        // alias the first type already yields it, so the later types are never tried.
        for (String type : keyType) {
            String alias = this.chooseClientAlias(type, issuers);
            if (alias != null) {
                return alias;
            }
        }
        return null;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return this.chooseServerAlias(keyType, issuers);
    }

    public String chooseClientAlias(String keyType, Principal[] issuers) {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "chooseClientAlias", new Object[] { keyType, issuers });
        }

        // A fixed alias is returned even if the wrapped manager does not offer it for this key
        // type and these issuers. The mismatch only logs a warning, and only when the manager
        // returned a non-null list. For example, a configured "Client1" matches a listed "client1"
        // without regard to case, and "client1" is returned.
        if ((clientAlias != null) && (!clientAlias.equals(""))) {
            String[] list = km.getClientAliases(keyType, issuers);
            String aliases = "";
            if (list != null) {
                boolean found = false;
                for (int i = 0; i < list.length; i++) {
                    aliases += list[i] + " ";
                    if (clientAlias.equalsIgnoreCase(list[i])) {
                        found = true;
                    }
                }

                if (!found) {
                    MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLCertAliasNotFound",
                                    clientAlias, config.getKeyStoreId());
                    if (log.isLoggable(Level.WARNING)) {
                        log.log(Level.WARNING, message.translate());
                    }
                }
            }
            // Both branches lower-case their result, so callers get either a lower-case alias or
            // null.
            return clientAlias.toLowerCase();

        } else {
            String[] keyArray = { keyType };
            // The single key type is put into an array because the wrapped manager's socket form
            // takes several types.
            String alias = km.chooseClientAlias(keyArray, issuers, null);
            return alias == null ? null : alias.toLowerCase();
        }
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return this.chooseServerAlias(keyType, issuers);
    }

    @Override
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        // Reuses the multi-type socket method with no socket, so the first type that yields an
        // alias wins here too.
        return this.chooseClientAlias(keyType, issuers, (Socket) null);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers) {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "chooseServerAlias", new Object[] { keyType, issuers });
        }

        // Same rule as the client path: the fixed server alias wins, and an alias missing from the
        // wrapped manager's server list is only logged.
        if ((serverAlias != null) && (!serverAlias.equals(""))) {
            String[] list = km.getServerAliases(keyType, issuers);
            String aliases = "";
            if (list != null) {
                boolean found = false;
                for (int i = 0; i < list.length; i++) {
                    aliases += list[i] + " ";
                    if (serverAlias.equalsIgnoreCase(list[i])) {
                        found = true;
                    }
                }

                if (!found) {
                    MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLCertAliasNotFound",
                                    serverAlias, config.getKeyStoreId());
                    if (log.isLoggable(Level.WARNING)) {
                        log.log(Level.WARNING, message.translate());
                    }
                }
            }
            return serverAlias.toLowerCase();

        } else {
            String alias = km.chooseServerAlias(keyType, issuers, null);
            return alias == null ? null : alias.toLowerCase();
        }
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return km.getClientAliases(keyType, issuers);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return km.getServerAliases(keyType, issuers);
    }

    /**
     * Key and chain lookups use the alias exactly as given; aliases returned by the choose methods
     * are already lower-cased.
     */
    public PrivateKey getPrivateKey(String alias) {
        return km.getPrivateKey(alias);
    }

    public X509Certificate[] getCertificateChain(String alias) {
        return km.getCertificateChain(alias);
    }

    public X509KeyManager getX509KeyManager() {
        return km;
    }

}
