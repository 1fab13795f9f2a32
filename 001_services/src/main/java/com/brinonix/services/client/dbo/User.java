package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.Permission;
import com.brinonix.services.common.api.Privilege;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.enums.ExtensibleEnumSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;

/**
 * Encapsulates a BrinoNix User with a reference to an APIClientConnection.<br>
 * 
 * New User instances may be created by calling the static
 * {@link User#findByUuid findByXXX()} methods or constructing directly.
 * Functionality offered allows for querying, creating and updating Users.<br>
 * <b>Note:</b> A User must not have an ID yet when it is created.<br>
 * <br>
 */
public final class User {
	/**
	 * Every API call is sent over this connection. It is fixed at construction, so a User cannot
	 * be moved to another connection.
	 */
	private final APIClientConnection conn;
	/**
	 * Holds the current record. wrap() replaces it with the server's copy, so callers should not
	 * keep a reference to an earlier UserDBO.
	 */
	private UserDBO user;

	/**
	 * Create a blank User object attached to an ApiClientConnection.
	 * @param conn APIClientConnection
	 */
	public User(APIClientConnection conn) {
		this(conn, null);
	}

	// for internal use
	User(APIClientConnection _conn, UserDBO _user) {
		// A null record becomes an empty UserDBO, so the getters and setters never need a null
		// check.
		if( _user==null ) _user = new UserDBO();
		conn = _conn;
		user = _user;
	}
	/**
	 * Copy the new DBO data into this instance - to preserve references.
	 * also sanitize the data password and persistent data fields
	 * @param data - a UserDBO
	 * @return - returns 'this' object
	 */
	private User wrap(UserDBO data){
		if( data!=null ) {
			// The instance is kept and only its record is swapped, so references other code holds
			// to this User see the updated data.
			user = data;
			// The password and persistent data are cleared from every server copy. A later
			// update() therefore sends neither back unless a setter sets them again.
			user.setPassword(null);
			user.setData(null);
		}
		return this;
	}

	/**
	 * Throw an exception if the user is not currently persistent.
	 * 
	 * @return the user's id
	 * @throws APIException
	 */
	private String checkLive() throws APIException {
		String uuid = getUuid();
		if( TextUtils.isEmpty(uuid) ) {
			// An id equal to UID_NONE means the user was deleted or never created, which is
			// reported as "dead". Any other empty id is reported as invalid.
			if( UserDBO.isNone(uuid) ) throw APIException.dead("User");
			throw APIException.invalid("User", "ID");
		}
		return uuid;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder(256)
					.append(getClass().getName())
					.append('[').append(user).append(']')
					.toString();
	}

	/**
	 * Find all known users.
	 * 
	 * @param conn APIClientConnection
	 * @return List of all users
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<User> findAll(APIClientConnection conn)
				throws IOException, ServiceException {
		// This request has no parameters. The whole user list comes back under "user.LIST".
		conn.request(APIConstants.COMMAND_USER_FIND_ALL);
		return getList(conn, conn.call());
	}

	/**
	 * Find user audit log details for specific user.
	 */
	public List<AuditLog> getAuditLog() throws IOException, ServiceException {
		// 512 is passed through to AuditLog.get together with the record, and the log is fetched
		// for this user's record.
		return AuditLog.get(conn, 512, user);
	}
	
	/**
	 * Find session audit log details for specific user.
	 */
	public List<AuditLog> getSessionAuditLog() throws IOException, ServiceException {
		return AuditLog.getSessionLog(conn, user);
	}

	/**
	 * Get a single user by ID, if present.
	 * 
	 * @param conn APIClientConnection
	 * @param id usersid
	 * @return User, if it exists, null if not
	 * @throws IOException
	 * @throws ServiceException
	 * @deprecated use findByUuid instead
	 */
	@Deprecated
	public static User findById(APIClientConnection conn, int id)
				throws IOException, ServiceException {
		// the root user maps directly, others go through the legacy id map
		String uuid = (id==1)?"1":LegacyIdMap.getInstance().getUuidByLegacyId(id);
		// Any id other than 1 with no entry in the legacy map is rejected here, before a request
		// is sent.
		if (TextUtils.isEmpty(uuid))
			throw APIException.invalid("User", "ID");
		return findByUuid(conn, uuid);
	}

