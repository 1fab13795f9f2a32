package com.brinonix.services.common.ssl.config;

import com.brinonix.services.client.ssl.config.ClientSSLConfigManager;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.provider.AbstractJSSEProvider;
import com.brinonix.services.server.ssl.config.ServerSSLConfigManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * Holds the SSL configurations, indexed by uuid and by alias, plus three fixed configs:
 * services-layer inbound, services-layer outbound and LDAP outbound.
 */
public class SSLConfigManager {
	private static final Logger log = Logger
			.getLogger(SSLConfigManager.class.getName());
	/**
	 * getInstance is looked up on this class by name at runtime, so renaming or moving the server
	 * manager makes every server-side getInstance call fail with SSLException.
	 */
	private final static String SERVER_SSL_CONFIG_MANAGER = "com.brinonix.services.server.ssl.config.ServerSSLConfigManager";

	final private SSLConfig servicesLayerJSSEInbound;
	final private SSLConfig servicesLayerJSSEOutbound;
	final private SSLConfig ldapJSSEOutbound;
	final private boolean serverSSLEnabled;

	/**
	 * Process-wide instance, created lazily by getInstance and reset to null by clearCachedObjects
	 * so the next call rebuilds it.
	 */
	private static SSLConfigManager me = null;

	private final Map<String, SSLConfig> sslConfigsByUuid = new HashMap<String, SSLConfig>();
	private final Map<String, SSLConfig> sslConfigsByAlias = new HashMap<String, SSLConfig>();

	/**
	 * Leaves the three fixed configs null and reports server SSL as disabled.
	 */
	protected SSLConfigManager() {
		this(null, null, null, false);
	}

	protected SSLConfigManager(SSLConfig in, SSLConfig out, SSLConfig ldap,
			boolean enabled) {
		servicesLayerJSSEInbound = in;
		servicesLayerJSSEOutbound = out;
		ldapJSSEOutbound = ldap;
		serverSSLEnabled = enabled;
	}

	/**
	 * Returns the shared manager, creating the server or client variant on
	 * first use.
	 *
	 * @throws SSLException
	 */
	public static synchronized SSLConfigManager getInstance() throws SSLException {
		// The server or client variant is chosen only on the first call; later calls return that
		// same object until clearCachedObjects runs.
		if (me == null) {
			if (PasswordManager.isServer()) {
				me = getServerSSLConfigManager();
			} else {
				me = ClientSSLConfigManager.getInstance();
			}
		}
		return me;
	}

	private static SSLConfigManager getServerSSLConfigManager()
			throws SSLException {
		try {
			// A null receiver works because the looked-up getInstance is static; any failure to
			// find or call it becomes an SSLException.
			return (SSLConfigManager) Class.forName(
					SERVER_SSL_CONFIG_MANAGER).getMethod("getInstance")
					.invoke(null);
		} catch (InvocationTargetException ite) {
			// Unwraps the reflection wrapper so an SSLException thrown by the server's getInstance
			// reaches the caller unchanged; other causes are wrapped.
			Throwable e = ite.getCause();
			if (e == null)
				throw new SSLException(ite);
			else if (e instanceof SSLException)
				throw (SSLException) e;
			else
				throw new SSLException(e);
		} catch (Exception ex) {
			throw new SSLException(ex);
		}
	}

	/**
	 * Null or empty input leaves both maps as they are. The maps are never cleared, so a repeated
	 * uuid or alias replaces the earlier entry.
	 */
	protected synchronized void initSSLConfigs(Collection<SSLConfig> configs) {
		if (configs == null || configs.isEmpty())
			return;
		for (SSLConfig config : configs) {
			sslConfigsByUuid.put(config.getUuid(), config);
			sslConfigsByAlias.put(config.getAlias(), config);
		}
	}

	/**
	 * This method is used to cause the SSL Configuration Manager and other
	 * related SSL thread objects to release references to objects.
	 */
	public static synchronized void clearCachedObjects() {
		// The role-specific caches are cleared before the shared SSL context cache, and the
		// instance is dropped last.
		if (PasswordManager.isServer()) {
			ServerSSLConfigManager.clearCachedObjects();
		} else {
			ClientSSLConfigManager.clearCachedObjects();
		}
		AbstractJSSEProvider.clearSSLContextCache();
		me = null;
	}

	public SSLConfig getSSLConfigByUuid(String uuid) {
		return sslConfigsByUuid.get(uuid);
	}

	public SSLConfig getSSLConfigByAlias(String alias) {
		return sslConfigsByAlias.get(alias);
	}

	/**
	 * Returns the live alias map, not a copy. Changes made through it affect alias lookups but not
	 * uuid lookups.
	 */
	public Map<String, SSLConfig> getSSLConfigMap() {
		return sslConfigsByAlias;
	}

	public boolean isServerSSLEnabled() {
		return serverSSLEnabled;
	}

	public SSLConfig getServicesLayerInboundSSLConfig() {
		return servicesLayerJSSEInbound;
	}

	public SSLConfig getServicesLayerOutboundSSLConfig() {
		return servicesLayerJSSEOutbound;
	}

	public SSLConfig getLDAPOutboundSSLConfig() {
		return ldapJSSEOutbound;
	}

