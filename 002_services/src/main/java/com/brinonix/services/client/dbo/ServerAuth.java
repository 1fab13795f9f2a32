package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.ServerAuthDBO;
import com.brinonix.services.common.security.PasswordManager;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client wrapper around ServerAuthDBO. The password kept here is what the DBO holds, which is
 * encrypted when it was set with setPasswordAsClearText.
 */
public class ServerAuth {

    public static final Class<ServerAuth> CLASS = ServerAuth.class;

    /**
     * client object
     */
    private final APIClientConnection conn;

    /**
     * transfer object
     */
    private ServerAuthDBO auth;
    
    public ServerAuth(final APIClientConnection conn) {
        this(conn, null);
    }

    private ServerAuth(final APIClientConnection conn, final ServerAuthDBO auth) {
        this.auth = (auth == null) ? new ServerAuthDBO() : auth;
        this.conn = conn;
    }

    /**
     * A null DBO leaves the current one in place and still returns this wrapper.
     */
    private ServerAuth wrap(final ServerAuthDBO auth) {
        if (auth != null) this.auth = auth;
        return this;
    }

    public static List<ServerAuth> findAll(final APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERAUTH_FIND_ALL);
        return getList(conn, conn.call());
    }

    public static ServerAuth findByUuid(final APIClientConnection conn, final String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERAUTH_FIND_ID);
        conn.writeEntry("serverauth.uuid", uuid);
        return readServerAuth(conn, conn.call());
    }

    public static QueryResponse findFiltered(final APIClientConnection conn, final QueryFilter filter) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERAUTH_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("serverauth.LIST");
    }
    
    public static ServerAuth findByName(final APIClientConnection conn, final String name) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_SERVERAUTH_FIND_NAME);
        conn.writeEntry("serverauth.name", name);
        return readServerAuth(conn, conn.call());
    }
    

    /**
     * @param conn The API connection
     * @param authName The name of the serverauth
     * @return The ServerAuth object
     * @throws IOException failed communication with the server
     * @throws com.brinonix.services.common.ServiceException error from server
     * @deprecated Use findByName instead.
     */
    @Deprecated
    public static ServerAuth findById(APIClientConnection conn, String authName) throws IOException, ServiceException {
        // Same request as findByName; the legacy id is the auth name.
        conn.request(APIConstants.COMMAND_SERVERAUTH_FIND_NAME);
        conn.writeEntry("serverauth.name", authName);
        return readServerAuth(conn, conn.call());
    }

    /**
     * Adds a ServerAuth and returns the newly created object.
     *
     * @return The newly created serverauth object
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public ServerAuth create() throws IOException, ServiceException {
    	// Refuses to create from an object that is already live, so one wrapper is never created
    	// twice.
    	auth.checkDead();
        conn.request(APIConstants.COMMAND_SERVERAUTH_ADD);
        writeDBO();
        ServerAuthDBO localAuth = readDBO(conn.call());
        // create and update need an echoed DBO; a missing one throws instead of returning a
        // half-built object.
        if (localAuth == null) throw APIException.missing("serverauth.DBO");
        // The local password is copied onto the returned DBO before wrapping, so the value in the
        // local object is kept after the call.
        localAuth.setPassword(getPassword());
        return wrap(localAuth);
    }

    /**
     * Updates a serverauth
     * @return The updated serverauth object
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public ServerAuth update() throws IOException, ServiceException {
        auth.checkLive();
        conn.request(APIConstants.COMMAND_SERVERAUTH_UPD);
        writeDBO();
        ServerAuthDBO localAuth =  readDBO(conn.call());
        if (localAuth == null) throw APIException.missing("serverauth.DBO");
        localAuth.setPassword(getPassword());
        return wrap(localAuth);
    }

    /**
     * Deletes a ServerAuth
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public void delete() throws IOException, ServiceException {
        auth.checkLive();
        // The uuid is cleared only after the delete succeeds, so a failed call leaves this object
        // live.
        deleteByUuid(conn, auth.getUuid());
        auth.setUuid(null);
    }

    /**
     * Deletes a ServerAuth
     * @param conn The API connection object
     * @param uuid The unique ID for the auth
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     */
    public static void deleteByUuid(final APIClientConnection conn, final String uuid) throws IOException, ServiceException {
        // Rejects an empty uuid before opening a request.
        if (TextUtils.isEmpty(uuid)) throw APIException.invalid("ServerAuth", "ID");
        conn.request(APIConstants.COMMAND_SERVERAUTH_DEL);
        conn.writeEntry("serverauth.uuid", uuid);
        conn.call();
    }
    
    /**
     * Deletes a ServerAuth
     * @param conn The API connection object
     * @param authName The name of the auth
     * @throws IOException API Response IO Failed
     * @throws ServiceException Error reported by API Response
     * @deprecated Use {@link #delete()} or {@link #deleteByUuid(APIClientConnection, String)} instead
     */
    @Deprecated
    public static void deleteById(final APIClientConnection conn, final String authName) throws IOException, ServiceException {
        if (TextUtils.isEmpty(authName)) throw APIException.invalid("ServerAuth", "Name");
        
        // Looks the name up first, because the delete request only accepts a uuid; an unknown name
        // throws.
        ServerAuth auth = findByName(conn, authName);
        if (auth == null) throw APIException.invalid("ServerAuth", "Name");
        
        conn.request(APIConstants.COMMAND_SERVERAUTH_DEL);
        conn.writeEntry("serverauth.uuid", auth.getUuid());
        conn.call();
    }

    private static ServerAuth readServerAuth(APIClientConnection conn, APIRequest req) throws APIException {
        ServerAuthDBO auth = readDBO(req);
        return (auth != null) ? new ServerAuth(conn, auth) : null;
    }
    
    private static ServerAuthDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("serverauth.DBO");
        return (data == null) ? null : new ServerAuthDBO().fromArray(data);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("serverauth.DBO", auth);
    }

    private static List<ServerAuth> getList(final APIClientConnection conn, final APIRequest resp) throws APIException {
        Object[] list = resp.getArray("serverauth.LIST");
        // A missing list gives an empty list, never null.
        if (list == null) return new ArrayList<ServerAuth>();
        List<ServerAuth> auths = new ArrayList<ServerAuth>(list.length);
        for (final Object auth : list) {
            auths.add(new ServerAuth(conn, new ServerAuthDBO().fromArray((Object[])auth)));
        }
        return auths;
    }

    /**
     * @return the serverauth uuid
     */
    public String getUuid() {
        return auth.getUuid();
    }

	/**
	 * get the server auth name
	 * @return the serverauth auth_id (now called name)
	 * @deprecated Use getName instead.
	 */
	@Deprecated
	public String getAuthId() {
		return auth.getName();
	}

	public String getName() {
		return auth.getName();
	}

    /**
     * @return the serverauth level
     */
    public int getLevel() {
        return auth.getLevel();
    }

    /**
     * @return the serverauth password
     */
    public String getPassword() {
        return auth.getPassword();
    }
    
    /**
     * @return the serverauth username
     */
    public String getUsername() {
        return auth.getUsername();
    }

    /**
     * set the authname
     * @param auth_id (now called name)
     * @deprecated Use setName instead.
     */
    @Deprecated
    public void setAuthId(final String auth_id) {
        auth.setName(auth_id);
    }

    /**
     * @param auth_id the authname (now called name)
     */
    public void setName(final String auth_id) {
        auth.setName(auth_id);
    }

    /**
     * @param level the serverauth level
     */
    public void setLevel(final int level) {
        auth.setLevel(level);
    }

	/**
	 * @param password the serverauth password
	 * @deprecated Use setPasswordAsClearText(String) instead
	 */
	@Deprecated
    public void setPassword(final String password) {
        auth.setPassword(password);
    }
    
    /**
     * @param clearText the clear text password.
     * @see PasswordManager#encrypt(String)
     */
    public void setPasswordAsClearText(final String clearText) throws APIException {
		// Encryption failures of any kind become an APIException, and on failure the stored
		// password stays unchanged.
		String encryptedPassword = null;
		try {
			encryptedPassword = PasswordManager.getInstance().encrypt(clearText);
		} catch (Exception e) {
			throw new APIException("PasswordEncryptionFailed", e);
		}
		auth.setPassword(encryptedPassword);
	}

    /**
     * @param username the serverauth username
     */
    public void setUsername(final String username) {
        auth.setUsername(username);
    }


    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(auth.toString()).append("]");
        return builder.toString();
    }
}
