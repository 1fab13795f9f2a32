package com.brinonix.services.common.ssl.core;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One PKCS11 token library, opened through the JDK's SunPKCS11 provider. The same token serves as
 * key store, trust store or both; PKCS11KeyStoreCache keeps one per library.
 */
public final class PKCS11KeyStore {

	private static final Logger log = Logger.getLogger(PKCS11KeyStore.class.getName());

	private static final String SUN_PKCS11_PROVIDER_NAME = "SunPKCS11";

	private final String tokenLib;

	/**
	 * Set by addAsKeyStore and addAsTrustStore respectively; one instance can hold both.
	 */
	private String libNameKey = null;

	private String libNameTrust = null;

	private Provider provider = null;

	private KeyStore keyStore = null;

	public PKCS11KeyStore(String tokenLib) {
		this.tokenLib = tokenLib;
	}

	public String getLibNameKey() {
		return libNameKey;
	}

	public String getLibNameTrust() {
		return libNameTrust;
	}

	/**
	 * The token's key store, or null while the token is used for acceleration only.
	 */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	public synchronized void addAsKeyStore(String tokenType, String tokenLib, String tokenPwd, String contextProvider, boolean pureAcceleration) throws KeyStoreException {
		open(tokenType, tokenPwd, contextProvider, pureAcceleration);
		libNameKey = tokenLib;
	}

	public synchronized void addAsTrustStore(String tokenType, String tokenLib, String tokenPwd, String contextProvider, boolean pureAcceleration) throws KeyStoreException {
		open(tokenType, tokenPwd, contextProvider, pureAcceleration);
		libNameTrust = tokenLib;
	}

	/**
	 * Configures a SunPKCS11 provider for the library once and installs it, so the token also
	 * serves the JSSE context provider's crypto operations; unless the token is for acceleration
	 * only, its key store is loaded once with the token password.
	 */
	private void open(String tokenType, String tokenPwd, String contextProvider, boolean pureAcceleration) throws KeyStoreException {
		try {
			// Only the first call configures and installs a provider; a later call for the other
			// role reuses it.
			if (provider == null) {
				Provider base = Security.getProvider(SUN_PKCS11_PROVIDER_NAME);
				if (base == null) {
					throw new KeyStoreException("The " + SUN_PKCS11_PROVIDER_NAME + " provider is not available");
				}
				// Provider names take word characters only, e.g. /opt/lib/libtoken.so gives
				// libtoken_so.
				String name = new File(tokenLib).getName().replaceAll("\\W", "_");
				// SunPKCS11 reads the config inline when it starts with --; configure returns a
				// new provider and leaves the base one unconfigured.
				provider = base.configure("--name=" + name + "\nlibrary=" + tokenLib + "\n");
				Security.addProvider(provider);
				if (log.isLoggable(Level.FINE)) {
					log.fine("PKCS11 token [" + tokenLib + "] installed as " + provider.getName() + " for " + contextProvider);
				}
			}
			// An acceleration-only call never loads a key store, and a store already loaded is
			// reused, so a later call's type and password are not used.
			if (pureAcceleration || keyStore != null) {
				return;
			}
			KeyStore ks = KeyStore.getInstance(tokenType, provider);
			// A PKCS11 store loads from the token itself, so the stream is null; a null password
			// stays null.
			ks.load(null, tokenPwd != null ? tokenPwd.toCharArray() : null);
			keyStore = ks;
		}
		catch (KeyStoreException ke) {
			// Rethrown as is so the catch below does not wrap it again.
			throw ke;
		}
		catch (Exception e) {
			throw new KeyStoreException(e);
		}
	}
}
