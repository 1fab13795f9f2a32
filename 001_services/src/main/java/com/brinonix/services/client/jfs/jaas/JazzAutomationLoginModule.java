/*
 * Authenticates a name and password against the service as a JAAS login module and holds the
 * resulting session token as the password of a Tomcat GenericPrincipal. login opens a short-lived
 * APIClientConnection, stores the principal and closes the connection. commit, which needs a prior
 * successful login, adds that principal, a second principal with the same name and roles, and one
 * role principal per role to the subject. Roles depend only on the name. logout reuses the stored
 * token to end the server session and then clears the module's state.
 */
package com.brinonix.services.client.jfs.jaas;

import com.brinonix.services.client.api.APIClientConnection;

import java.util.ArrayList;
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

import org.apache.catalina.realm.GenericPrincipal;

public class JazzAutomationLoginModule implements LoginModule
{
    protected static final Logger log = Logger
	    .getLogger(JazzAutomationLoginModule.class.getName());

    /**
     * The subject for this login modules.
     */
    private Subject subject;
    /**
     * The users principal.
     */
    private GenericPrincipal principal = null;
    /**
     * CallbackHandler handle the different user / password callbacks.
     */
    private CallbackHandler callbackHandler;
    /**
     * Options to configure the module.
     */
    private Map<String, ?> options;

    /**
     * Realm name sent with every authUser call.
     */
    private static final String default_realm = "<default>";

    @Override
    public boolean abort() throws LoginException
    {
	// Returns false and leaves any principal set by login in place.
	return false;
    }

    public boolean commit() throws LoginException
    {
	// Only a successful login sets principal, so without one commit adds nothing and reports
	// false.
	if (principal != null) {
	    subject.getPrincipals().add(this.principal);
	    String user = principal.getName();
	    // getRoles builds a new list on each call, but the same name always yields the same
	    // contents, so this principal and the loop below agree.
	    GenericPrincipal users = new GenericPrincipal(null, user, null, getRoles(user));
	    subject.getPrincipals().add(users);
	    for (String role : getRoles(user))
		subject.getPrincipals().add(new JazzAutomationRolePrincipal(role));
	    return true;
	}
	return false;
    }

    public void initialize(Subject _subject, CallbackHandler _callbackHandler,
	    Map<String, ?> _sharedState, Map<String, ?> _options)
    {
	subject = _subject;
	callbackHandler = _callbackHandler;
	options = _options;

	log.log(Level.FINEST,
		"Initializing login module with options = " + options);

    }

    public boolean login() throws LoginException
    {
	log.log(Level.FINEST, "Login called.");

	APIClientConnection conn = null;
	try {
	    NameCallback nameCallback = null;
	    PasswordCallback passwordCallback = null;

	    Callback[] callbacks = null;
	    callbacks = new Callback[2];
	    callbacks[0] = nameCallback = new NameCallback("Username: ");
	    callbacks[1] = passwordCallback = new PasswordCallback("Password: ",
		    false);
	    callbackHandler.handle(callbacks);
	    String user = nameCallback.getName();
	    char[] password = passwordCallback.getPassword();
	    log.finest("Logging in user: " + user);
	    // A missing name or password ends login with false rather than an exception, so this
	    // module is then ignored.
	    if (user == null || password == null) {
	    	return false;
	    }
	    
		conn = new APIClientConnection();
		String token = conn.authUser(user, String.valueOf(password), default_realm);
		// The token from authUser is kept in the principal's password slot; logout reads it back
		// with getPassword.
		principal = new GenericPrincipal(null, user, token, getRoles(user));
	    return true;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    log.warning("Exception occurred during login: " + e.getMessage());
	    // Any failure, including a rejected login, surfaces only as a LoginException carrying the
	    // original message.
	    throw new LoginException(e.getMessage());
	} finally {
		// The connection lives for a single login and is closed on both paths; close errors are
		// swallowed so they cannot replace the result.
		if (conn != null) {
			try {
				conn.close();
			} catch(Exception e) {
				
			}
		}
	}
    }

    public boolean logout() throws LoginException
    {
	try {
	    if (principal != null) {
	    	
		String token = principal.getPassword();

		log.finest("Logging out user: " + principal.getName());

		// This connection authenticates with the saved token rather than credentials, then ends
		// that session.
		APIClientConnection conn = new APIClientConnection();
		try {
		    conn.authToken(token);
		    conn.logout ();
		} finally {
		    try {
			conn.close();
		    } catch (Exception ce) {
		    }
		}

		// Clearing both fields makes a repeated logout return false.
		principal = null;
		subject = null;
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    log.warning("Exception occurred during logout: " + e.getMessage());
	    throw new LoginException(e.getMessage());
	}

	// With no login to end, this module is to be ignored.
	return false;
    }
    
    /**
     * Example: "root" gives [JazzUsers, JazzAdmins, managers]; any other name, or null, gives
     * [JazzUsers].
     */
    private static List<String> getRoles(String username) {
    	List<String> roles = new ArrayList<String>();
    	// all users
    	roles.add("JazzUsers");
    	if (username != null) {
    		// special admins
    		if (username.equals("root")) {
    			roles.add("JazzAdmins");
    			roles.add("managers");
    		}
    	}
    	return roles;
    }

}
