/*
 * Represents one role as a principal so that it can sit in a JAAS subject beside the user
 * principal. getRoles returns only that name, and hasRole matches it exactly. Equality and hash
 * code both come from the name.
 */
package com.brinonix.services.client.jfs.jaas;

import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;

/**
 * This class extends the Tomcat GenericPrincipal to hold the JazzAutomation
 * Roles.
 * 
 */
public class JazzAutomationRolePrincipal extends GenericPrincipal
{
    private static final long serialVersionUID = 1L;
    protected static final Logger log = Logger
            .getLogger(JazzAutomationRolePrincipal.class.getName());

    private String name;

    public JazzAutomationRolePrincipal(String name)
    {
        // The superclass gets a null realm and name; the overridden getName returns the field
        // instead.
        super((Realm) null, (String) null, name);
        this.name = name;

        log.log(Level.FINEST, "Creating a principal for role: " + name);
    }

    public String[] getRoles()
    {
	log.fine("Returning roles for " + name);
	return new String[] { name };
    }

    public boolean hasRole(String role)
    {
	log.fine("Checking if principal " + name + " has role: " + role);

	// A null role never matches, and the match is case-sensitive.
	if (role != null && role.equals(name)) {
	    return true;
	}
	return false;
    }

    public String getName()
    {
	log.fine("Getting role name for " + name);
	return name;
    }

    public boolean equals(Object principal)
    {
	if (principal == null) {
	    return false;
	}

	if (this == principal) {
	    return true;
	}

	// Only other role principals can be equal, so a principal of another type with the same name
	// is not.
	if (!(principal instanceof JazzAutomationRolePrincipal)) {
	    return false;
	}

	if (this.getName().equals(((Principal) principal).getName())) {
	    return true;
	}

	return false;
    }

    public int hashCode()
    {
	return this.getName().hashCode();
    }
}
