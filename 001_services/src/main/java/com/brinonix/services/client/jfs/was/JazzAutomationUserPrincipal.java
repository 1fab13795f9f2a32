package com.brinonix.services.client.jfs.was;

import java.io.Serializable;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the principal interface, referring to the user who is authenticated via JAAS 
 * login module and is used by the TAI.
 */
public class JazzAutomationUserPrincipal implements java.security.Principal, Serializable {
    /**
     * Principal holding a user login name and, when set, the API session token.
     */
    private static final long serialVersionUID = 1L;
    protected final static Logger log = Logger.getLogger(JazzAutomationUserPrincipal.class.getName());

    private String name;
    private String token;
    
    /**
     * The token stays null until setToken is called.
     */
    public JazzAutomationUserPrincipal(String name) {
        this.name = name;
        log.log(Level.FINEST, "Creating a principal for user: " + name);
    }
 
    public String getName() {
        return this.name;
    }
     
    public String getToken() {
    	return this.token;
    }

    public void setToken(String _token) {
    	this.token = _token;
    }
    
    /**
     * Equality and hashCode use only the name, so two principals with different tokens are equal.
     * The name must not be null.
     */
    @Override
    public boolean equals(Object principal) {
        if (principal == null) // shortcircuit
            return false;
        if (this == principal) // check for principal equality
            return true;
        if (!(principal instanceof JazzAutomationUserPrincipal)) // check for type equality
            return false;
        // check for name equality
        if (this.getName().equals(((Principal)principal).getName())) { 
        	return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }
}
