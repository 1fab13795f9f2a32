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
 * Information about a single BrinoNix user.<br>
 * <br>
 * User objects are used to manipulate and hold user access information.  They contain
 * simple methods to read and write user objects and the methods are "static",
 * meaning that they can be invoked independent of any object.<br>
 * <br>
 * Each user object can have add and delete commands called on them and the
 * relevant ID is supplied directly by the associated user object.  While
 * an ID is always required, it doesn't have to be set explicitly unless
 * one wants to use the object to create a new user record.
 */
public class User
{
	/** Connection to use when communicating with the BFCS. */
	private final APIClientConnection conn;

	/** User base object for this user. */
	private UserDBO user;

	// ---------------------------------------------------------------------------

	/**
	 * Creates an "empty" user object (no real user ID).
	 * <br><br>
	 * <i>Note: It is not possible to use the "this" object to add unless the internal object
	 * is set via one of the getXXX calls or set to a different user object
	 * by the caller.</i>
	 * 
	 * @param conn	API connection to use for communications with the BFCS.
	 */
	public User(APIClientConnection conn)
	{
		// Delegates with a null base object, which the two-argument constructor replaces with a
		// fresh UserDBO, so the wrapped object is never null.
		this(conn, null);
	}

	// ---------------------------------------------------------------------------

	/*
	 * Creates a user instance based on a particular user base object.
	 */
	User(APIClientConnection conn, UserDBO user)
	{
		// Substituting an empty UserDBO keeps every getter and setter free of null checks; an
		// object built this way has no live ID until create() or a lookup fills it.
		if(user == null) user = new UserDBO();
		this.conn = conn;
		this.user = user;
	}

	// ---------------------------------------------------------------------------

	/*
	 * Sets/wraps an internal UserDBO (for reading only!) to the object.
	 * Erases any sensitive information (password) from the object in case
	 * the caller tries to re-write the object.
	 */
	private User wrap(UserDBO user)
	{
		// A null argument leaves the current base object in place and still returns this, so
		// callers can chain without a separate null test.
		if(user != null)			// If setting data ...
		{
			this.user = user;
			// The password and data fields are cleared on every wrapped server copy, so a later
			// update() built from this object does not send them back unless a setter sets them
			// again.
			this.user.setPassword(null);
			this.user.setData(null);
		}

		return(this);
	}

	// ---------------------------------------------------------------------------

	/*
	 * Checks to see whether the object has a live and well user ID associated with it.
	 * Throws a dead/invalid exceptions as needed.
	 */
	private String checkLive()
		throws APIException
	{
		// The ID is read through getUuid() so that this check and the public getter always agree
		// on what the current ID is.
		String userUuid = getUuid();
		if(TextUtils.isEmpty(userUuid))
		{
			// An ID that UserDBO treats as "none", such as the one delete() sets, is reported as a
			// dead object; any other empty value is reported as an invalid ID.
			if(UserDBO.isNone(userUuid)) throw APIException.dead("User");
			throw APIException.invalid("User", "ID");
		}
		return(userUuid);
	}

	// ===========================================================================