	/**
	 * Get a single user by UUID, if present.
	 * 
	 * @param conn APIClientConnection
	 * @param uuid users uuid or 'this'
	 * @return User, if it exists, null if not
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static User findByUuid(APIClientConnection conn, String uuid)
				throws IOException, ServiceException {
		// An empty UUID fails here without a round trip. According to the Javadoc, the value
		// "this" is also accepted.
		if( TextUtils.isEmpty(uuid) )
			throw APIException.invalid("User", "UUID");
		conn.request(APIConstants.COMMAND_USER_FIND_ID);
		conn.writeEntry("user.uuid", uuid);
		// When the response has no "user.DBO" section, readUser returns null rather than throwing.
		return readUser(conn, conn.call());
	}

	/**
	 * Get a single user by full login name.
	 * 
	 * @param conn APIClientConnection
	 * @param login user login
	 * @return User, if it exists, null if not
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static User findByLogin(APIClientConnection conn, String login)
				throws IOException, ServiceException {
		if( TextUtils.isEmpty(login) )
			throw APIException.invalid("User", "Login");
		conn.request(APIConstants.COMMAND_USER_FIND_LOGIN);
		conn.writeEntry("user.login", login);
		return readUser(conn, conn.call());
	}

	/**
	 * Find Users by the provided filter.
	 * 
	 * @param conn APIClientConnection
	 * @param filter QueryFilter
	 * @return QueryResponse
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static QueryResponse findFiltered(APIClientConnection conn,
			QueryFilter filter) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_USER_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		// The filtered results are returned raw from the "user.LIST" section and are not wrapped
		// as User objects.
		return conn.call().getFilterResults("user.LIST");
	}

	/**
	 * Adds a user.
	 * 
	 * @return a User instance updated from the DBO
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public User create() throws IOException, ServiceException {
		String uuid = user.getUuid();
		// create is only allowed while the uuid is UID_NONE. A record that is already persistent
		// must go through update().
		if( !UserDBO.isNone(uuid) )
			throw APIException.live("User");
		conn.request(APIConstants.COMMAND_USER_ADD);
		writeDBO();
		UserDBO data = readDBO(conn.call());
		// A successful call without a record in the response is still an error. Otherwise this
		// instance would be left without server-assigned fields.
		if( data==null )
			throw APIException.missing("user.DBO");
		// The record is replaced with the server's copy. This is how the new uuid becomes visible
		// through getUuid().
		return wrap(data);
	}

	/**
	 * Updates a user.
	 * 
	 * @return a User instance updated from the DBO
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public User update() throws IOException, ServiceException {
		// The id is checked before any request is started, so a dead user never sends a partial
		// request.
		checkLive();
		conn.request(APIConstants.COMMAND_USER_UPD);
		writeDBO();
		UserDBO data = readDBO(conn.call());
		if( data==null )
			throw APIException.missing("user.DBO");
		return wrap(data);
	}

	/**
	 * Deletes a user.<p>
	 * 
	 * The ID field of this User object is reset after invoking this method to
	 * prevent accidentally saving a previously used ID.
	 * 
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public void delete() throws IOException, ServiceException {
		String uuid = checkLive();
		deleteByUuid(conn, uuid);
		// The uuid is reset only after the server delete succeeds. create() then treats the object
		// as new, and the other live operations reject it through checkLive().
		user.setUuid(UserDBO.UID_NONE);
	}

	/**
	 * Deletes a user given an "active" APIClientConnection. This method does
	 * not require an instance of User.
	 * <b>The root user may not be deleted.</b>
	 * 
	 * @param conn APIClientConnection
	 * @param id usersid
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 * @deprecated use deleteByUuid instead
	 */
	@Deprecated
	public static void deleteById(APIClientConnection conn, int id)
				throws IOException, ServiceException {
		// Unlike findById, id 1 gets no special mapping here and is resolved through the legacy
		// map too.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(id);
		if (TextUtils.isEmpty(uuid))
			throw APIException.invalid("User", "ID").wrap();
		deleteByUuid(conn, uuid);
	}

