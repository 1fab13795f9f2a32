package com.brinonix.services.client.ssl.config;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.ssl.config.FIPSController;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;

import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * This class is a client's decider on whether to enable FIPS
 */
public class ClientFIPSController implements FIPSController  {

	private static final Logger log = Logger.getLogger(ClientFIPSController.class.getName());
	
	private static final ClientFIPSController INSTANCE = new ClientFIPSController();
	
	private boolean initialized = false;
	
	/**
	 * Should only be instantiated here
	 */
	private ClientFIPSController() {}
	
	/**
	 * Get an instance.
	 * @return An instance of this class
	 */
	public static ClientFIPSController getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Determine whether FIPS is enabled.
	 *
	 * @return if FIPS is enabled
	 */
	public boolean isFIPSEnabled() {
		
		// The config flag is read on every call, so FIPS is reported as enabled only while
		// bfclient.conf asks for it.
		if (!BFClientConf.get().getFIPSEnabled() ) {
			return false;
		}

		try {
			// A provider setup failure is logged and reported as FIPS not in force.
			initializeFIPS();
		} catch(SSLException se) {
			log.severe("FIPS was requested but could not be initialized: " + se);
			return false;
		}
				
		return true;
	}
	
	/**
	 * Initialize client with FIPS.
	 *
	 * @exception SSLException If any SSL error occurs
	 */
	public synchronized void initializeFIPS() throws SSLException {
		// The provider is set up at most once. A failed attempt leaves initialized false, so a
		// later call tries again.
		if (initialized) {
			return;
		}
		JSSEProviderFactory.initializeFips();
		log.info("FIPS is enabled.");
		initialized = true;
	}
}
