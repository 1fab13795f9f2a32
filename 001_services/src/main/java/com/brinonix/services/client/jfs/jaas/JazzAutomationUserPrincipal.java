package com.brinonix.services.client.jfs.jaas;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.realm.GenericPrincipal;

/**
 * This class extends the Tomcat GenericPrincipal to hold the JazzAutomation
 * specific tokens.
 * 
 */
public class JazzAutomationUserPrincipal extends GenericPrincipal {
	private static final long serialVersionUID = 1L;
	protected static final Logger log = Logger
			.getLogger(JazzAutomationUserPrincipal.class.getName());

	private String name;
	/**
	 * The token stays null until setToken is called; the constructor does not set it.
	 */
	private String token;

	public JazzAutomationUserPrincipal(String name) {
		// The roles are fixed from the name at construction, so "root" gets the admin roles.
		super(null, name, null, getRoles(name));
		this.name = name;
		log.log(Level.FINEST, "Creating a principal for user: " + name);
	}

	/**
	 * Gets the name of the user principal
	 * 
	 * @return	User name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the JazzAutomation unique token.
	 * 
	 * @return Token associated with this principal
	 */
	public String getToken() {
		return this.token;
	}

	/**
	 * Sets the JazzAutomation unique token.
	 * 
	 * @param token
	 *            Unique JazzAutomation session token.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public Principal getUserPrincipal() {
		// The principal returns itself as the user principal, so the token remains reachable
		// through it.
		return this;
	}

	public boolean equals(Object principal) {
		if (principal == null) {
			return false;
		}

		if (this == principal) {
			return true;
		}

		if (!(principal instanceof JazzAutomationUserPrincipal)) {
			return false;
		}

		// Only the names are compared; two principals with different tokens still count as equal.
		if (this.getName().equals(((Principal) principal).getName())) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		return this.getName().hashCode();
	}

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