	/**
	 * Deletes a user given an "active" APIClientConnection. This method does
	 * not require an instance of User.
	 * <b>The root user may not be deleted.</b>
	 * 
	 * @param conn APIClientConnection
	 * @param uuid users uuid
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public static void deleteByUuid(APIClientConnection conn, String uuid)
				throws IOException, ServiceException {
		if( TextUtils.isEmpty(uuid) )
			throw APIException.invalid("User", "ID");
		// The root user is refused on the client side, before the delete request is sent.
		if( UserDBO.isRoot(uuid) )
			throw new APIException("UserRootIsMagic");
		conn.request(APIConstants.COMMAND_USER_DEL);
		conn.writeEntry("user.uuid", uuid);
		conn.call();
	}

	/**
	 * Resets the license.
	 * 
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public void resetLicense() throws IOException, ServiceException {
		String uuid = checkLive();
		conn.request(APIConstants.COMMAND_USER_RESET_LICENSE);
		conn.writeEntry("user.uuid", uuid);
		conn.call();
	}

	/**
	 * Resets the login.
	 * 
	 * @throws IOException if an error occurs on communication
	 * @throws ServiceException
	 */
	public void resetLogin() throws IOException, ServiceException {
		String uuid = checkLive();
		conn.request(APIConstants.COMMAND_USER_RESET_LOGIN);
		conn.writeEntry("user.uuid", uuid);
		conn.call();
	}

	/**
	 * Unlock a user account.
	 * 
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void unlockAccount() throws IOException, ServiceException {
		String uuid = checkLive();
		conn.request(APIConstants.COMMAND_USER_UNLOCK);
		conn.writeEntry("user.uuid", uuid);
		conn.call();
	}

	/**
	 * Return a set of enum permissions for this user.
	 * 
	 * @return a set of BrinoNix Permission instances
	 * @throws IOException
	 * @throws ServiceException
	 * @deprecated use getPrivileges() instead
	 */
	@Deprecated
	public EnumSet<Permission> getPermissions() throws IOException, ServiceException {
		String uuid = checkLive();
		conn.request(APIConstants.COMMAND_USER_GET_PERMS);
		conn.writeEntry("user.uuid", uuid);
		
		// Process the response
		APIRequest resp = conn.call();
		EnumSet<Permission> perms = EnumSet.noneOf(Permission.CLASS);
		Object[] array = resp.getArray("permission.LIST");
		// If the response has no permission list, the result is an empty set rather than an error.
		if( array==null ) return perms;	// safety valve
		for( Object obj : array ) {
			try {
				// Entries that are not strings are skipped, and names that do not convert to a
				// Permission are dropped without notice.
				if (obj instanceof String)
					perms.add(TextUtils.toEnum(Permission.CLASS, (String) obj));
			} catch( Exception e ) {
				// ignore invalid permission name(s)
			}
		}
		return perms;
	}

	/**
	 * Return a set of extensible enum privileges for this user
	 * 
	 * @return a set of BrinoNix Privilege instances
	 * @throws IOException
	 * @throws ServiceException
	 */
	public ExtensibleEnumSet<Privilege> getPrivileges() throws IOException, ServiceException {
		String uuid = checkLive();
		conn.request(APIConstants.COMMAND_USER_GET_PERMS);
		conn.writeEntry("user.uuid", uuid);

		// Process the response
		APIRequest resp = conn.call();
		// Unlike getPermissions, names that do not convert are registered as new Privileges, so no
		// entry from the server is lost.
		ExtensibleEnumSet<Privilege> perms = ExtensibleEnumSet.noneOf(Privilege.CLASS);
		Object[] array = resp.getArray("permission.LIST");
		if( array==null ) return perms;	// safety valve
		for( Object obj : array ) {
			if (obj instanceof String) {
				String name = (String) obj;
				Privilege p = null;
				try {
					p = TextUtils.toExtensibleEnum(Privilege.CLASS, name);
				} catch( Exception e ) {	// unknown name: register it
					// Registering a privilege changes global Privilege state, not only this result
					// set.
					p = Privilege.registerPrivilege(name);
				}
				perms.add(p);
			}
		}
		return perms;
	}

	/**
	 * Find the IDs of all AccessGroups that may be assigned to this user.
	 * @param direct Only directly assigned IDs,
	 *   otherwise include inherited IDs
	 * @return assigned IDs
	 * @throws ServiceException 
	 * @throws IOException 
	 */
	public BitSet getAccessGroups(boolean direct) throws IOException, ServiceException {
		// Unlike the other operations, this does not call checkLive, so an empty uuid is passed
		// straight to AccessGroup.
		return AccessGroup.findByUserUuid(conn, getUuid(), direct);
	}

