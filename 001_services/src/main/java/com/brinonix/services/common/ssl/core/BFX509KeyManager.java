/*
 * Wraps the first key manager produced by a KeyManagerFactory and steers alias selection toward
 * the client and server certificate aliases named in an SSLConfig. When no alias is configured,
 * selection falls through to the wrapped manager. When one is configured, it is returned even if
 * the wrapped manager does not list it, with only a logged warning. Socket and SSLEngine variants
 * funnel into the two-argument choose methods, and key and certificate lookups go straight to the
 * wrapped manager.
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Key manager that takes a specific keystore, and aliases to be selected from
 * the keystore as the certificates for authentication.
 * 
 */
public final class BFX509KeyManager extends X509ExtendedKeyManager {
	private static final Logger log = Logger
			.getLogger(BFX509KeyManager.class.getName());

	/**
	 * Supplies the initial aliases and the keystore id quoted in warnings, so it must be non-null
	 * when the constructor runs.
	 */
	private SSLConfig config = null;
	private KeyStore ks = null;
	private KeyManager[] kmList = null;
	private X509KeyManager km = null;
	/**
	 * A null or empty value in either alias field means no pinned alias, and the matching choose
	 * method then defers to the wrapped manager.
	 */
	private String clientAlias = null;
	private String serverAlias = null;

	/**
	 * The factory must already be initialized, because getKeyManagers throws IllegalStateException
	 * otherwise.
	 */
	public BFX509KeyManager(KeyManagerFactory kmf,
			SSLConfig sslConfig, KeyStore keystore)
			throws UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException {
		config = sslConfig;
		clientAlias = config.getClientCertAlias();
		serverAlias = config.getServerCertAlias();
		ks = keystore;

		// Get the key managers from the factory; the first one is the default
		kmList = kmf.getKeyManagers();

		// Debug info for keystore.
		if (log.isLoggable(Level.FINE) && ks != null) {
			Enumeration<String> aliasList = ks.aliases();
			String alias = null;
			while (aliasList.hasMoreElements()) {
				alias = aliasList.nextElement();
				log.fine("Cert in keystore: " + ks.getCertificate(alias));
			}
		}

		if (kmList != null) {
			// Only the first key manager is used; the cast throws ClassCastException if it is not
			// an X509KeyManager, and an empty array fails on the index.
			km = (X509KeyManager) kmList[0];
			if (log.isLoggable(Level.FINE) && km != null) {
				log.fine("Key manager: " + km.toString());
			}
		}
	}

	/**
	 * An alias absent from the keystore is rejected with an IllegalArgumentException carrying a
	 * translated message, and the previous alias stays in place; containsAlias itself throws
	 * KeyStoreException if the keystore was not loaded.
	 */
	public void setClientAlias(String alias) throws KeyStoreException {
		if (!ks.containsAlias(alias)) {
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING,
					"SSLCertAliasNotFound", alias, config
							.getKeyStoreId());
			throw new java.lang.IllegalArgumentException(message.translate());
		}
		clientAlias = alias;
	}

	public void setServerAlias(String alias) throws KeyStoreException {
		if (!ks.containsAlias(alias)) {
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING,
					"SSLCertAliasNotFound", alias, config
							.getKeyStoreId());
			throw new java.lang.IllegalArgumentException(message.translate());
		}
		serverAlias = alias;
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		// Key types are tried in the order given and the first non-null alias wins; with a pinned
		// client alias the first type already returns it. The socket is not consulted.
		for (String type : keyType) {
			String alias = chooseClientAlias(type, issuers);
			if (alias != null)
				return alias;
		}
		return null;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		return chooseServerAlias(keyType, issuers);
	}

	public String chooseClientAlias(String keyType, Principal[] issuers) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("chooseClientAlias: keyType=" + keyType + " issuers=" + Arrays.toString(issuers));
		}
		// An empty alias counts as unset, so selection goes to the wrapped manager with a null
		// socket.
		if (clientAlias == null || clientAlias.equals("")) {
			String[] keyArray = { keyType };
			String alias = km.chooseClientAlias(keyArray, issuers, null);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE, "Alias returned from default key manager: " + alias);
			// Aliases are returned lower-cased in both branches, so a pinned "MyCert" comes back
			// as "mycert".
			return (alias != null) ? alias.toLowerCase() : null;
		} else {
			// We had a specific alias -- did it exist?
			String[] list = km.getClientAliases(keyType, issuers);
			// A null list skips the check entirely, while a list lacking the alias (compared
			// case-insensitively) only logs a warning and the pinned alias is still returned.
			if (list != null) {
				boolean found = false;
				for (String element : list) {
					if (clientAlias.equalsIgnoreCase(element))
						found = true;
				}
				if (!found) {
					if (log.isLoggable(Level.WARNING)) {
						MessageDBO message = new MessageDBO(
								MessageDBO.Severity.WARNING,
								"SSLCertAliasNotFound", clientAlias,
								config.getKeyStoreId());
						log.log(Level.WARNING, message.translate());
					}
				}
			}
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE, "Alias returned from selection: " + clientAlias);
			return (clientAlias != null) ? clientAlias.toLowerCase() : null;
		}
	}
	
	/**
	 * The engine is ignored, so engine-based handshakes get the same alias as socket-based ones.
	 */
	@Override
	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
		return chooseServerAlias(keyType, issuers);
	}

	@Override
	public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
		return chooseClientAlias(keyType, issuers, (Socket) null);
	}


	public String chooseServerAlias(String keyType, Principal[] issuers) {

		if (log.isLoggable(Level.FINE)) {
			log.fine("chooseServerAlias: keyType=" + keyType + " issuers=" + Arrays.toString(issuers));
			log.fine("Key type: " + keyType);
			if (issuers != null && log.isLoggable(Level.FINER)) {
				for (int i = 0; i < issuers.length; i++) {
					log.finer("Issuer[" + i + "]: " + issuers[i]);
				}
			}
		}

		// Same rule as the client side: an unset alias defers to the wrapped manager, and a pinned
		// one is returned lower-cased whether or not getServerAliases lists it.
		if (serverAlias == null || serverAlias.equals("")) {
			String alias = km.chooseServerAlias(keyType, issuers, null);
			if (log.isLoggable(Level.FINE))
				log
						.fine("Alias returned from default key manager: "
								+ alias);
			return (alias != null) ? alias.toLowerCase() : null;
		} else {
			// We had a specific alias -- did it exist?
			String[] list = km.getServerAliases(keyType, issuers);
			if (list != null) {
				boolean found = false;
				for (String element : list) {
					if (serverAlias.equalsIgnoreCase(element))
						found = true;
				}
				if (!found) {
					if (log.isLoggable(Level.WARNING)) {
						MessageDBO message = new MessageDBO(
								MessageDBO.Severity.WARNING,
								"SSLCertAliasNotFound", serverAlias,
								config.getKeyStoreId());
						log.log(Level.WARNING, message.translate());
					}
				}
			}
			if (log.isLoggable(Level.FINE))
				log.fine("Alias returned from selection: " + serverAlias);
			return (serverAlias != null) ? serverAlias.toLowerCase() : null;
		}
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return km.getClientAliases(keyType, issuers);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return km.getServerAliases(keyType, issuers);
	}

	/**
	 * Keys and chains are looked up by whatever alias the choose methods returned, so that
	 * lower-cased alias must be one the wrapped manager can resolve.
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
