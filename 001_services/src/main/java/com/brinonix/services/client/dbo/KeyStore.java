package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.KeyStoreDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client wrapper around a KeyStoreDBO. Setters change only the local copy until create() or
 * update() is called.
 */
public class KeyStore {

    public static final Class<KeyStore> CLASS = KeyStore.class;

    private final APIClientConnection conn;
    private KeyStoreDBO keystore;

    public KeyStore(APIClientConnection conn) {
        this(conn, null);
    }

    private KeyStore(APIClientConnection conn, KeyStoreDBO keystore) {
        // A null DBO is replaced by an empty one, so the getters always have an object to read.
        if (keystore == null) {
            keystore = new KeyStoreDBO();
        }
        this.conn = conn;
        this.keystore = keystore;
    }

    private KeyStore wrap(KeyStoreDBO newKeyStore) {
        // A null DBO keeps the current one, so a response without a DBO leaves local data as it
        // was.
        if (newKeyStore != null) {
            keystore = newKeyStore;
        }
        return this;
    }

    /**
     * Find all keystores in the repository.
     *
     * @param conn The APIClientConnection to use.
     *
     * @return List of KeyStore objects.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public static List<KeyStore> findAll(APIClientConnection conn)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_ALL);
        Object list[] = conn.call().getArray("keystore.LIST");

        // Returns an empty list, never null, when the server sends no list.
        if (list == null) {
            return new ArrayList<KeyStore>();
        } else {
            List<KeyStore> keystores = new ArrayList<KeyStore>(list.length);
            for (Object keystore : list) {
                // Each element must be an Object[] holding one keystore's fields.
                keystores.add(new KeyStore(conn, new KeyStoreDBO().fromArray((Object[])keystore)));
            }
            return keystores;
        }
    }

    public static QueryResponse findFiltered(APIClientConnection conn,
                                             QueryFilter filter)
        throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_FILTERED);
        // The filter goes out under "sql.filter", and matches are read from the same list key that
        // findAll() uses.
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("keystore.LIST");
    }

    /**
     * Find a keystore by alias.
     *
     * @param conn The APIClientConnection to use.
     * @param alias The alias of the keystore.
     *
     * @return A KeyStore object.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public static KeyStore findByAlias(APIClientConnection conn, String alias)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_ALIAS);
        conn.writeEntry("keystore.alias", alias);

        // Null when the response holds no keystore DBO.
        return readKeyStore(conn, conn.call());
    }

    /**
     * Find a keystore by UUID.
     *
     * @param conn The APIClientConnection to use.
     * @param uuid The UUID of the keystore.
     *
     * @return A KeyStore object.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public static KeyStore findByUuid(APIClientConnection conn, String uuid)
        throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_UUID);
        conn.writeEntry("keystore.uuid", uuid);

        return readKeyStore(conn, conn.call());
    }

    @Deprecated
    public static List<String> findTypes(APIClientConnection conn, String uuid)
            throws IOException, ServiceException {
        // The uuid argument is ignored.
        return findTypes(conn);
    }

    /**
     * Find the keystore types supported by this server.
     *
     * @param conn The APIClientConnection to use.
     *
     * @return A List of strings of the keystore types.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public static List<String> findTypes(APIClientConnection conn)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_TYPES);
        Object list[] = conn.call().getArray("keystore.type.LIST");

        if (list == null) {
            return new ArrayList<String>();
        } else {
            List<String> types = new ArrayList<String>(list.length);
            for (Object type : list) {
                // Each element must be a String; anything else throws ClassCastException.
                types.add((String)type);
            }
            return types;
        }
    }

    /**
     * Create a new keystore.
     *
     * @return A KeyStore object.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public KeyStore create()
            throws IOException, ServiceException {
        // The request is opened, the DBO written, then sent. The reply's DBO replaces local data
        // when present, and this is returned either way.
        conn.request(APIConstants.COMMAND_KEYSTORE_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Update an existing keystore.
     *
     * @return A KeyStore object.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public KeyStore update()
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Delete an existing keystore.
     *
     * @throws IOException
     * @throws ServiceException
     */
    public void delete()
        throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_DEL);
        // Only the UUID is sent. The local object keeps its data after the call.
        conn.writeEntry("keystore.uuid", keystore.getUuid());
        conn.call();
    }

    private static KeyStore readKeyStore(APIClientConnection conn, APIRequest req)
        throws APIException {
        KeyStoreDBO keystore = readDBO(req);
        // The connection is passed on so the returned KeyStore can make further calls.
        return (keystore != null) ? new KeyStore(conn).wrap(keystore) : null;
    }

    private void writeDBO()
        throws IOException {
        conn.writeEntry("keystore.DBO", keystore);
    }

    private static KeyStoreDBO readDBO(APIRequest resp)
        throws APIException {
        Object data[] = resp.getArray("keystore.DBO");
        return (data == null) ? null : new KeyStoreDBO().fromArray(data);
    }

    /**
     * Get the UUID of this KeyStore.
     *
     * @return The UUID.
     */
    public String getUuid() {
        return keystore.getUuid();
    }

    /**
     * Get the alias of this KeyStore.
     *
     * @return The alias.
     */
    public String getAlias() {
        return keystore.getAlias();
    }

    /**
     * Get the file location of this KeyStore.
     *
     * @return The location.
     */
    public String getLocation() {
        return keystore.getLocation();
    }

    /**
     * Get the type of this KeyStore.
     *
     * @return The type.
     */
    public String getType() {
        return keystore.getType();
    }

    /**
     * Get the password for this KeyStore.
     *
     * @return The password.
     */
    public String getPassword() {
        return keystore.getPassword();
    }

    /**
     * Get the level of this KeyStore.
     *
     * @return The level.
     */
    public int getLevel() {
        return keystore.getLevel();
    }

    /**
     * Get the last modified date for this KeyStore.
     *
     * @return The time.
     */
    public long getModified() {
        return keystore.getModified();
    }

    /**
     * Set the alias of this KeyStore.
     *
     * @param _alias
     */
    public void setAlias(String _alias) {
        keystore.setAlias(_alias);
    }

    /**
     * Set the file location of this KeyStore.
     *
     * @param _location
     */
    public void setLocation(String _location) {
        keystore.setLocation(_location);
    }

    /**
     * Set the type of this KeyStore.
     *
     * @param _type
     */
    public void setType(String _type) {
        keystore.setType(_type);
    }

    /**
     * Set the password of this KeyStore.
     *
     * @param _password
     */
    public void setPassword(String _password) {
        keystore.setPassword(_password);
    }

    /**
     * Set the level of this KeyStore.
     *
     * @param _level
     */
    public void setLevel(int _level) {
        keystore.setLevel(_level);
    }

    /**
     * Returns the String representation of this client object
     *
     * @return String description for this client object
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getName());
        builder.append("[").append(keystore.toString()).append("]");
        return builder.toString();
    }

}