	/**
	 * Add an AccessGroup to this user.
	 * 
	 * @param laccid AccessGroup ID
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void addAccessGroup(int laccid) throws IOException, ServiceException {
		String uuid = checkLive();
		// Access group ids must be positive. Zero and negative ids are rejected before the
		// request.
		if( laccid<=0 )
			throw APIException.invalid("AccessGroup", "ID");
		conn.request(APIConstants.COMMAND_ACCESS_ADD_USER);
		conn.writeEntry("level.level", laccid);
		conn.writeEntry("access.useruuid", uuid);
		conn.call();
	}

	/**
	 * Remove the given AccessGroup ID from this user.
	 * 
	 * @param laccid AccessGroup ID
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void deleteAccessGroup(int laccid) throws IOException, ServiceException {
		String uuid = checkLive();
		if( laccid<=0 )
			throw APIException.invalid("AccessGroup", "ID");
		// The parameters match addAccessGroup; only the request code differs.
		conn.request(APIConstants.COMMAND_ACCESS_DEL_USER);
		conn.writeEntry("level.level", laccid);
		conn.writeEntry("access.useruuid", uuid);
		conn.call();
	}

	/**
	 * Create the user instance from the given APIRequest.
	 * @param req APIRequest
	 * @return a User instance, or null if the response holds no user
	 * @throws APIException
	 */
	private static User readUser(APIClientConnection conn, APIRequest req)
				throws APIException {
		UserDBO data = readDBO(req);
		// A missing record maps to null. This is what gives the find methods their "null if not
		// found" result.
		return data!=null ? new User(conn, data) : null;
	}
	/**
	 * Read a user record from the specified response section.
	 * 
	 * @param req response section
	 * @return User.DBO instance
	 * @throws APIException
	 */
	private static UserDBO readDBO(APIRequest req) throws APIException {
		Object[] data = req.getArray("user.DBO");
		// The first section entry is not read: fromArray receives the whole array and fills a
		// fresh UserDBO.
		return (data==null) ? null : new UserDBO().fromArray(data);
	}
	/**
	 * Write the current user.
	 * @throws IOException
	 */
	private void writeDBO() throws IOException {
		conn.writeEntry("user.DBO", user);
	}
	/**
	 * Build a list of User instance using the given response section.
	 * 
	 * @param resp apirequest response section
	 * @return list of users
	 * @throws APIException
	 */
	private static List<User> getList(APIClientConnection conn, APIRequest resp)
				throws APIException {
		Object[] list = resp.getArray("user.LIST");
		// A missing list yields an empty, modifiable list, never null.
		if( list==null ) return new ArrayList<User>();
		List<User> users = new ArrayList<User>(list.length);
		for( Object _user : list )
			users.add(new User(conn, new UserDBO().fromArray((Object[]) _user)));
		return users;
	}

	/**
	 * Get the id of the UserDBO, must translate existing UUIDs into
	 * int ID using LegacyIdMap.
	 * @return int, ID or 0 (default)
	 * @deprecated
	 */
	@Deprecated
	public int getUserId() {
		// The uuid is resolved through the legacy map, so the returned value comes from that map
		// rather than from the record itself.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(user.getUuid());
	}
	public String getUuid() { return user.getUuid(); }
	/**
	 * Get the level hint.
	 */
	public int getLevelHint() { return user.getLevelHint(); }
	/**
	 * Get the user's full name.
	 */
	public String getName() { return user.getName(); }
	/**
	 * Get the domain for which this user exists.
	 */
	public String getDomain() { return user.getDomain(); }
	/**
	 * Get the user's email address.
	 */
	public String getEmail() { return user.getEmail(); }
	/**
	 * Get the user's full login name.
	 */
	public String getLogin() { return user.getLogin(); }
	/**
	 * Get the user's maximum number of simultaneous builds.
	 */
	public int getMaxBuilds() { return user.getMaxBuilds(); }
	/**
	 * Get the password updated date/time.
	 */
	public int getPasswordUpdated() { return user.getPasswordUpdated(); }
	/**
	 * Get whether or not the password expires.
	 */
	public boolean getPasswordExpires() { return user.getPasswordExpires(); }
	/**
	 * Get whether or not the password has expired.
	 */
	public boolean getPasswordExpired() { return user.getPasswordExpired(); }
	/**
	 * Get the user's time zone.
	 */
	public String getTimeZone() { return user.getTimeZone(); }
	/**
	 * Get the user's date format.
	 */
	public String getDateFormat() { return user.getDateFormat(); }
	/**
	 * Get whether or not to disable schedules during Wake Up Period.
	 */
	public boolean getPriority() { return user.getPriority(); }

