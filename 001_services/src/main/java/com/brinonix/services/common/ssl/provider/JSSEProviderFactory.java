package com.brinonix.services.common.ssl.provider;

import com.brinonix.services.client.ssl.config.ClientFIPSController;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.util.Memoizer;
import com.brinonix.services.server.ssl.config.ServerFIPSController;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/**
 * JSSEProviderFactory is responsible for creating a {@link JSSEProvider}
 * based on the current FIPS setting.
 */
public class JSSEProviderFactory {
	
    private static final Logger log = Logger.getLogger(JSSEProviderFactory.class.getName());
	
	private static final String IBMCMS_PROVIDER_NAME = "IBMCMSProvider";
	
	private static final String IBMJCEFIPS_PROVIDER_NAME = "IBMJCEFIPS";
	
	private static final String IBMJSSE2_PROVIDER_NAME = "IBMJSSE2";
	
	private static final String SUN_PROVIDER_NAME = "SUN";
	
	private static final String SUNJSSE_PROVIDER_NAME = "SunJSSE";
	
	private static final String DEFAULT_PROVIDER_NAME = "IBMJSSE2";
	
	private static final String IBMCMS_PROVIDER_CLASS =
		"com.ibm.security.cmskeystore.CMSProvider";
	
	private static final String IBMJCEFIPS_PROVIDER_CLASS =
		"com.ibm.crypto.fips.provider.IBMJCEFIPS";
	
	private static final String IBMJSSE2_PROVIDER_CLASS =
		"com.ibm.jsse2.IBMJSSEProvider2";
	
	private static final String SUNJSSE_PROVIDER_CLASS =
		"com.sun.net.ssl.internal.ssl.Provider";

	private static final String SECURITY_PROPERTY_SSL_TRUST_MANAGER_FACTORY =
		"ssl.TrustManagerFactory.algorithm";
	
	private static final String SECURITY_PROPERTY_SSL_KEY_MANAGER_FACTORY =
		"ssl.KeyManagerFactory.algorithm";
	
	private static final String SECURITY_PROPERTY_SSL_SERVER_SOCKET_FACTORY =
		"ssl.ServerSocketFactory.provider";
	
	private static final String SECURITY_PROPERTY_SSL_SOCKET_FACTORY =
		"ssl.SocketFactory.provider";

	private static final String SYSTEM_PROPERTY_IBMJSSE2_FIPS =
		"com.ibm.jsse2.JSSEFIPS";

	private static final List<String> FIPS_JCE_PROVIDERS;

	static {
		// This list is wrapped as unmodifiable and returned directly by fipsJCEProviders.
		List<String> l = new ArrayList<String>();
		l.add(IBMJCEFIPS_PROVIDER_NAME);
		FIPS_JCE_PROVIDERS = Collections.unmodifiableList(l);
	}
	
	private static boolean fipsInitialized = false;
	
	/**
	 * Default context provider name.
	 */
	private static final AtomicReference<String> DEFAULT_CONTEXT_PROVIDER_NAME =
		new AtomicReference<String>();
	
	/**
	 * Cache of created {@link JSSEProvider} instances.
	 */
	private static final Memoizer<String, JSSEProvider> PROVIDERS =
		new Memoizer<String, JSSEProvider>() {
			@Override
			protected JSSEProvider compute(String providerName) throws Exception {
				return getProvider(providerName);
			}
	};

	/**
	 * Gets a JSSEProvider using the default context provider.
	 * @return a JSSEProvider instance
	 */
	public static JSSEProvider getInstance() {
		return getInstance(null);
	}

