/*
 * Wraps one stored server-auth record on the client, with static finders, delete helpers and
 * instance create, update and delete over a shared API connection. Finders turn response arrays
 * into ServerAuth objects, or null when the response holds no DBO. create demands an object that
 * is not yet live and update demands one that is; both put the password held before the call onto
 * the DBO sent back. Passwords can be stored as given or encrypted first through the process-wide
 * password manager.
 */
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

public final class ServerAuth {
    public final static Class<ServerAuth> CLASS = ServerAuth.class;
    private final APIClientConnection conn;
    /**
     * Never null, since the constructor puts in an empty DBO and wrap ignores null.
     */
    private ServerAuthDBO auth;

    public ServerAuth(APIClientConnection newConn) {
        this(newConn, null);
    }

    private ServerAuth(APIClientConnection newConn, ServerAuthDBO newServerAuth) {
        if (newServerAuth == null) {
            newServerAuth = new ServerAuthDBO();
        }
        conn = newConn;
        auth = newServerAuth;
    }

    /**
     * A null reply keeps the current record; create and update never pass null here because they
     * throw first.
     */
    private ServerAuth wrap(ServerAuthDBO newServerAuth) {
        if (newServerAuth != null) {
            auth = newServerAuth;
        }
        return this;
    }

    /**
     * A response with no list gives an empty list, never null.
     */
    public static List<ServerAuth> findAll(APIClientConnection newConn) throws IOException, ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERAUTH_FIND_ALL);
        return getList(newConn, newConn.call());
    }

    /**
     * Returns null when the response has no auth DBO.
     */
    public static ServerAuth findByUuid(APIClientConnection newConn, String newUuid) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERAUTH_FIND_ID);
        newConn.writeEntry("serverauth.uuid", newUuid);
        return readServerAuth(newConn, newConn.call());
    }

    public static QueryResponse findFiltered(APIClientConnection newConn, QueryFilter newFilter) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERAUTH_FIND_FILTERED);
        newConn.writeEntry("sql.filter", newFilter);
        APIRequest resp = newConn.call();
        return resp.getFilterResults("serverauth.LIST");
    }

    public static ServerAuth findByName(APIClientConnection newConn, String newAuthName) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERAUTH_FIND_NAME);
        newConn.writeEntry("serverauth.name", newAuthName);
        return readServerAuth(newConn, newConn.call());
    }

    /**
     * @deprecated Use {@link #findByName}.
     */
    @Deprecated
    public static ServerAuth findById(APIClientConnection newConn, String newAuthName) throws IOException,
            ServiceException {
        newConn.request(APIConstants.COMMAND_SERVERAUTH_FIND_NAME);
        newConn.writeEntry("serverauth.name", newAuthName);
        return readServerAuth(newConn, newConn.call());
    }

    /**
     * checkDead runs before anything is sent, so create is meant for an object that is not yet
     * live.
     */
    public ServerAuth create() throws IOException, ServiceException {
        auth.checkDead();
        conn.request(APIConstants.COMMAND_SERVERAUTH_ADD);
        writeDBO();
        ServerAuthDBO localAuth = readDBO(conn.call());
        // A reply without a DBO is an error here, unlike the finders, which return null.
        if (localAuth == null) {
            throw APIException.missing("serverauth.DBO");
        }

        // getPassword still reads the old DBO at this point, so the password held before the call
        // is carried onto the new one before wrap swaps them; after wrap it would read the new
        // DBO's value.
        localAuth.setPassword(getPassword());
        return wrap(localAuth);
    }

    /**
     * Needs a live record; apart from the command, the exchange is the same as create.
     */
    public ServerAuth update() throws IOException, ServiceException {
        auth.checkLive();
        conn.request(APIConstants.COMMAND_SERVERAUTH_UPD);
        writeDBO();
        ServerAuthDBO localAuth = readDBO(conn.call());
        if (localAuth == null) {
            throw APIException.missing("serverauth.DBO");
        }

        localAuth.setPassword(getPassword());
        return wrap(localAuth);
    }

    /**
     * Deletes by the held UUID and then clears it, so a second delete on this object would send an
     * empty UUID.
     */
    public void delete() throws IOException, ServiceException {
        auth.checkLive();
        deleteByUuid(conn, auth.getUuid());
        auth.setUuid(null);
    }

    public static void deleteByUuid(APIClientConnection newConn, String newUuid) throws IOException, ServiceException {
        // A null or empty UUID is rejected before any request is begun.
        if (TextUtils.isEmpty(newUuid)) {
            throw APIException.invalid("ServerAuth", "ID");
        }
        newConn.request(APIConstants.COMMAND_SERVERAUTH_DEL);
        newConn.writeEntry("serverauth.uuid", newUuid);
        newConn.call();
    }

    /**
     * @deprecated Use {@link #deleteByUuid}.
     */
    @Deprecated
    public static void deleteById(APIClientConnection newConn, String newId) throws IOException, ServiceException {
        // A null or empty name is rejected before any lookup.
        if (TextUtils.isEmpty(newId)) {
            throw APIException.invalid("ServerAuth", "Name");
        }

        ServerAuth serverAuth = findByName(newConn, newId);
        if (serverAuth == null) {
            throw APIException.invalid("ServerAuth", "Name");
        }

        newConn.request(APIConstants.COMMAND_SERVERAUTH_DEL);
        newConn.writeEntry("serverauth.uuid", serverAuth.getUuid());
        newConn.call();
    }

    private static ServerAuth readServerAuth(APIClientConnection newConn, APIRequest req) throws APIException {
        ServerAuthDBO newAuth = readDBO(req);
        return newAuth != null ? new ServerAuth(newConn, newAuth) : null;
    }

    private static ServerAuthDBO readDBO(APIRequest resp) throws APIException {
        Object[] serverAuthArray = resp.getArray("serverauth.DBO");
        return serverAuthArray == null ? null : new ServerAuthDBO().fromArray(serverAuthArray);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("serverauth.DBO", auth);
    }

    /**
     * Each element must be an Object[] holding one auth row; each one becomes a ServerAuth that
     * shares the given connection.
     */
    private static List<ServerAuth> getList(APIClientConnection newConn, APIRequest resp) throws APIException {
        Object[] serverAuthListArray = resp.getArray("serverauth.LIST");
        if (serverAuthListArray == null) {
            return new ArrayList<ServerAuth>();
        }

        List<ServerAuth> serverList = new ArrayList<ServerAuth>(serverAuthListArray.length);
        for (Object authObj : serverAuthListArray) {
            ServerAuthDBO authDbo = new ServerAuthDBO().fromArray((Object[]) authObj);
            serverList.add(new ServerAuth(newConn, authDbo));
        }
        return serverList;
    }

    public String getUuid() {
        return auth.getUuid();
    }

    /**
     * @deprecated Use {@link #getName}.
     */
    @Deprecated
    public String getAuthId() {
        return auth.getName();
    }

    public String getName() {
        return auth.getName();
    }

    public int getLevel() {
        return auth.getLevel();
    }

    public String getPassword() {
        return auth.getPassword();
    }

    public String getUsername() {
        return auth.getUsername();
    }

    /**
     * @deprecated Use {@link #setName}.
     */
    @Deprecated
    public void setAuthId(String auth_id) {
        auth.setName(auth_id);
    }

    public void setName(String authName) {
        auth.setName(authName);
    }

    public void setLevel(int level) {
        auth.setLevel(level);
    }

    /**
     * @deprecated Use {@link #setPasswordAsClearText}.
     */
    @Deprecated
    public void setPassword(String password) {
        // Stores the string as given, with no encryption.
        auth.setPassword(password);
    }

    /**
     * Any exception from the encrypt call is thrown as a PasswordEncryptionFailed error with the
     * cause attached, and the stored password stays unchanged.
     */
    public void setPasswordAsClearText(String clearText) throws APIException {
        String encryptedPassword = null;
        try {
            encryptedPassword = PasswordManager.getInstance().encrypt(clearText);
        } catch (Exception e) {
            throw new APIException("PasswordEncryptionFailed", e);
        }
        auth.setPassword(encryptedPassword);
    }

    public void setUsername(String username) {
        auth.setUsername(username);
    }

    public List<AuditLog> getAuditLog() throws IOException, ServiceException {
        // Passes a fixed numeric code with the held DBO to AuditLog.
        return AuditLog.get(conn, 4864, auth);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("[").append(auth.toString()).append("]");
        return sb.toString();
    }
}
