package com.brinonix.services.client.security;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.security.context.ISecurityContext;
import com.brinonix.services.common.security.context.SecurityContextException;
import com.brinonix.services.common.security.context.SecurityContextLoginData;
import com.brinonix.services.common.security.context.SecurityContextToken;
import com.brinonix.services.common.text.TextUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class allows a client session to obtain its 
 * {@link ISecurityContext} implementation.
 */
public class ClientSecurityContextController {

	/** Class level logger. */
	private static final Logger log = 
			Logger.getLogger(ClientSecurityContextController.class.getName());

	/**
	 * Single shared instance; the security context it loads is kept for the life of the process.
	 */
	private static final ClientSecurityContextController INSTANCE = 
			new ClientSecurityContextController();

	public static ClientSecurityContextController getInstance() {
		return INSTANCE;
	}

	private ISecurityContext clientSecurityContext = null;
	
	//This controller must be initialized before its initSecContext API can be used.
	private boolean initialized = false;

	/**
	 * Initialize this class.  Once initialization has 
	 * succeeded, further calls are ignored.
	 */
	public final synchronized void initialize() {
		// initialized is set only after init completes without an exception, so a failed attempt
		// is retried on the next call.
		if ( initialized )
			return;
		try {
			init();
			initialized = true;
		} catch ( Exception ex ) {
			log.log(Level.WARNING, "Error initializing " + this.getClass().getSimpleName(), ex);
		}
	}
	
	/**
	 * Helper method for logging and creating a 
	 * SecurityContextException.
	 * @param msg The exception message.
	 * @return the new SecurityContextException instance.
	 */
	protected SecurityContextException ex(final String msg) {
		log.warning(msg);
		return new SecurityContextException(msg);
	}

	/**
	 * Loads the class named in bfclient.conf and creates it through its no-argument constructor.
	 * It gets an empty Properties object.
	 */
	protected void init() throws Exception {
		//Get the SecurityContext implementation class name string
		//from bfclient.conf:
		final String secCtxImplName = BFClientConf.get().getSecurityContextImpl();
		// With no implementation configured, init returns normally, so the controller counts as
		// initialized and clientSecurityContext stays null.
		if ( TextUtils.isEmpty(secCtxImplName) ) {
			//This can happen when no security context exists.
			return;
		}
		
		//Log if we're logging at an appropriate level:
		if ( log.isLoggable(Level.FINE) )
			log.log(Level.FINE, "Loading SecurityContext implementation: " + secCtxImplName);
		
		//Load the specified class:
		final Class<?> secCtxImplClass = Class.forName(secCtxImplName);
		//Make an instance of the implementation class:
		final ISecurityContext secCtxImpl = (ISecurityContext)secCtxImplClass.newInstance();
		//Initialize it:
		secCtxImpl.initialize(new Properties());
		//Set it to be the client SecurityContext instance:
		clientSecurityContext = secCtxImpl;
	}
	
	/**
	 * Initializes a new security context. 
	 * @param loginData The login properties associated with the user. 
	 * @param targetHost The name of the server to connect to.
	 * @return the token produced by the client implementation.
	 * @throws SecurityContextException If the target host is empty, 
	 * if no client implementation is available, or if the 
	 * implementation returns no token.
	 */
	public SecurityContextToken initSecContext(
			final SecurityContextLoginData loginData, 
			final String targetHost) 
					throws SecurityContextException {
		// The host is checked before initialization, so an empty host fails without loading
		// anything.
		if ( TextUtils.isEmpty(targetHost) )
			throw ex("The target host passed into initSecContext is null.");
		
		// Lazy initialization; this is a no-op after the first success.
		initialize();
		if ( clientSecurityContext == null )
			throw ex("There is no client SecurityContext implementation " +
					"available to handle the request.");
		SecurityContextToken token 
			= clientSecurityContext.initSecContext(loginData, targetHost);
		if ( token == null )
			throw ex("The SecurityContextToken result from initSecContext is null.");
		return token;
	}
}
