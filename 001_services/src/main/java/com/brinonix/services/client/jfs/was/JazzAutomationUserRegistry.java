package com.brinonix.services.client.jfs.was;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.AccessGroup;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.ServiceException;
import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CertificateMapNotSupportedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.cred.WSCredential;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom WebSphere user registry backed by Build Forge users
 * and access groups. Besides the Build Forge access groups,
 * the registry knows the built-in groups JazzUsers and JazzAdmins.
 */
public final class JazzAutomationUserRegistry implements UserRegistry {

	protected final static Logger log = Logger
			.getLogger(JazzAutomationUserRegistry.class.getName());
	
	/**
	 * These defaults apply until initialize finds a bf_admin_user, bf_admin_pass or bf_domain
	 * property; the admin login is used for every lookup except checkPassword.
	 */
	private String bf_admin_user = "root";
	private String bf_admin_pass = "root";
	/**
	 * The domain is passed on every Build Forge login and is also returned as the realm name.
	 */
	private String bf_domain = "<default>";

	/**
	 * This method returns the corresponding userSecurityName
	 * if the user and password provided are valid.
	 * 
	 * @param userSecurityName is mapped to a registry user
	 * @param password is used to validate a registry user
	 * @return userSecurityName if the user could be identified and
	 * the authentication information was valid, otherwise null
	 */
	@Override
	public String checkPassword(String userSecurityName, String password) 
			throws PasswordCheckFailedException, CustomRegistryException,
			RemoteException {
		
		// A fresh connection is opened per call, so a password check never reuses a session left
		// by an earlier lookup.
		try {
			APIClientConnection conn = new APIClientConnection();
			// A successful authUser is the only path that returns the name. Connection or login
			// failures are logged and end in null, which the registry caller treats as a failed
			// check.
			conn.authUser(userSecurityName, password, bf_domain);
			return userSecurityName;
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception logging in Build Forge user " + userSecurityName, e);
		}
		
		return null;
	}

   /**
    * Credential creation is not supported by this registry.
    * 
    * @param userSecurityName must be mapped to current registry
    * @throws NotImplementedException always
    */

	@Override
	public WSCredential createCredential(String userSecurityName)
			throws NotImplementedException, EntryNotFoundException, CustomRegistryException,
			RemoteException {
		
		throw new NotImplementedException();
		
	}

	/*
	 * This method converts the provided groupSecurityName to
	 * the groups display name.
	 * 
	 * @param security name of a group that must be mapped to the current registry
	 * @return DisplayName for group
	 */

	@Override
	public String getGroupDisplayName(String groupSecurityName) 
			throws EntryNotFoundException, CustomRegistryException, RemoteException {
		
		// Group display names, security names and unique ids are all the same string in this
		// registry, so the conversions below are identity mappings.
		return groupSecurityName;
	
	}

	/*
	 * This method converts the provided uniqueGroupId
	 * to the groupSecurityName.
	 * 
	 * @param uniqueGroupId must be mapped to current registry
	 * @return groupSecurityName for group
	 */
	
	@Override
	public String getGroupSecurityName(String uniqueGroupId) 
			throws EntryNotFoundException, CustomRegistryException, RemoteException {
		
		return uniqueGroupId;
	
	}

	/*
	 * This method returns the built-in groups and all
	 * groups defined in Build Forge.
	 * 
	 * The pattern and limit parameters are not used.
	 * 
	 * @param pattern is ignored
	 * @param limit is ignored
	 * @return groupList containing security names of groups that are
	 * mapped to the current registry
	 */
	
