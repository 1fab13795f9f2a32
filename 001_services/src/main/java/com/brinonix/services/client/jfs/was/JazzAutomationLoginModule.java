package com.brinonix.services.client.jfs.was;

import com.brinonix.services.client.api.APIClientConnection;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * JAAS login module that checks a user name and password against the API server and, on commit,
 * adds the user's WebSphere credentials and groups to the subject.
 */
public class JazzAutomationLoginModule implements LoginModule {
	
	protected final static Logger log = Logger.getLogger(JazzAutomationLoginModule.class.getName());

	/*
	 * The following variables will collect and persist data needed across login and logout
	 */
	private Subject subject = null;
	private String bf_admin_user = "root";
	private String bf_admin_pass = "root";
	private String bf_domain = "<default>";
	private JazzAutomationUserPrincipal principal = null;
	private List<String> groups = null;
	private CallbackHandler callbackHandler;
	private Map<String, ?> options;
	private static final String default_realm = "<default>";
	public final static String WSCREDENTIAL_PROPERTIES_KEY = "com.ibm.wsspi.security.cred.propertiesObject";

	/**
	 * Method which is called if login() fails to notify the underlying object to ignore it.
	 */
	@Override
	public boolean abort() throws LoginException{
		// This login module doesn't implement any abort functionality.
		return false;
	}

	/**
	 * Only a successful login() leaves a principal set. Returning false otherwise tells JAAS to
	 * ignore this module for the attempt.
	 */
	@Override
	public boolean commit() throws LoginException {
		// Don't fill in the subject if the login attempt was a failure
		if (principal != null) {
			// Pass in the existing subject to create the WAS subject.
			JazzAutomationUserAssertion.getInstance().createWASSubject(principal, groups, subject);
			
			// Now add the authenticated user principal to the subject.
			subject.getPrincipals().add(principal);
			return true;
		}
		return false;
	}

	/**
	 * This method initializes this login module with a subject, a callback handler, some 
	 * state stored in a shared map.
	 * All options are specified to the login module in the configuration file. Options
	 * are defined by the login module implementation.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Subject _subject, CallbackHandler _callbackHandler, Map<String, ?> _sharedState,  Map<String, ?> _options) {
		this.subject = _subject;
		this.callbackHandler = _callbackHandler;
		// Kept only so the option names can be logged below.
		this.options = (Map<String, ?>)_options;
		// Set some class-level options
		// The Strings used as keys here must match the options in the config file
		if (_options != null) {
			// Options that are absent, or a null options map, leave the field defaults in place.
			if (_options.get("bf_admin_user") != null)
				this.bf_admin_user = (String)_options.get("bf_admin_user");
			if (_options.get("bf_admin_pass") != null)
				this.bf_admin_pass = (String)_options.get("bf_admin_pass");
			if (_options.get("bf_domain") != null)
				this.bf_domain = (String)_options.get("bf_domain");
		}
		// Only the option names are logged, the values include the admin password
		log.log(Level.FINEST, "Initializing login module with options = " + (this.options != null ? this.options.keySet() : null));
	}

	/**
	 * Logs in a user
	 * Uses JAAS callback authentication, and whatever callbacks the container is 
	 * configured for.  
	 * Follows the model for specifying username/password inputs from JAAS.
	 */
	@Override
	public boolean login() throws LoginException {
		log.log(Level.FINEST, "Login called.");
		APIClientConnection conn = null;
		try {
			// Create a request to get the username and password from the callback.
			NameCallback nameCallback = null;
			PasswordCallback passwordCallback = null;
			Callback[] callbacks = null;			 
			// The handler fills both callbacks in one call: the name first, then the password.
			callbacks = new Callback[2];
			callbacks[0] = nameCallback = new NameCallback("Username: ");
			callbacks[1] = passwordCallback = new PasswordCallback("Password: ", false);
			// Invoke the callback.
			callbackHandler.handle(callbacks);
			// Retrieve the username, password
			String user = nameCallback.getName();
			char[] password = passwordCallback.getPassword();
			log.finest("Logging in user: " + user);
			// A missing name or password returns false, so this module is ignored, rather than
			// failing the login with an exception.
			if (user == null || password == null) {
				return false;
			}
			// Authenticate the user to the API server
			conn = new APIClientConnection();
			String token = conn.authUser(user, String.valueOf(password), default_realm);
			// This exception is caught by the handler below and rethrown as a new LoginException
			// that carries only the message.
			if (token == null) {
				throw new LoginException("Authentication failed for user: " + user);
			}
			// The resulting principal simply stores the username.
			principal = new JazzAutomationUserPrincipal(user);
			// The token is kept on the principal so that logout() can end the same server session.
			principal.setToken(token);
			// The authentication process adds the proper groups to the WAS subject
			// Get the groups for the authenticated use here.
			groups = JazzAutomationUserAssertion.getInstance().getGroupsForUser(user, bf_admin_user, bf_admin_pass, bf_domain);
			return true;
		} catch (Exception e) {
			log.warning("Exception occurred during login: " + e.getMessage());
			throw new LoginException(e.getMessage());
		} finally {
			// The connection is closed on every path. A close error is ignored so it cannot
			// replace the login result or exception.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Returns true when it logged a principal out, else false (this module is then ignored).
	 * Clearing the principal makes a second logout do nothing.
	 */
	@Override
	public boolean logout() throws LoginException {
		try {
			if (this.principal != null) {
				// Log out the principal's token
				String token = principal.getToken();
				log.finest("Logging out user: " + principal.getName());
				// Log out of the connection
				APIClientConnection conn = new APIClientConnection();
				try {
					// Attaches the token saved at login so that the logout applies to that session.
					conn.authToken(token);
					conn.logout();
				} finally {
					try {
						conn.close();
					} catch (Exception e) {}
				}
				this.principal = null;
				this.subject = null;
				return true;
			}
			return false;
		} catch (Exception e) {
			log.warning("Exception occurred during logout: " + e.getMessage());
			throw new LoginException(e.getMessage());
		}
	}
}