	/**
	 * Finds all defined users and returns a list of user objects.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @return	List of user objects.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public static List<User> findAll(APIClientConnection conn)
		throws IOException, ServiceException
	{
		// Request code 513 lists every user; the reply is read from the "user.LIST" array by
		// getList().
		conn.request(APIConstants.COMMAND_USER_FIND_ALL);
		return(User.getList(conn, conn.call()));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Finds a user object associated with a particular ID.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param userId	The user ID to find.
	 * @return	User object or {@code null} if not found.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	@Deprecated
	public static User findById(APIClientConnection conn, int userId)
		throws IOException, ServiceException
	{
		// Special case
		String userUuid;
		// Legacy ID 1 maps straight to the UUID "1" and skips the legacy map, so it resolves even
		// when no mapping was ever created for it.
		if(userId == 1) userUuid = "1";
		else userUuid = LegacyIdMap.getInstance().getUuidByLegacyId(userId);

		// Only IDs handed out earlier by getUserId() in this JVM are in the map; any other ID
		// fails here before a request is sent.
		if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "ID");

		return(User.findByUuid(conn, userUuid));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Finds a user object associated with a particular ID.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param userUuid	The user ID to find.
	 * @return	User object or {@code null} if not found.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public static User findByUuid(APIClientConnection conn, String userUuid)
		throws IOException, ServiceException
	{
		// The check runs before conn.request(), so an empty UUID never starts a request on the
		// connection.
		if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "UUID");

		conn.request(APIConstants.COMMAND_USER_FIND_ID);
		conn.writeEntry("user.uuid", userUuid);
		// readUser() returns null when the reply has no "user.DBO" entry, which is the "not found"
		// case named in the Javadoc.
		return(User.readUser(conn, conn.call()));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Finds a user object associated with a particular login.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param login	The login to find.
	 * @return	User object, {@code null} if not found.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public static User findByLogin(APIClientConnection conn, String login)
		throws IOException, ServiceException
	{
		// An empty login is rejected on the client side before any request is started.
		if(TextUtils.isEmpty(login)) throw APIException.invalid("User", "Login");

		conn.request(APIConstants.COMMAND_USER_FIND_LOGIN);
		conn.writeEntry("user.login", login);
		return(User.readUser(conn, conn.call()));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Finds a list of users that match a particular query filter.
	 * 
	 * <table>
	 * <caption>Query Entrys and Actions</caption>
	 * <thead>
	 * <tr><th>Entry</th><th>Type</th><th>Description</th></tr>
	 * </thead>
	 * <tbody>
	 * <tr><td>userUuid</td><td>String</td><td>User ID of the user (special ROOT value is ignored).</td></tr>
	 * <tr><td>login</td><td>String</td><td>Optional login identifier (ignoring disabled users).</td></tr>
	 * <tr><td>user</td><td>String</td><td>Optional user name.</td></tr>
	 * <tr><td>domain</td><td>String</td><td>Optional user domain.</td></tr>
	 * <tr><td>email</td><td>String</td><td>Optional user e-mail.</td></tr>
	 * <tr><td>timeZone</td><td>String</td><td>Optional time zone ID.</td></tr>
	 * <tr><td>builds</td><td>String</td><td>Optional maximum builds range.</td></tr>
	 * <tr><td>expires</td><td>String</td><td>Optional password expiration range.</td></tr>
	 * <tr><td>pwUpdated</td><td>String</td><td>Optional password update date range.</td></tr>
	 * <tr><td>priority</td><td>String</td><td>1=Priority users, 2=Non-Priority users</td></tr>
	 * <tr><td>orderBy</td><td>String</td><td><i>userId</i>, <i>user</i>, <i>domain</i>, <i>email</i>, <i>locale</i>,
	 * <i>timeZone</i>, <i>maxbuilds</i>, <i>created</i>, <i>account</i>, <i>login</i>.</td></tr>
	 * <tr><td>orderByDir</td><td>String</td><td>ASC, DESC</td></tr>
	 * <tr><td>startRow</td><td>Integer</td><td>Optional starting row (0-relative).</td></tr>
	 * <tr><td>resultLimit</td><td>Integer</td><td>Optional maximum return results (0 = default maximum).</td></tr>
	 * </tbody>
	 * </table>
	 * <br>
	 * <br><i>All value entries are case insensitive.</i><br>
	 * <br>
	 * QueryResponse.getFilterListName() returns user.LIST.<br>
	 * <br>
	 * Special user: examples:<br>
	 * user=~root<br>
	 * user=admin<br>
	 * user=^build<br>
	 * user=*test*<br>
	 * <ul>
	 * <li>Optionally starting with a ^ for explict start match (default is "ends with").</li>
	 * <li>Optionally starting/ending with a * for partial match (default is exact match).</li>
	 * <li>Optionally starting with a ~ for not match (e.g. ~root includes all but root user).</li>
	 * </ul>
	 * <br>
	 * Login: a text value.  Special cases "NULL" or "NONE" returns users with no login identifier.<br>
	 * Email: a text value.   Special cases "NULL" or "NONE" returns users with no e-mail.<br>
	 * TimeZone:  a text value.  Special case "default" returns the default time zone.<br>
	 * Builds, Expires, PwUpdated:  use range syntax [min],[max] to match (i.e. "0,1" to match value &lt;= 1).  Either or all may be replaced with -.<br> 
	 * <br>
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param filter	Query filter containing the query criteria.
	 * @return	Filtered user query results.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter)
		throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_USER_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		// The list name passed here must match "user.LIST", the name given in the Javadoc table
		// for QueryResponse.getFilterListName().
		return(conn.call().getFilterResults("user.LIST"));
	}

	// ===========================================================================

	/**
	 * Creates a new user based on this user object.
	 * 
	 * @return	Base user object based on the created user.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public User create()
		throws IOException, ServiceException
	{
		// Make sure there is no valid user attached to object
		String userId = this.user.getUuid();
		// Only an object whose ID is "none" may be created, so calling create() twice on the same
		// object fails here rather than adding a duplicate user.
		if(!UserDBO.isNone(userId)) throw APIException.live("User");

		// Make request to create new user
		conn.request(APIConstants.COMMAND_USER_ADD);
		// The base object is written after request() and before call(); writing it outside that
		// window would not attach it to this request.
		writeDBO();
		UserDBO user = User.readDBO(conn.call());
		// A reply with no user record is treated as an error, not a null result, because create()
		// always returns a usable object.
		if(user == null) throw APIException.missing("user.DBO");

		// Set to the new user
		return(wrap(user));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Updates the user based on this user object (ID must be set).
	 * 
	 * @return	Base user object based on the updated user.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public User update()
		throws IOException, ServiceException
	{
		// Make sure there is a valid user attached to object
		this.checkLive();

		// Make request to update the user
		conn.request(APIConstants.COMMAND_USER_UPD);
		// The full base object is sent, so any field left unset is sent as it stands; after wrap()
		// that includes the cleared password and data fields.
		writeDBO();
		UserDBO user = User.readDBO(conn.call());
		// A reply with no user record is treated as an error, the same as in create().
		if(user == null) throw APIException.missing("user.DBO");

		// Set to the updated user's information
		return(wrap(user));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Deletes the user referenced by this user object.
	 * 
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public void delete()
		throws IOException, ServiceException
	{
		// checkLive() rejects a dead or empty object before the delete request is sent.
		String userUuid = this.checkLive();
		User.deleteByUuid(conn, userUuid);
		// The ID is set to "none" only after the server call returns, so a failed delete leaves
		// the object live. Afterward, checkLive() reports it as dead and create() may use it
		// again.
		user.setUuid(UserDBO.UID_NONE);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Deletes the user referenced by an ID.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param userId	The user ID of the user to delete (ROOT user ID is magic).
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	@Deprecated
	public static void deleteById(APIClientConnection conn, int userId)
		throws IOException, ServiceException
	{
		// Unlike findById(), ID 1 gets no special case here, and the root UUID is refused by
		// deleteByUuid() in any case.
		String userUuid = LegacyIdMap.getInstance().getUuidByLegacyId(userId);
		// Unlike the other checks, this exception is wrapped before it is thrown.
		if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "ID").wrap();
		User.deleteByUuid(conn, userUuid);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Deletes the user referenced by an ID.
	 * 
	 * @param conn	Connection to use for API communications with the BFCS.
	 * @param userUuid	The user ID of the user to delete (ROOT user ID is magic).
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public static void deleteByUuid(APIClientConnection conn, String userUuid)
		throws IOException, ServiceException
	{
		if(TextUtils.isEmpty(userUuid)) throw APIException.invalid("User", "ID");
		// The root user is refused on the client side before any request reaches the server.
		if(UserDBO.isRoot(userUuid)) throw new APIException("UserRootIsMagic");
		
		conn.request(APIConstants.COMMAND_USER_DEL);
		conn.writeEntry("user.uuid", userUuid);
		conn.call();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Resets the user's license status (new period allowed).
	 * 
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public void resetLicense()
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();
		// Request 534 resets the license state and returns nothing the client reads.
		conn.request(APIConstants.COMMAND_USER_RESET_LICENSE);
		conn.writeEntry("user.uuid", userUuid);
		conn.call();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Resets the user's login status (reset last login).
	 * 
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public void resetLogin()
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();
		// Request 533 resets the last-login state and returns nothing the client reads.
		conn.request(APIConstants.COMMAND_USER_RESET_LOGIN);
		conn.writeEntry("user.uuid", userUuid);
		conn.call();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the associated fixed permissions available to the user.
	 * 
	 * @return	Set of permission flags.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	@Deprecated
	public EnumSet<Permission> getPermissions()
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();

		// This is the same request code as getPrivileges(); the two methods differ only in how
		// they read the names in the reply.
		conn.request(APIConstants.COMMAND_USER_GET_PERMS);
		conn.writeEntry("user.uuid", userUuid);
		APIRequest resp = conn.call();

		// The result is empty, not null, when the reply has no "permission.LIST".
		EnumSet<Permission> perms = EnumSet.noneOf(Permission.CLASS);
		Object[] array = resp.getArray("permission.LIST");
		if(array == null) return(perms);

		for(Object perm : array)
		{
			// Names that are not Permission constants, and entries that are not strings, are
			// dropped silently, so the set can hold fewer entries than the reply.
			try
			{
				if(perm instanceof String)
					perms.add(TextUtils.toEnum(Permission.CLASS, (String)perm));
			}
			catch(Exception ee)
			{}
		}

		return(perms);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the privileges available to the user; unknown names are
	 * registered as new privileges.
	 * 
	 * @return	Set of privileges.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 */
	public ExtensibleEnumSet<Privilege> getPrivileges()
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();