	@Override
	public Result getGroups(String pattern, int limit) 
			throws CustomRegistryException, RemoteException {
		
		Result result = new Result();
		
		// The built-in groups go in first, so they are still returned when Build Forge cannot be
		// reached.
		List<String> groups = new ArrayList<String>();
		
		//Built-in groups
		groups.add("JazzUsers");
		groups.add("JazzAdmins");
		
		//Find all groups within Build Forge
		try {
			APIClientConnection conn = new APIClientConnection();
			// Listing groups needs the admin login, not the login of the user being checked.
			conn.authUser(bf_admin_user, bf_admin_pass, bf_domain);
			
			List<AccessGroup> allGroups = AccessGroup.findAll(conn);
			for (AccessGroup group : allGroups) {
				log.fine("Adding group: " + group);
				groups.add(group.getName());
			}
			
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception logging in Build Forge user " + bf_admin_user, e);
		}

		// After a connection or login failure the result holds only the two built-in groups, not
		// an error.
		result.setList(groups);
		
		log.fine("Returning groups: " + groups);
		
		return result;
		
	}

	/*
	 * This method is used to find the groups that a userSecurityName
	 * is a member of in the current registry.
	 * 
	 * @param userSecurityName referencing a user in the current registry
	 * @return groupList containing security names of groups that are
	 * mapped to the current registry
	 */
	@Override
	public List<String> getGroupsForUser(String userSecurityName) 
			throws EntryNotFoundException, CustomRegistryException,	RemoteException {
		
		// Built-in memberships are added before any Build Forge call, so every user gets at least
		// JazzUsers even when the lookup below fails.
		List<String> groups = new ArrayList<String>();
		
		//All users are a member of JazzUsers
		groups.add("JazzUsers");
		//The admin user is also a member of JazzAdmins
		if (userSecurityName.equals(bf_admin_user))
			groups.add("JazzAdmins");
		
		//Find all groups for the user with userSecurityName in Build Forge
		try {
			APIClientConnection conn = new APIClientConnection();
			conn.authUser(bf_admin_user, bf_admin_pass, bf_domain);
			
			// An unknown login leaves only the built-in groups and raises no
			// EntryNotFoundException.
			User loginUser = User.findByLogin(conn, userSecurityName);
			
			if (loginUser != null) {
				//Find all groups for loginUser
				BitSet userGroups = AccessGroup.findByUserUuid(conn, loginUser.getUuid(), true);
				
				//Add the group for every set bit, starting at 1
				for (int level = userGroups.nextSetBit(1); level >= 0; level = userGroups.nextSetBit(level+1)) {
					// Each set bit index is used as an AccessGroup id. For example, bits 2 and 5
					// give findById(conn, 2) and findById(conn, 5). Ids with no group are skipped.
					AccessGroup group = AccessGroup.findById(conn, level);
					if (group != null) {
						log.fine("Adding group: " + group);
						groups.add(group.getName());
					}
				}
			}
			
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception logging in Build Forge user " + bf_admin_user, e);
		}
		
		log.fine("Returing groups for user: " + userSecurityName + ", groups: " + groups);
		
		return groups;
		
	}

	/*
	 * This method returns the realm of the current registry,
	 * which is the configured Build Forge domain.
	 * 
	 * @return realmName
	 */
	@Override
	public String getRealm() throws CustomRegistryException, RemoteException {
		
		log.fine("Returning realm: " + bf_domain);
		
		return bf_domain;
	}

	/*
	 * This method converts the provided groupSecurityName to
	 * the groups uniqueGroupId.
	 * 
	 * @param security name of a group that must be mapped to the current registry
	 * @return UniqueGroupId for group
	 */
	@Override
	public String getUniqueGroupId(String groupSecurityName) 
			throws EntryNotFoundException, CustomRegistryException,	RemoteException {
		
		return groupSecurityName;
	}

	/*
	 * This method returns the uniqueGroupIds of the groups
	 * that the user is a member of in the current registry.
	 * 
	 * @param uniqueUserId referencing a user in the current registry
	 * @return groupList containing uniqueGroupIds of groups that are mapped
	 * to the current registry
	 */
	@Override
	public List<String> getUniqueGroupIds(String uniqueUserId) 
			throws EntryNotFoundException, CustomRegistryException, RemoteException {
		
		// Unique user ids equal security names, so this reuses the name-based group lookup and
		// returns group names as unique group ids.
		return getGroupsForUser(getUserSecurityName(uniqueUserId));
	}