	public UserDBO.UserType getUserType() {
		return user.getUserType();
	}
	public String getLocale() { return user.getLocale(); }
	/**
	 * Get whether or not the user is set up to be authenticated
	 * by an LDAP server.
	 */
	public boolean getLdap() { return user.getLdap(); }
	/**
	 * Get the user's failed login count.
	 */
	public int getFailCount() { return user.getFailCount(); }
	/**
	 * Get the user's failed login state.
	 */
	public int getFailState() { return user.getFailState(); }
	/**
	 * Get the user's failed login time.
	 */
	public int getFailStamp() { return user.getFailStamp(); }

	/**
	 * Set the level hint.
	 */
	public void setLevelHint(int level) {
		user.setLevelHint(level);
	}
	/**
	 * Set the user's full name.
	 * 
	 * @param name User name
	 */
	public void setName(String name) {
		user.setName(name);
	}
	/**
	 * Set the user's email address.
	 */
	public void setEmail(String email) {
		user.setEmail(email);
	}
	/**
	 * Set the user's full login name.
	 */
	public void setLogin(String login) {
		user.setLogin(login);
	}
	/**
	 * Sets a new encrypted password on this user.
	 * 
	 * @param password user password to be set
	 */
	public void setPassword(String password) throws APIException {
		String _password = null;
		try {
			// A null password is encrypted as the empty string, so the record always receives an
			// encrypted value.
			_password = PasswordManager.getInstance().encrypt((password!=null)?password:"");
		} catch( Exception e ) {
			// Any encryption failure, checked or not, is rethrown as an APIException with the
			// original cause attached.
			throw new APIException("PasswordEncryptionFailed", e);
		}
		user.setPassword(_password);
	}
	/**
	 * Set the user's maximum number of simultaneous builds.
	 */
	public void setMaxBuilds(int maxbuilds) {
		user.setMaxBuilds(maxbuilds);
	}
	/**
	 * Set whether or not the password expires.
	 */
	public void setPasswordExpires(boolean pexpire) {
		user.setPasswordExpires(pexpire);
	}
	/**
	 * Set the user's time zone.
	 */
	public void setTimeZone(String tzone) {
		user.setTimeZone(tzone);
	}
	/**
	 * Set the user's time zone by zone ID.
	 */
	public void setTimeZoneByZoneId(String tzoneId) {
		try {
			// This performs a server round trip. If no zone is found, the current time zone is
			// left unchanged.
			TimeZone zone = TimeZone.findById(conn, tzoneId);
			if( zone!=null )
				setTimeZone(zone.getUuid());
		} catch( IOException ioe ) {
			// IOException is wrapped because this setter declares no checked exceptions.
			throw APIException.unexpected(ioe).wrap();
		} catch( ServiceException se ) {
			throw se.wrap();
		}
	}
	/**
	 * Set the user's date format.
	 */
	public void setDateFormat(String datefmt) {
		user.setDateFormat(datefmt);
	}
	/**
	 * Set whether or not to disable schedules during Wake Up Period.
	 */
	public void setPriority(boolean priority) {
		user.setPriority(priority);
	}
	/**
	 * Set the user locale
	 */
	public void setLocale(String locale) {
		user.setLocale(locale);
	}
	/**
	 * Set persistent data
	 */
	public void setData(String data) {
		// Persistent data set here is sent on the next create or update, then cleared by wrap().
		user.setData(data);
	}
	/**
	 * Set whether or not the user is set up to be authenticated
	 * by an LDAP server.
	 */
	public void setLdap(boolean ldap) {
		user.setLdap(ldap);
	}

	public void setUserType(UserDBO.UserType userType) {
		user.setUserType(userType);
	}
}
