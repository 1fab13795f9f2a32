package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.SSLDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An SSL configuration entry. Each entry defines the provider, key stores,
 * certificate stores, certificate aliases and cipher suite support for the SSL process.
 */
public class SSL
{
	
	public static final Class<SSL> CLASS = SSL.class;
	
	private final APIClientConnection conn;
	
	private SSLDBO ssl;
	
	public SSL(APIClientConnection conn)
	{
		this(conn, null);
	}
	
	/**
	 * A null DBO becomes an empty one, so getters and setters never see a null ssl.
	 */
	private SSL(APIClientConnection conn, SSLDBO ssl)
	{
		if(ssl == null)
		{
			ssl = new SSLDBO();
		}
		this.conn = conn;
		this.ssl = ssl;
	}
	
	/**
	 * A null reply keeps the current DBO instead of clearing it. Local values therefore survive a
	 * response that has no ssl.DBO entry.
	 */
	private SSL wrap(SSLDBO newSSL)
	{
		if(newSSL != null)
		{
			ssl = newSSL;
		}
		return this;
	}
	
	/**
	 * Updates the bfclient executable
	 * @param path the path to the bfclient file
	 * @param isClient the client flag sent with the request
	 * @return the status reported by the server, true if none was reported
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static boolean updateBfClient(APIClientConnection conn, String path, boolean isClient) throws IOException, ServiceException {
		
		// This is a static call that does not involve any SSL entry. It only sends the path and
		// the flag.
		conn.request(APIConstants.COMMAND_SSL_UPDATE_BFCLIENT);
		conn.writeEntry("ssl.bfclient.path", path);
		conn.writeEntry("ssl.bfclient.client.flag", isClient);
		
		// If the response omits the status, the update is reported as successful (true).
		return conn.call().getBoolean("ssl.bfclient.status", true);
	}

	/**
	 * Gets all SSL entries
	 */
	public static List<SSL> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SSL_FIND_ALL);
		Object[] list = conn.call().getArray("ssl.LIST");
		// Unlike Result.findByBuildUuid, a missing list here yields an empty list, never null.
		if (list == null) {
			return new ArrayList<SSL>();
		}
		List<SSL> sslconfigs = new ArrayList<SSL>(list.length);
		for (Object sslconfig : list) {
			sslconfigs.add(new SSL(conn, new SSLDBO().fromArray((Object[]) sslconfig)));
		}
		return sslconfigs;
	}
	
	/**
	 * Gets a filtered result set of SSL entries
	 *
	 * @param conn Connection object
	 * @param filter Filter object
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SSL_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		return conn.call().getFilterResults("ssl.LIST");
	}
	
	/**
	 * Gets the SSL entry with the given alias
	 * @return the SSL entry or null
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static SSL findByAlias(APIClientConnection conn, String alias) throws IOException, ServiceException {
		// A lookup that matches nothing returns null through readSSL, not an exception.
		conn.request(APIConstants.COMMAND_SSL_FIND_ALIAS);
		conn.writeEntry("ssl.alias", alias);

        // readSSL creates a fresh wrapper, so a failed lookup never returns a half-filled object.
        return readSSL(conn, conn.call());
	}
	
	/** Gets the SSL Entry
	 * @param conn - Connection to the service
	 * @param uuid - UUID of the SSL entry
	 * @return the SSL entry or null
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static SSL findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSL_FIND_UUID);
		conn.writeEntry("ssl.uuid", uuid);

        return readSSL(conn, conn.call());
	}
	
	/**
	 * Adds the DBO to the server
	 * @return this object updated with any changes from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SSL create() throws IOException, ServiceException
	{
		// The whole local DBO, including unsaved setter changes, is sent as ssl.DBO.
		conn.request(APIConstants.COMMAND_SSL_ADD);
		writeDBO();
		
		// Returns this same instance, refreshed with the server's copy when the server returns
		// one. The returned object is therefore the caller's own object.
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Updates the DBO on the server
	 * @return this object updated with any changes from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SSL update() throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSL_UPD);
		writeDBO();
		
		// Update follows the same rule as create: the server reply replaces the local DBO when
		// present.
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Deletes the SSL from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void delete() throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSL_DEL);
		// Only the UUID is sent. An entry that was never created has whatever UUID the empty DBO
		// holds.
		conn.writeEntry("ssl.uuid", ssl.getUuid());
		
		// The response is not read, and the local object keeps its data after deletion.
		conn.call();
	}
	
	private static SSL readSSL(APIClientConnection conn, APIRequest req) throws APIException
	{
	    SSLDBO ssl = readDBO(req);
	    // A null response DBO gives null rather than an empty wrapper.
	    return ssl != null ? new SSL(conn).wrap(ssl) : null;
	}
	
	private void writeDBO() throws IOException {
		conn.writeEntry("ssl.DBO", ssl);
	}

	private static SSLDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("ssl.DBO");
		// Returns null when the response has no ssl.DBO array, which lets wrap keep the existing
		// data.
		return data == null ? null : new SSLDBO().fromArray(data);
	}
	
	/**
	 * Gets the SSL Entry uuid
	 */
	public String getUuid()
	{
		return ssl.getUuid();
	}

	/**
	 * Gets the alias (label) for this SSL entry
	 */
	public String getAlias()
	{
		return ssl.getAlias();
	}

	/**
	 * Gets the SSL engine provider to use
	 */
	public SSLDBO.Provider getProvider()
	{
		return ssl.getProvider();
	}

	/**
	 * Gets the KeyStore ID
	 */
	public String getKeyStoreId()
	{
		return ssl.getKeyStoreId();
	}

	/**
	 * Gets the TrustStore ID
	 */
	public String getTrustStoreId()
	{
		return ssl.getTrustStoreId();
	}

	/**
	 * Gets the CertStore ID
	 */
	public String getCertStoreId()
	{
		return ssl.getCertStoreId();
	}
	
	/**
	 * Gets the current Server Certificate Alias
	 */
	public String getServerCertAlias()
	{
		return ssl.getServerCertAlias();
	}
	
	/**
	 * Gets the current Client Certificate alias
	 */
	public String getClientCertAlias()
	{
		return ssl.getClientCertAlias();
	}
	
	/**
	 * Gets the current client validation processing level
	 */
	public SSLDBO.ClientAuth getClientAuth()
	{
		return ssl.getClientAuth();
	}
	
	/**
	 * Returns the SSL Protocol.
	 */
	public SSLDBO.Protocol getProtocol()
	{
		return ssl.getProtocol();
	}

	/**
	 * Returns the Cipher Suite Group.
	 */
	public SSLDBO.CipherGroup getCipherSuiteGroup()
	{
		return ssl.getCipherSuiteGroup();
	}
	
	/**
	 * Returns the enabledCiphers
	 */
	public String getEnabledCiphers()
	{
		return ssl.getEnabledCiphers();
	}

	/**
	 * Gets the nesting level
	 */
	public int getLevel()
	{
		return ssl.getLevel();
	}
	
	/**
	 * Sets the alias (label) for this entry
	 */
	public void setAlias(String _alias)
	{
		// Setters change only the local DBO. Nothing reaches the server until create or update.
		ssl.setAlias(_alias);
	}

	/**
	 * Sets the SSL engine provider to use
	 */
	public void setProvider(SSLDBO.Provider _provider)
	{
		ssl.setProvider(_provider);
	}

	/**
	 * Sets the KeyStore ID
	 */
	public void setKeyStoreId(String _keyStoreId)
	{
		ssl.setKeyStoreId(_keyStoreId);
	}

	/**
	 * Sets the TrustStore ID
	 */
	public void setTrustStoreId(String _trustStoreId)
	{
		ssl.setTrustStoreId(_trustStoreId);
	}

	/**
	 * Sets the CertStore ID
	 */
	public void setCertStoreId(String _certStoreId)
	{
		ssl.setCertStoreId(_certStoreId);
	}

	/**
	 * Sets the new desired Server Certificate Alias
	 */
	public void setServerCertAlias(String _serverCertAlias)
	{
		ssl.setServerCertAlias(_serverCertAlias);
	}

	/**
	 * Sets the new desired Client Certificate Alias
	 */
	public void setClientCertAlias(String _clientCertAlias)
	{
		ssl.setClientCertAlias(_clientCertAlias);
	}
	
	/**
	 * Sets the new level of client certificate validation processing
	 * @param _clientAuth
	 */
	public void setClientAuth(SSLDBO.ClientAuth _clientAuth)
	{
		ssl.setClientAuth(_clientAuth);
	}

	/**
	 * Sets the SSL Protocol.
	 */
	public void setProtocol(SSLDBO.Protocol _protocol)
	{
		ssl.setProtocol(_protocol);
	}

	/**
	 * Sets the Cipher Suite Group.
	 */
	public void setCipherSuiteGroup(SSLDBO.CipherGroup _cipherSuiteGroup)
	{
		ssl.setCipherSuiteGroup(_cipherSuiteGroup);
	}

	/**
	 * Sets the enabledCiphers
	 */
	public void setEnabledCiphers(String _enabledCiphers)
	{
		ssl.setEnabledCiphers(_enabledCiphers);
	}

	/**
	 * Sets the nesting level
	 */
	public void setLevel(int _level)
	{
		ssl.setLevel(_level);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(getClass().getName());
		// Prints the class name followed by the DBO's own toString in brackets.
		builder.append("[").append(ssl.toString()).append("]");
		return builder.toString();
	}
}