	/*
	 * This method converts the provided userSecurityName to a
	 * registry specific uniqueUserId.
	 * 
	 * @param userSecurityName that is referencing a user in
	 * the current registry
	 * @return uniqueUserId respective to the current registry
	 */
	@Override
	public String getUniqueUserId(String userSecurityName) 
			throws EntryNotFoundException, CustomRegistryException, RemoteException {
		
		// The login name itself serves as the unique user id.
		return userSecurityName;
	}

	/*
	 * This method converts the provided userSecurityName
	 * to the users DisplayName.
	 * 
	 * @param userSecurityName must be mapped to current registry
	 * @return user display name
	 */
	@Override
	public String getUserDisplayName(String userSecurityName) 
			throws EntryNotFoundException, CustomRegistryException, RemoteException {
		
		return userSecurityName;

	}

	/*
	 * This method converts the provided uniqueUserId to the
	 * corresponding userSecurityName in the registry.
	 * 
	 * @param uniqueUserId is used to find a user in the current
	 * registry
	 * @return userSecurityName for user
	 */
	@Override
	public String getUserSecurityName(String uniqueUserId) 
			throws EntryNotFoundException, CustomRegistryException,	RemoteException {
		
		return uniqueUserId;
	}

	/*
	 * This method returns the logins of all Build Forge users.
	 * The pattern and limit parameters are not used.
	 * 
	 * @param pattern is ignored
	 * @param limit is ignored
	 * @return userSecurityNames of all users that are mapped to the
	 * current registry
	 */
	@Override
	public Result getUsers(String pattern, int limit) 
			throws CustomRegistryException, RemoteException {
		
		// userList stays null if the connection or login fails, so the Result then carries a null
		// list rather than an empty one.
		List<String> userList = null;
		try {
			APIClientConnection conn = new APIClientConnection();
			conn.authUser(bf_admin_user,bf_admin_pass,bf_domain);
			List<User> users = User.findAll(conn);
			userList = new ArrayList<String>();
			// A null from findAll yields an empty list.
			if (users != null) {
				for (User user : users) {
					userList.add(user.getLogin());
				}
			}
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception finding all Build Forge users", e);
		}
			
		log.log(Level.FINE, "User list returned from registry: " + userList);
		
		Result result = new Result();
	    result.setList(userList);
		
	    return result;

	}

	/*
	 * This method is used to find the users that are a member
	 * of groupSecurityName given the current registry.
	 * 
	 * @param groupSecurityName is the group to look up
	 * @param limit is ignored
	 * @return userSecurityNames of the users that are members
	 * of the group
	 */
	@Override
	public Result getUsersForGroup(String groupSecurityName, int limit) 
			throws NotImplementedException, EntryNotFoundException, CustomRegistryException, RemoteException {
		
		Result result = new Result();		
		List<String> users = new ArrayList<String>();
		try {
			APIClientConnection conn = new APIClientConnection();
			conn.authUser(bf_admin_user, bf_admin_pass, bf_domain);
			// The built-in groups are answered without Build Forge groups. JazzUsers is every
			// user, and JazzAdmins is only the configured admin login.
			if ("JazzUsers".equals(groupSecurityName)) {
				List<User> allUsers = User.findAll(conn);
				for (User currentUser : allUsers) {
					users.add(currentUser.getLogin());
				}
			} else if ("JazzAdmins".equals(groupSecurityName)) {
				users.add(bf_admin_user);
			} else {
				// For any other name the members come from the Build Forge access group of that
				// name.
				AccessGroup currentGroup = AccessGroup.findByName(conn, groupSecurityName);
				List<User> usersInCurrentGroup = currentGroup.getMemberUsers();
				for (User currentUser : usersInCurrentGroup) {
					users.add(currentUser.getLogin());
				}
			}
			
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception logging in Build Forge user " + bf_admin_user, e);
		}
		
		log.log(Level.FINE, "Returning users for group: " + groupSecurityName + ", users: " + users);
		
		result.setList(users);
		
		return result;
		
	}