	/**
	 * Gets a JSSEProvider based on the given name.
	 * @param contextProvider the context provider name
	 * @return a JSSEProvider instance
	 */
	public static JSSEProvider getInstance(String contextProvider) {
		
		if (contextProvider == null) {
			// A null name resolves to the default once per process; after that the stored default
			// is reused.
			contextProvider = getDefaultContextProvider();
		}
		
		// Check for FIPS
		if (isFipsEnabled()) {
			// When FIPS is on, any requested or default provider is overridden with IBMJSSE2, so a
			// caller asking for SunJSSE still gets the IBMJSSE2 cache entry.
			contextProvider = IBMJSSE2_PROVIDER_NAME;
		}
		
		try {
			// Providers are cached by name, so getProvider runs once per distinct name and later
			// calls reuse the first result, including the plain IBMJSSE2 fallback. A failure from
			// compute is logged here and turned into a null return, so callers must check for
			// null.
			return PROVIDERS.get(contextProvider);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Unable to initialize JSSE provider [" + contextProvider + ']', ex);
			return null;
		}
	}
	
	/*
	 * Gets a JSSEProvider based on the given name.
	 */
	static JSSEProvider getProvider(String contextProvider)
		throws Exception {
		
		// The requested provider is registered before the scan below, since Security.getProviders
		// only lists providers already installed. The CMS provider is added as well, whichever
		// name was asked for.
		initializeRequestedProvider(contextProvider);
		
		initializeIBMCMSProvider();
		
		log.fine("Tring to find a suitable provider for [" + contextProvider + ']');
		
		// Cleared when a non-FIPS compliant provider is chosen
		boolean fipsOk = true;
		JSSEProvider ret = null;
		// Only an exact, case-insensitive match on IBMJSSE2 or SunJSSE that can also build an
		// SSLContext is accepted. Any other name, or a match that fails validation, falls through
		// to the IBMJSSE2 default below.
		for (Provider provider : Security.getProviders()) {
			
			if (log.isLoggable(Level.FINER)) {
				log.finer("  Provider: " + provider.getName());
			}
			
			if (provider.getName().equalsIgnoreCase(contextProvider)) {
				
				if (contextProvider.equalsIgnoreCase(IBMJSSE2_PROVIDER_NAME)) {
					if (validateProvider(IBMJSSE2_PROVIDER_NAME)) {
						log.finest("    -> " + IBMJSSE2_PROVIDER_NAME);
						ret = new IBMJSSE2Provider();
						break;
					}
					
				} else if (contextProvider.equalsIgnoreCase(SUNJSSE_PROVIDER_NAME) &&
						validateProvider(SUNJSSE_PROVIDER_NAME)) {
					
					log.finest("    -> SUNJSSE");
					ret = new SunJSSEProvider();
					// SunJSSE is never treated as FIPS compliant, so choosing it marks the result
					// for the warning below.
					fipsOk = false;
					break;
				}
			}
		}
		
		if (ret == null) {
			ret = new IBMJSSE2Provider();
			
		} else if (!fipsOk && log.isLoggable(Level.WARNING) && isFipsEnabled()) {
			MessageDBO message =
				new MessageDBO(MessageDBO.Severity.WARNING,
						"SSLProviderNotFIPSCompliant");
			log.warning(message.translate());
		}
		
		return ret;
	}
	
	/**
	 * Attempts to add the requested provider as a JCE security provider.
	 * @param contextProvider the name of the requested context provider.
	 */
	private static void initializeRequestedProvider(String contextProvider) {
		
		Provider provider = Security.getProvider(contextProvider);
		
		if (provider == null) {
			String providerClassName;
		
			// An unknown name, or SunJSSE while FIPS is enabled, loads the IBMJSSE2 class instead.
			// As a result, the provider added may not carry the requested name.
			if (contextProvider.equalsIgnoreCase(SUNJSSE_PROVIDER_NAME) && !isFipsEnabled()) {
				providerClassName = SUNJSSE_PROVIDER_CLASS;
			} else {
				providerClassName = IBMJSSE2_PROVIDER_CLASS;	
			}
		
			try {
				provider = (Provider)Class.forName(providerClassName).newInstance();
				Security.addProvider(provider);
				
			} catch (Exception e) {
				if (log.isLoggable(Level.WARNING)) {
					MessageDBO message =
						new MessageDBO(MessageDBO.Severity.WARNING,
								"SSLProviderLoadFailed",
								contextProvider);
					log.warning(message.translate());
				}
			}
		}
	}
	
	/**
	 * Validates that we can create a SSLContext using the supplied provider.
	 * @param provider The provider for which to test.
	 * @return true if we were able to create a SSLContext instance.
	 */
	private static boolean validateProvider(String provider) {
		try {
			// With FIPS enabled the check asks for a "TLS" context, otherwise "SSL". A provider
			// that lacks that protocol is rejected.
			String protocol = isFipsEnabled() ? "TLS" : "SSL";
			SSLContext.getInstance(protocol, provider);
			return true;
		} catch(Exception e) {
			log.log(Level.FINE, "Error validating provider: " + provider, e);
		}
		return false;
	}

	/**
	 * Gets the default SSL socket factory from the current JSSE provider.
	 * @return the name of the default SSL socket factory provider
	 */
	public static String getDefaultSSLSocketFactory() {
		return Security.getProperty(SECURITY_PROPERTY_SSL_SOCKET_FACTORY);
	}
	
	/**
	 * Gets the default SSL server socket factory from the current JSSE provider.
	 * @return the name of the default SSL server socket factory provider
	 */
	public static String getDefaultSSLServerSocketFactory() {
		return Security.getProperty(SECURITY_PROPERTY_SSL_SERVER_SOCKET_FACTORY);
	}
	
	/**
	 * Gets the JSSE key manager.
	 * @return the JSSE key manager algorithm
	 */
	public static String getKeyManagerFactoryAlgorithm() {
		return Security.getProperty(SECURITY_PROPERTY_SSL_KEY_MANAGER_FACTORY);
	}
	
	/**
	 * Gets the JSSE trust manager.
	 * @return the JSSE trust manager algorithm
	 */
	public static String getTrustManagerFactoryAlgorithm() {
		return Security.getProperty(SECURITY_PROPERTY_SSL_TRUST_MANAGER_FACTORY);
	}
	
	/**
	 * Returns <code>true</code> if FIPS is enabled.
	 * @return <code>true</code> if FIPS is enabled, otherwise <code>false</code>
	 */
	public static boolean isFipsEnabled() {
		try {
			// The server or client FIPS controller is picked by PasswordManager.isServer(). If the
			// controller throws an SSLException, FIPS counts as disabled.
			return (PasswordManager.isServer())
				? ServerFIPSController.getInstance().isFIPSEnabled()
				: ClientFIPSController.getInstance().isFIPSEnabled();
			
		} catch (SSLException se) {
			return false;
		}
	}

	/**
	 * Attempts to add the IBMCMSProvider as a JCE security provider.
	 */
	private static void initializeIBMCMSProvider() {
		
		Provider provider = Security.getProvider(IBMCMS_PROVIDER_NAME);
		if (provider != null) {
			return;
		}
	
		try {
			provider = (Provider)Class.forName(IBMCMS_PROVIDER_CLASS).newInstance();
			Security.addProvider(provider);
			
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				MessageDBO message =
					new MessageDBO(MessageDBO.Severity.WARNING,
							"SSLProviderLoadFailed",
							IBMCMS_PROVIDER_CLASS);
				log.warning(message.translate());
			}
		}
	}
	
