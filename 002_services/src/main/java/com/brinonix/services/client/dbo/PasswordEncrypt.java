/*
 * Client-side wrapper around one PasswordEncryptDBO record that lists, finds, adds, changes and
 * removes records on the service through an APIClientConnection. Each call runs request, then
 * writeEntry for its parameters, then call, and reads the answer under "passwordEncrypt.DBO" or
 * "passwordEncrypt.LIST". Finders build fresh wrappers around parsed records, while create and
 * update send the held record and take the server's copy back through wrap. Getters and setters
 * act only on the local record until create or update sends it.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.PasswordEncryptDBO;

import java.util.ArrayList;
import java.util.List;

public class PasswordEncrypt {
    public static final Class<PasswordEncrypt> CLASS = PasswordEncrypt.class;
    private PasswordEncryptDBO passwordEncrypt;
    private final APIClientConnection conn;

    public PasswordEncrypt(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * A null record becomes an empty PasswordEncryptDBO, so every getter and setter has a record
     * to delegate to.
     */
    private PasswordEncrypt(APIClientConnection conn, PasswordEncryptDBO passwordEncrypt) {
        if (passwordEncrypt == null) {
            passwordEncrypt = new PasswordEncryptDBO();
        }
        this.conn = conn;
        this.passwordEncrypt = passwordEncrypt;
    }

    /**
     * Keeps the current record when the response had none, and returns this so calls can be
     * chained.
     */
    private PasswordEncrypt wrap(PasswordEncryptDBO newPasswordEncrypt) {
        if (newPasswordEncrypt != null) {
            this.passwordEncrypt = newPasswordEncrypt;
        }
        return this;
    }

    /**
     * Parses the list inline: no passwordEncrypt.LIST entry yields an empty list, and each element
     * is cast to Object[] and read by fromArray into its own wrapper on the same connection.
     */
    public static List<PasswordEncrypt> findAll(APIClientConnection conn) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_FIND_ALL);
        Object[] list = conn.call().getArray("passwordEncrypt.LIST");
        if (list == null) {
            return new ArrayList();
        }
        List passwordEncrypts = new ArrayList(list.length);
        for (Object passwordEncrypt : list) {
            passwordEncrypts.add(new PasswordEncrypt(conn, new PasswordEncryptDBO().fromArray((Object[]) passwordEncrypt)));
        }
        return passwordEncrypts;
    }

    /**
     * Returns the server's filtered result as a QueryResponse as it comes, without wrapping the
     * entries.
     */
    public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("passwordEncrypt.LIST");
    }

    /**
     * Both single-record finders return null when the response has no passwordEncrypt.DBO entry.
     */
    public static PasswordEncrypt findByAlias(APIClientConnection conn, String alias) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_FIND_ALIAS);
        conn.writeEntry("passwordEncrypt.alias", alias);
        return readPasswordEncrypt(conn, conn.call());
    }

    public static PasswordEncrypt findByUuid(APIClientConnection conn, String uuid) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_FIND_UUID);
        conn.writeEntry("passwordEncrypt.uuid", uuid);
        return readPasswordEncrypt(conn, conn.call());
    }

    /**
     * No state check runs before the request; the held record is sent whatever it contains, and if
     * the response has no record the local one stays in place.
     */
    public PasswordEncrypt create() throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    public PasswordEncrypt update() throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Sends the held uuid as it is and leaves the local record untouched, so getUuid still returns
     * the same value after the call.
     */
    public void delete() throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PASSWORD_ENCRYPT_DEL);
        conn.writeEntry("passwordEncrypt.uuid", this.passwordEncrypt.getUuid());
        conn.call();
    }

    private static PasswordEncrypt readPasswordEncrypt(APIClientConnection conn, APIRequest req) throws APIException {
        PasswordEncryptDBO passwordEncrypt = readDBO(req);
        return (passwordEncrypt != null) ? new PasswordEncrypt(conn, passwordEncrypt) : null;
    }

    private void writeDBO() throws java.io.IOException {
        this.conn.writeEntry("passwordEncrypt.DBO", this.passwordEncrypt);
    }

    /**
     * A missing key gives null, which readPasswordEncrypt turns into a null result and wrap treats
     * as "keep the current record".
     */
    private static PasswordEncryptDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("passwordEncrypt.DBO");
        return (data == null) ? null : new PasswordEncryptDBO().fromArray(data);
    }

    public String getUuid() {
        return this.passwordEncrypt.getUuid();
    }

    public boolean getActive() {
        return this.passwordEncrypt.getActive();
    }

    public String getAlias() {
        return this.passwordEncrypt.getAlias();
    }

    public String getDescription() {
        return this.passwordEncrypt.getDescription();
    }

    public String getEnvironmentId() {
        return this.passwordEncrypt.getEnvironmentId();
    }

    public String getJavaClassName() {
        return this.passwordEncrypt.getJavaClassName();
    }

    public int getLevel() {
        return this.passwordEncrypt.getLevel();
    }

    public long getModified() {
        return this.passwordEncrypt.getModified();
    }

    public void setActive(boolean _active) {
        this.passwordEncrypt.setActive(_active);
    }

    public void setAlias(String _alias) {
        this.passwordEncrypt.setAlias(_alias);
    }

    public void setJavaClassName(String _javaClassName) {
        this.passwordEncrypt.setJavaClassName(_javaClassName);
    }

    public void setDescription(String _description) {
        this.passwordEncrypt.setDescription(_description);
    }

    public void setEnvironmentId(String _environmentId) {
        this.passwordEncrypt.setEnvironmentId(_environmentId);
    }

    public void setLevel(int _level) {
        this.passwordEncrypt.setLevel(_level);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(this.passwordEncrypt.toString()).append("]");
        return builder.toString();
    }
}