		conn.request(APIConstants.COMMAND_USER_GET_PERMS);
		conn.writeEntry("user.uuid", userUuid);
		APIRequest resp = conn.call();

		ExtensibleEnumSet<Privilege> perms = ExtensibleEnumSet.noneOf(Privilege.CLASS);
		Object[] array = resp.getArray("permission.LIST");
		if(array == null) return(perms);

		for(Object perm : array)
		{
			if(perm instanceof String)
			{
				String name = (String)perm;
				Privilege priv;
				try
				{
					// A name that does not convert is registered as a new Privilege rather than
					// dropped, so every string entry in the reply ends up in the set.
					priv = TextUtils.toExtensibleEnum(Privilege.CLASS, name);
				}
				catch(Exception ee)
				{
					priv = Privilege.registerPrivilege(name);
				}
				perms.add(priv);
			}
		}

		return(perms);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the access group membership for this user.
	 * 
	 * @param direct	{@code false} returns implied groups, {@code true} returns direct groups.
	 * @return	Bitset for access groups.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 *
	 * @see com.brinonix.services.client.dbo.AccessGroup <@link AccessGroup>
	 */
	public BitSet getAccessGroups(boolean direct)
		throws IOException, ServiceException
	{
		// No liveness check is made here, so a user with no ID is passed straight to AccessGroup.
		return(AccessGroup.findByUserUuid(conn, this.getUuid(), direct));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets constitutent membership of an access group.
	 * <br><br>
	 * <i>Note: Only associated administrators ("ADMIN_CONST_USERS" and "ADMIN_NOCONSTUSERS" permissions)
	 * or the "ROOT" user may perform this action, but the callee must also be associated with the
	 * access group denoted by "level" or a "permission denied" error is reported by the server.
	 * Additionally, the "ROOT" user may be added to groups, but not deleted from groups
	 * (which may result in an error).</i>
	 * 
	 * @param level	Access level of the group.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 *
	 * @see com.brinonix.services.client.dbo.AccessGroup <@link AccessGroup>
	 */
	public void addAccessGroup(int level)
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();
		// Group levels start at 1; zero or a negative level is rejected before any request is
		// sent.
		if(level <= 0) throw APIException.invalid("AccessGroup", "ID");

		conn.request(APIConstants.COMMAND_ACCESS_ADD_USER);
		conn.writeEntry("level.level", level);
		conn.writeEntry("access.useruuid", userUuid);
		conn.call();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Deletes constitutent membership of an access group.
	 * <br><br>
	 * <i>Note: Only associated administrators ("ADMIN_CONST_USERS" and "ADMIN_NOCONSTUSERS" permissions)
	 * or the "ROOT" user may perform this action, but the callee must also be associated with the
	 * access group denoted by "level" or a "permission denied" error is reported by the server.
	 * Additionally, the "ROOT" user may be added to groups, but not deleted from groups
	 * (which may result in an error).</i>
	 * 
	 * @param level	Access level of the group denied.
	 *
	 * @throws IOException	Network I/O error occurred.
	 * @throws ServiceException	A service exception occurred or there was an API error.
	 *
	 * @see com.brinonix.services.client.dbo.AccessGroup <@link AccessGroup>
	 */
	public void deleteAccessGroup(int level)
		throws IOException, ServiceException
	{
		String userUuid = this.checkLive();
		// The same level rule applies as for adding; the server may still refuse to remove the
		// root user.
		if(level <= 0) throw APIException.invalid("AccessGroup", "ID");

		conn.request(APIConstants.COMMAND_ACCESS_DEL_USER);
		conn.writeEntry("level.level", level);
		conn.writeEntry("access.useruuid", userUuid);
		conn.call();
	}

	// ===========================================================================
	// Static helper methods

	private static User readUser(APIClientConnection conn, APIRequest req)
		throws APIException
	{
		UserDBO user = User.readDBO(req);
		// A reply without "user.DBO" gives null rather than an empty user, so the find methods can
		// signal "not found".
		return(user != null ? new User(conn, user) : null);
	}

	// ---------------------------------------------------------------------------

	private static UserDBO readDBO(APIRequest req)
		throws APIException
	{
		Object[] data = req.getArray("user.DBO");
		// The record arrives as a field array and is rebuilt into a new UserDBO.
		return(data != null ? (new UserDBO().fromArray(data)) : null);
	}

	// ---------------------------------------------------------------------------

	private void writeDBO()
		throws IOException
	{
		// Sends the current base object as it stands, including any encrypted password set through
		// setPassword().
		conn.writeEntry("user.DBO", user);
	}

	// ---------------------------------------------------------------------------

	private static List<User> getList(APIClientConnection conn, APIRequest resp)
		throws APIException
	{
		Object[] list = resp.getArray("user.LIST");
		// A reply with no list gives an empty mutable list, never null.
		if(list == null) return(new ArrayList<User>());

		List<User> users = new ArrayList<User>(list.length);
		for(Object user : list)
			users.add(new User(conn, new UserDBO().fromArray((Object[])user)));

		return(users);
	}

	// ===========================================================================

	/**
	 * Deprecated method utilizing a legacy BrinoNix ID for a user.
	 * A new mapping is created if there is none yet; returns zero if the
	 * object has no user ID.
	 * 
	 * @return	A probably(?) unique legacy ID.
	 * @deprecated
	 */
	@Deprecated
	public int getUserId()
	{
		// This can create a new legacy mapping as a side effect, so even a read-only call changes
		// the shared map.
		return(LegacyIdMap.getInstance().getLegacyIdByUuid(user.getUuid()));
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user ID associated with this object.
	 * 
	 * @return	Set to {@code null} if there is no user associated with the object.
	 */
	public String getUuid()
	{
		return(user.getUuid());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user level "hint" (used when displaying user to indicate some
	 * formal level concept in UI).
	 * 
	 * @return	Level hint.
	 */
	public int getLevelHint()
	{
		return(user.getLevelHint());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user name.
	 * 
	 * @return	User name.
	 */
	public String getName()
	{
		return(user.getName());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user domain (if any).
	 * 
	 * @return	Users domain (might be <code>null</code>).
	 */
	public String getDomain()
	{
		return(user.getDomain());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user e-mail (if any).
	 * 
	 * @return	Users e-mail (might be <code>null</code>).
	 */
	public String getEmail()
	{
		return(user.getEmail());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user login name (if any).
	 * 
	 * @return	Login name (might be <code>null</code>).
	 */
	public String getLogin()
	{
		return(user.getLogin());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the maximum number of parallel builds.
	 * 
	 * @return	Maximum number of parallel builds.
	 */
	public int getMaxBuilds()
	{
		return(user.getMaxBuilds());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the date the password was last updated.
	 * 
	 * @return	Last updated date.
	 */
	public int getPasswordUpdated()
	{
		return(user.getPasswordUpdated());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the password expires setting.
	 * 
	 * @return	True if the user password expires.
	 */
	public boolean getPasswordExpires()
	{
		return(user.getPasswordExpires());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the password expired setting.
	 * 
	 * @return	True if the user password has expired.
	 */
	public boolean getPasswordExpired()
	{
		return(user.getPasswordExpired());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the time zone associated with this user (if any).
	 * 
	 * @return	Users time zone (might be <code>null</code>).
	 */
	public String getTimeZone()
	{
		return(user.getTimeZone());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the date format for this user.
	 * 
	 * @return	Date format.
	 */
	public String getDateFormat()
	{
		return(user.getDateFormat());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the priority user setting.
	 * 
	 * @return	True if the user is prioritized.
	 */
	public boolean getPriority()
	{
		return(user.getPriority());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the locale for this user.
	 * 
	 * @return	Locale.
	 */
	public String getLocale()
	{
		return(user.getLocale());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Gets the user is LDAP setting.
	 * 
	 * @return	True if the user is externally managed.
	 */
	public boolean getLdap()
	{
		return(user.getLdap());
	}

	// ===========================================================================

	/**
	 * Sets the user level hint.
	 * 
	 * @param level	An integer based hint level.
	 */
	public void setLevelHint(int level)
	{
		user.setLevelHint(level);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the name for this user.
	 * 
	 * @param name	User name (cannot be {@code null}).
	 */
	public void setName(String name)
	{
		user.setName(name);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the email address for this user.
	 * 
	 * @param email	User e-mail (optional).
	 */
	public void setEmail(String email)
	{
		user.setEmail(email);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the login for this user.
	 * 
	 * @param login	User login (optional).
	 */
	public void setLogin(String login)
	{
		user.setLogin(login);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets a (new) encrypted password for this user.
	 * 
	 * @param password	User password (optional).
	 *
	 * @throws APIException	There was a password encrypted error.
	 */
	public void setPassword(String password)
		throws APIException
	{
		String encryptedPassword = null;
		try
		{
			// A null password is encrypted as the empty string, so the stored field always holds
			// an encrypted value, never null.
			encryptedPassword = PasswordManager.getInstance().encrypt((password != null ? password : ""));
		}
		catch(Exception ee)
		{
			// Any encryption failure is rethrown as an APIException with the original as its
			// cause, and the current password stays as it was.
			throw new APIException("PasswordEncryptionFailed", ee);
		}
		user.setPassword(encryptedPassword);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the maximum allowable builds for this user.
	 * 
	 * @param maxbuilds	Maximum concurrent builds.
	 */
	public void setMaxBuilds(int maxbuilds)
	{
		user.setMaxBuilds(maxbuilds);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the password expiration data.
	 * 
	 * @param pexpire	True if password expires.
	 */
	public void setPasswordExpires(boolean pexpire)
	{
		user.setPasswordExpires(pexpire);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the time zone for this user.
	 * 
	 * @param tzone	Time zone UUID.
	 */
	public void setTimeZone(String tzone)
	{
		user.setTimeZone(tzone);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the time zone for this user.
	 * <i><strong>Note:</strong> Performs a call to obtain the time zone by ID.</i>
	 * 
	 * @param tzoneId	Time zone ID.
	 */
	public void setTimeZoneByZoneId(String tzoneId)
	{
		try
		{
			// This makes a server call, and an unknown zone ID leaves the current time zone as it
			// was.
			TimeZone zone = TimeZone.findById(conn, tzoneId);
			if(zone != null)
			{
				setTimeZone(zone.getUuid());
			}
		}
		catch(IOException ioe)
		{
			// Checked errors are wrapped so that this setter can keep a signature with no throws
			// clause.
			throw APIException.unexpected(ioe).wrap();
		}
		catch(ServiceException se)
		{
			throw se.wrap();
		}
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the date format for this user.
	 * 
	 * @param datefmt	Date format.
	 */
	public void setDateFormat(String datefmt)
	{
		user.setDateFormat(datefmt);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the "priority" user status.
	 * 
	 * @param priority	True to set priority user.
	 */
	public void setPriority(boolean priority)
	{
		user.setPriority(priority);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the locale for this user.
	 * 
	 * @param locale	User locale.
	 */
	public void setLocale(String locale)
	{
		user.setLocale(locale);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the (arbitrary) data associated with this user (web interface?).
	 * 
	 * @param data	User data.
	 */
	public void setData(String data)
	{
		user.setData(data);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Sets the user as being LDAP maintained.
	 * 
	 * @param ldap	True if the user is LDAP managed.
	 */
	public void setLdap(boolean ldap)
	{
		user.setLdap(ldap);
	}

	// ===========================================================================

	/*
	 * Returns a string representation of the object.
	 * 
	 * @return	String representation of the user object.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(user.toString()).append("]");
		return(builder.toString());
	}

	// ===========================================================================

} /* END OF USER CLASS */
