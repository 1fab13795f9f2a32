/*
 * Decides whether FIPS mode is on and, when it is, calls JSSEProviderFactory.initializeFips.
 * initializeFIPS reads the flag from the server's GlobalSecurityDBO when
 * PasswordManager.isServer() is true, and otherwise from BFClientConf. It marks the instance
 * initialized only on success. isFIPSEnabled runs that initialization on first use and logs a
 * translated warning instead of throwing when it fails.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.db.DBException;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.GlobalSecurityManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FIPSManager {

	private static final Logger log = Logger.getLogger(FIPSManager.class.getName());
	
	/**
	 * Created lazily by getInstance; fipsEnabled and initialized belong to that one instance.
	 */
	private static FIPSManager thisClass = null;
	private boolean fipsEnabled = false;
	/**
	 * Set only after initializeFIPS completes without an exception.
	 */
	private boolean initialized = false;
	
	
	private FIPSManager() {
		
		super();
		
	}
	
	
	public static FIPSManager getInstance() {
		
		if (thisClass == null) {
			
			thisClass = new FIPSManager();
		}
		
		return thisClass;
		
	}
	
	
	public boolean isFIPSEnabled() {

		// A failed initialization leaves initialized false, so each later call retries. Meanwhile
		// the value last stored in fipsEnabled is returned.
		if (!initialized) {
			
			try {
				
				initializeFIPS();
				
			} catch (Exception e) {
			
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "SSLFIPSEnableError");
				
				if (log.isLoggable(Level.WARNING)) {
					
					log.log(Level.WARNING, message.translate(), e);
					
				}
					
			}
			
		}
		
		return fipsEnabled;
		
	}

	
	public void initializeFIPS() throws Exception {
		
		try {
		
			if (PasswordManager.isServer()) {
				
				initializeServerConfig();
				
			} else {
				
				initializeClientConfig();
				
			}

			// fipsEnabled is stored before this call. If initializeFips throws, isFIPSEnabled
			// still returns true while initialized stays false.
			if (fipsEnabled) {

				if (log.isLoggable(Level.INFO)) {
					
					log.log(Level.INFO, "FIPS is enabled.");
					
				}
				
				JSSEProviderFactory.initializeFips();
				
			}
			
		} catch (Exception e) {
			
			if (log.isLoggable(Level.FINE)) {
				
				log.log(Level.FINE, "Exception initializing FIPS.", new Object[] {e});
				
			}
			
			throw e;
			
		}
		
		initialized = true;
		
	}
	
	
	public void initializeClientConfig() throws Exception {
		
		try {

			BFClientConf bfcc = BFClientConf.get();
			fipsEnabled = bfcc.getFIPSEnabled();
			
		} catch (Exception e) {
			
			if (log.isLoggable(Level.FINE)) {
				
				log.log(Level.FINE,
								"Could not get access to the keystore configuration due to the following error: " + 
								e.getClass().getName(),
								e);
				
			}
	
			throw e;
			
		}
		
	}


	public void initializeServerConfig() throws Exception {
		
		ServerContext ctx = new ServerContext();
		
		try {
			
			// Switches to system authority before reading the global security settings.
			ctx.getAuthContext().becomeSystem();
			
			GlobalSecurityDBO gsDBO = getGlobalSecurityDBO(ctx);
			
			fipsEnabled = gsDBO.getFIPSEnabled();
			
			// Commits only after the flag has been read; any exception goes to the rollback in the
			// handler.
			ctx.commit();
			
		} catch (Exception e) {
			
			try {
				
				ctx.rollback();
				
			} catch (DBException dbe) {
				
				// A rollback failure is only logged, so the caller receives the original
				// exception.
				log.log(Level.WARNING, "Exception during rollback", dbe);
				//don't bother throwing, pass original exception up the stack
				
			}
			
			//rethrow
			throw e;
			
		} finally {
			
			// Runs after both success and failure, so database connections are released either
			// way.
			ctx.closeDBConnections();
			
		}
		
	}


    private static GlobalSecurityDBO getGlobalSecurityDBO(ServerContext serverCtx) throws ServiceException {

        return GlobalSecurityManager.find(serverCtx);

    }

	
}
