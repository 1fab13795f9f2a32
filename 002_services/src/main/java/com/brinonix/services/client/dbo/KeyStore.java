/*
 * Client-side wrapper over a KeyStoreDBO that reads and changes keystore records through an
 * APIClientConnection. Static finders send one command, read the reply's "keystore.LIST" or
 * "keystore.DBO" array and build wrappers from it. Instance methods send the held DBO and swap in
 * the copy the server returns. Each exchange on the shared connection follows the same order:
 * request names the command, writeEntry adds parameters, and call sends them and returns the
 * reply. Getters and setters go straight to the held DBO, so changes stay local until create or
 * update is called.
 */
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

public class KeyStore {

	public static final Class<KeyStore> CLASS = KeyStore.class;
	
	/**
	 * Current record state. The constructor and wrap both refuse null here, so the getters and
	 * setters always have a DBO to work on.
	 */
	private KeyStoreDBO keystore;
	private final APIClientConnection conn;
	
	public KeyStore(APIClientConnection conn) {
		this(conn, null);
	}
	/**
	 * A null DBO is replaced with an empty one, which is what the public constructor relies on.
	 */
	private KeyStore(APIClientConnection conn, KeyStoreDBO keystore) {
		if (keystore == null) {
			keystore = new KeyStoreDBO();
		}
		this.conn = conn;
		this.keystore = keystore;
	}
	
	/**
	 * Swaps in the returned record only when there is one; with null the unsent local state is
	 * kept. Returning this lets create and update hand back the same instance.
	 */
	private KeyStore wrap(KeyStoreDBO newKeyStore) {
        if (newKeyStore != null) {
            keystore = newKeyStore;
        }
        return this;
    }
	
	/**
	 * Returns an empty list, not null, when the reply carries no list. Each element must itself be
	 * an Object[] holding one record, which fromArray turns into a DBO. For example, a reply list
	 * of two arrays yields two KeyStore wrappers sharing conn.
	 */
	public static List<KeyStore> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_KEYSTORE_FIND_ALL);
		APIRequest resp = conn.call();
		Object[] list = resp.getArray("keystore.LIST");
		if (list == null) {
			return new ArrayList<KeyStore>();
		}
		List<KeyStore> keystores = new ArrayList<KeyStore>(list.length);
		for (Object keystore : list) {
			keystores.add(new KeyStore(conn, new KeyStoreDBO().fromArray((Object[]) keystore)));
		}
		return keystores;
	}
	
	/**
	 * Unlike findAll, the records are not wrapped in KeyStore objects; the reply's "keystore.LIST"
	 * entry is handed back as the QueryResponse built by getFilterResults.
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException,
	ServiceException {
		conn.request(APIConstants.COMMAND_KEYSTORE_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		return conn.call().getFilterResults("keystore.LIST");
	}

	/**
	 * Returns null when the reply has no "keystore.DBO" entry.
	 */
	public static KeyStore findByAlias(APIClientConnection conn, String alias) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_KEYSTORE_FIND_ALIAS);
		conn.writeEntry("keystore.alias", alias);
		return readKeyStore(conn, conn.call());
	}

	public static KeyStore findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_KEYSTORE_FIND_UUID);
		conn.writeEntry("keystore.uuid", uuid);
		return readKeyStore(conn, conn.call());
	}
	
	/**
	 * Returns the types the server lists under "keystore.type.LIST", or an empty list when that
	 * entry is missing; each element is cast to String.
	 */
	public static List<String> findTypes(APIClientConnection conn, String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_KEYSTORE_FIND_TYPES);
        APIRequest resp = conn.call();
        Object[] list = resp.getArray("keystore.type.LIST");
        if (list == null) {
            return new ArrayList<String>();
        }
        List<String> types = new ArrayList<String>(list.length);
        for (Object type : list) {
            types.add((String) type);
        }
        return types;
    }
	
	/*
	 * Instance methods
	 */
	
	public KeyStore create() throws IOException, ServiceException {
		// The whole DBO is sent under "keystore.DBO". The reply's copy then replaces local state
		// through wrap, so values set by the server show through the getters; if the reply has
		// none, local state stays as it was.
		conn.request(APIConstants.COMMAND_KEYSTORE_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	public KeyStore update() throws IOException, ServiceException {
		// Same exchange as create but with the update command, and the returned record again
		// replaces local state.
		conn.request(APIConstants.COMMAND_KEYSTORE_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	public void delete() throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_KEYSTORE_DEL);
		// Only the uuid is sent, and local state is left unchanged after the call.
		conn.writeEntry("keystore.uuid", keystore.getUuid());
		conn.call();
	}
	
	/**
	 * Builds a new wrapper around the reply's record, or returns null when the reply has none.
	 */
	private static KeyStore readKeyStore(APIClientConnection conn, APIRequest req) throws APIException {
		KeyStoreDBO keystore = readDBO(req);
		return keystore != null ? new KeyStore(conn).wrap(keystore) : null;
	}
	
	/**
	 * Must run after request so that the entry joins the command being built.
	 */
	private void writeDBO() throws IOException {
		conn.writeEntry("keystore.DBO", keystore);
	}
	/**
	 * Shared by findByAlias, findByUuid, create and update, so all of them read a single record
	 * from the same "keystore.DBO" key.
	 */
	private static KeyStoreDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("keystore.DBO");
		return data == null ? null : new KeyStoreDBO().fromArray(data);
	}
	
	/*
	 * 	Get Methods
	 */
	
	public String getUuid() {
		return keystore.getUuid();
	}
	public String getAlias() {
		return keystore.getAlias();
	}
	public String getLocation() {
		return keystore.getLocation();
	}
	public String getType() {
		return keystore.getType();
	}
	public String getPassword() {
		return keystore.getPassword();
	}
	public int getLevel() {
		return keystore.getLevel();
	}
	public long getModified() {
		return keystore.getModified();
	}
	
	/*
	 * 	Set Methods
	 */
	
	public void setAlias(String alias) {
		keystore.setAlias(alias);
	}
	public void setLocation(String location) {
		keystore.setLocation(location);
	}
	public void setType(String type) {
		keystore.setType(type);
	}
	public void setPassword(String password) {
		keystore.setPassword(password);
	}
	public void setLevel(int level) {
		keystore.setLevel(level);
	}
	
	@Override
	public String toString() {
		// Gives the class name followed by the DBO's own text in brackets.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[");
		builder.append(keystore.toString());
		builder.append("]");
		return builder.toString();
	}
}