	/*
	 * This method is called when the registry is first initialized.
	 * The admin user, admin password and domain can be overridden
	 * by the bf_admin_user, bf_admin_pass and bf_domain properties.
	 * 
	 * @param props contains the properties setup for the custom
	 * registry
	 */
	@Override
	public void initialize(Properties props) 
			throws CustomRegistryException, RemoteException {
		
		// Each property overrides its default only when present. A missing properties object keeps
		// all defaults.
		if (props != null) {
			if (props.getProperty("bf_admin_user") != null)
				bf_admin_user = props.getProperty("bf_admin_user");
			
			if (props.getProperty("bf_admin_pass") != null)
				bf_admin_pass = props.getProperty("bf_admin_pass");
			
			if (props.getProperty("bf_domain") != null)
				bf_domain = props.getProperty("bf_domain");
		}
		
	}

	/*
	 * This method determines if the groupSecurityName is
	 * a valid group in the current registry.
	 * 
	 * @param groupSecurityName is a uniqueGroupId that may
	 * reference a group in the current registry
	 * @return true if the security name is a valid group,
	 * otherwise false
	 */
	@Override
	public boolean isValidGroup(String groupSecurityName) 
			throws CustomRegistryException, RemoteException {
		
		// The two built-in names are accepted directly; any other name must be a Build Forge
		// access group.
		if (groupSecurityName != null) {
			if (groupSecurityName.equals("JazzUsers") || 
				groupSecurityName.equals("JazzAdmins"))
				return true;
			try {
				APIClientConnection conn = new APIClientConnection();
				conn.authUser(bf_admin_user, bf_admin_pass, bf_domain);
				if (AccessGroup.findByName(conn, groupSecurityName) != null)
					return true;
			} catch ( IOException e ) {
				log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
			} catch ( ServiceException e ) {
				log.log(Level.WARNING, "Exception finding Build Forge group " + groupSecurityName, e);
			}
		}
		
		return false;
	}

	/*
	 * This method determines if the userSecurityName is
	 * a valid user name in the current registry.
	 * 
	 * @param userSecurityName is a uniqueUserId that may
	 * reference a user in the current registry
	 * @return true if the security name is a valid user,
	 * otherwise false
	 */
	@Override
	public boolean isValidUser(String userSecurityName) 
			throws CustomRegistryException, RemoteException {
				
		try {
			APIClientConnection conn = new APIClientConnection();
			conn.authUser(bf_admin_user, bf_admin_pass, bf_domain);			
			// A user is valid only if the admin session finds the login. Lookup failures report
			// the user as not valid.
			User user = User.findByLogin(conn, userSecurityName);
			if (user != null) {
				log.log(Level.FINE, "User " + userSecurityName + " is valid.");
				return true;
			}
		} catch ( IOException e ) {
			log.log(Level.WARNING, "Exception connecting to Build Forge.", e);
		} catch ( ServiceException e ) {
			log.log(Level.WARNING, "Exception finding Build Forge user " + userSecurityName, e);
		}

		log.log(Level.FINE, "User " + userSecurityName + " is not valid.");
		
		return false;
	}

	/*
	 * Certificate mapping is not supported by this registry.
	 * 
	 * @param X509 Certificate chain from client
	 * @return always null
	 */
	@Override
	public String mapCertificate(X509Certificate[] certs) 
			throws CertificateMapNotSupportedException, CertificateMapFailedException,
			CustomRegistryException, RemoteException {

		// Returning null means no certificate is ever mapped to a user.
		return null;
	}
}