	/**
	 * This method is responsible for culling the list of ssl ciphers supported
	 * by the JSSE provider down to the set matching the requested security
	 * level. The level is one of high, medium, low, and all --- these values
	 * are defined by SSLDBO.CipherGroup.
	 *
	 * Low -- only anonymous and NULL ciphers (Kerberos ciphers excluded).
	 *
	 * Med -- 40-bit and DES ciphers, without anonymous, NULL and Kerberos
	 * ciphers.
	 *
	 * High -- 128-bit and 3DES ciphers, without anonymous, NULL and Kerberos
	 * ciphers.
	 *
	 * All -- all supported ciphers except anonymous, NULL and Kerberos ones.
	 *
	 * @param supportedCiphers
	 *            -- String array of all supported ciphers from the JSSE
	 *            provider.
	 * @param securityLevel
	 *            -- the cipher group; null is treated as medium.
	 * @return -- Returns a String array of supported ciphers after being passed
	 *         through the securityLevel filter.
	 */
	public static String[] adjustSupportedCiphersToSecurityLevel(
			String[] supportedCiphers, SSLDBO.CipherGroup securityLevel) {
		// Null comes back as null and an empty array as the same empty array, not as a new result.
		if (supportedCiphers == null || supportedCiphers.length <= 0)
			return supportedCiphers;

		List<String> newCipherList = new ArrayList<String>();

		// A missing level falls back to MEDIUM.
		if (securityLevel == null)
			securityLevel = SSLDBO.CipherGroup.MEDIUM;

		// Matching is by substring of the suite name. For example,
		// TLS_DH_anon_WITH_AES_128_CBC_SHA is LOW because it contains _anon_, even though it also
		// contains 128_.
		if (securityLevel.equals(SSLDBO.CipherGroup.LOW)) {
			for (String supportedCipher : supportedCiphers) {
				if (supportedCipher.indexOf("_anon_") != -1
						|| supportedCipher.indexOf("_NULL_") != -1) {
					if (supportedCipher.indexOf("_KRB5_") == -1) {
						newCipherList.add(supportedCipher);
					}
				}
			}
			String[] lowCiphers = newCipherList.toArray(new String[0]);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE,
						"LOW: adjustSupportedCiphersToSecurityLevel -> "
								+ convertCipherListToString(lowCiphers));
			return lowCiphers;
		} else if (securityLevel.equals(SSLDBO.CipherGroup.MEDIUM)) {
			for (String supportedCipher : supportedCiphers) {
				// SSL_RSA_EXPORT_WITH_RC4_40_MD5 matches 40_. _DES_ does not match inside _3DES_,
				// because the character before D there is 3, so 3DES suites are not MEDIUM.
				if ((supportedCipher.indexOf("40_") != -1 || supportedCipher
						.indexOf("_DES_") != -1)) {
					if (supportedCipher.indexOf("_anon_") == -1
							&& supportedCipher.indexOf("_NULL_") == -1
							&& supportedCipher.indexOf("_KRB5_") == -1) {
						newCipherList.add(supportedCipher);
					}
				}
			}
			String[] mediumCiphers = newCipherList.toArray(new String[0]);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE,
						"MEDIUM: adjustSupportedCiphersToSecurityLevel -> "
								+ convertCipherListToString(mediumCiphers));
			return mediumCiphers;
		} else if (securityLevel.equals(SSLDBO.CipherGroup.HIGH)) {
			for (String supportedCipher : supportedCiphers) {
				// TLS_RSA_WITH_AES_128_CBC_SHA matches 128_. A suite such as
				// TLS_RSA_WITH_AES_256_CBC_SHA matches neither test, so it is returned only for
				// ALL.
				if ((supportedCipher.indexOf("128_") != -1 || supportedCipher
						.indexOf("_3DES_") != -1)) {
					if (supportedCipher.indexOf("_anon_") == -1
							&& supportedCipher.indexOf("_NULL_") == -1
							&& supportedCipher.indexOf("_KRB5_") == -1) {
						newCipherList.add(supportedCipher);
					}
				}
			}
			String[] highCiphers = newCipherList.toArray(new String[0]);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE,
						"HIGH: adjustSupportedCiphersToSecurityLevel -> "
								+ convertCipherListToString(highCiphers));
			return highCiphers;
		} else {
			for (String supportedCipher : supportedCiphers) {
				if (supportedCipher.indexOf("_anon_") == -1
						&& supportedCipher.indexOf("_NULL_") == -1
						&& supportedCipher.indexOf("_KRB5_") == -1) {
					newCipherList.add(supportedCipher);
				}
			}
			String[] allCiphers = newCipherList.toArray(new String[0]);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE,
						"ALL: adjustSupportedCiphersToSecurityLevel -> "
								+ convertCipherListToString(allCiphers));
			return allCiphers;
		}
	}

	/**
	 * Returns null, not "", for null or empty input. Each name is followed by one space, so
	 * {"A","B"} gives "A B ".
	 */
	public static String convertCipherListToString(String[] cipherList) {
		StringBuffer sb;
		if (cipherList == null || cipherList.length == 0)
			return null;
		sb = new StringBuffer();
		for (String element : cipherList) {
			sb.append(element);
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Splits on whitespace, so the output of convertCipherListToString reads back without its
	 * trailing space. A blank string gives an empty array.
	 */
	public static String[] convertCipherStringToList(String cipherList) {
		if (cipherList == null)
			return null;
		List<String> cipherArrayList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(cipherList);
		while (st.hasMoreTokens()) {
			cipherArrayList.add(st.nextToken());
		}
		return cipherArrayList.toArray(new String[cipherArrayList.size()]);
	}
}