	/**
	 * Initialize FIPS.
	 * @throws SSLException on error initializing FIPS
	 */
	public static synchronized void initializeFips() throws SSLException {
		
		// This is synchronized, and the flag is set only after every step succeeds, so a failed
		// attempt can be retried on a later call.
		if (fipsInitialized) {
			return;
		}
		
		log.fine("Initializing FIPS");
		
		// Define the providers we will look for whilst iterating over the JCE providers
		Provider sun = null;
		Provider ibmjcefips = null;
		
		try {
			// Determine logging level
			boolean fine = log.isLoggable(Level.FINE);
			
			// Get all security JCE providers
			Provider[] providers = Security.getProviders();
			
			log.fine("Searching for " + IBMJCEFIPS_PROVIDER_NAME + " security provider");

			// Get an appropriate provider and note the location
			for (int i = 0; i < providers.length; i++) {
				
				// Get the next provider
				Provider provider = providers[i];
				
				if (fine) {
					log.fine("  Provider[" + i + "]: " + provider.getName());
				}
				
				if (provider.getName().equals(IBMJCEFIPS_PROVIDER_NAME)) {
					log.finer("    -> " + IBMJCEFIPS_PROVIDER_NAME);
					ibmjcefips = provider;
					
				} else if (provider.getName().equals(SUN_PROVIDER_NAME)) {
					log.finer("    -> " + SUN_PROVIDER_NAME);
					sun = provider;
				}
			}
			
			if (ibmjcefips == null) {
				// Instantiate the provider
				ibmjcefips = (Provider)Class.forName(IBMJCEFIPS_PROVIDER_CLASS).newInstance();
				
			} else {
				// The existing IBMJCEFIPS entry is removed first so it can be reinserted at
				// position 1. insertProviderAt leaves an already-installed provider where it is.
				Security.removeProvider(ibmjcefips.getName());
			}
			
			// Place IBMJCEFIPS and SUN (key and certificate
			// sotres) in the first two positions
			Security.insertProviderAt(ibmjcefips, 1);
			if (sun != null) {
				Security.removeProvider(sun.getName());
				Security.insertProviderAt(sun, 1);
			}

			// If logging enabled, print providers
			if (log.isLoggable(Level.FINER)) {
				log.finer("Reordered providers:");
				providers = Security.getProviders();
				for (int i = 0; i < providers.length; i++) {
					log.finer("  Provider["+ i +"]: " + providers[i].getName() +
							", info: " + providers[i].getInfo());
				}
			}
			
			// Ensure the IBMJSSE2 provider uses FIPS
			System.setProperty(SYSTEM_PROPERTY_IBMJSSE2_FIPS, "true");
			
			// When IBMJSSE2 is initialized via FIPS, we need to ensure the same provider
			// is used when initializing SSL/TLS contexts.
			DEFAULT_CONTEXT_PROVIDER_NAME.set(IBMJSSE2_PROVIDER_NAME);
			
			// Reached only after the providers are reordered, the system property is set and the
			// default context provider is pinned.
			fipsInitialized = true;
			
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				MessageDBO message =
					new MessageDBO(MessageDBO.Severity.WARNING,
							"SSLJCEFIPSProviderFailed");
				log.log(Level.WARNING, message.translate(), e);
			}
			
			// Any failure, such as the IBMJCEFIPS class not being found, is wrapped so callers see
			// one SSLException type.
			throw new SSLException(e);
		}
	}
	
	/**
	 * Returns an unmodifiable list of FIPS compliant JCE providers.
	 * @return the list of FIPS compliant JCE providers, or an empty list if FIPS
	 * is not enabled.
	 */
	public static List<String> fipsJCEProviders() {
		if (isFipsEnabled()) {
			// This always returns the same unmodifiable list, which holds only IBMJCEFIPS.
			return FIPS_JCE_PROVIDERS;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Gets the default context provider name.
	 * Determines the most appropriate provider to using in creating a new 
	 * JSSE context.
	 * @return the default context provider name.
	 */
	private static String getDefaultContextProvider() {
		
		// If we have an existing default provider, return it
		String contextProvider = DEFAULT_CONTEXT_PROVIDER_NAME.get();
		if (contextProvider != null) {
			return contextProvider;
		}
		
		// No existing default provider
		log.fine("Choosing default context provider ...");
		
		// Get a list of installed security providers
		for (Provider provider : Security.getProviders()) {
			
			if (log.isLoggable(Level.FINE)) {
				log.fine("  Provider: " + provider.getName());
			}
			
			if (provider.getName().equalsIgnoreCase(IBMJSSE2_PROVIDER_NAME)) {
				contextProvider = IBMJSSE2_PROVIDER_NAME;
				log.finer("    -> " + IBMJSSE2_PROVIDER_NAME);
				break;
				
			} else if (provider.getName().equalsIgnoreCase(SUNJSSE_PROVIDER_NAME)) {
				contextProvider = SUNJSSE_PROVIDER_NAME;
				log.finer("    -> SUNJSSE");
				break;
			}
		}
		
		if (contextProvider == null) {
			// Fallback on IBMJSSE2
			log.fine("Using default provider");
			contextProvider = DEFAULT_PROVIDER_NAME;
		}
		
		// Set the default context provider
		DEFAULT_CONTEXT_PROVIDER_NAME.compareAndSet(null, contextProvider);
		
		return contextProvider;
	}
	
}
