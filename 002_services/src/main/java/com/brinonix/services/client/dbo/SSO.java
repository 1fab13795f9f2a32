package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.SSODBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the configuration of a Single Sign On token interceptor.
 */
public class SSO
{
	
	public static final Class<SSO> CLASS = SSO.class;
	
	private final APIClientConnection conn;
	
	private SSODBO sso;
	
	public SSO(APIClientConnection conn)
	{
		this(conn, null);
	}
	
	/**
	 * A null DBO becomes an empty one, so accessors never see a null sso.
	 */
	private SSO(APIClientConnection conn, SSODBO sso)
	{
		if(sso == null)
		{
			sso = new SSODBO();
		}
		this.conn = conn;
		this.sso = sso;
	}
	
	/**
	 * A null reply keeps the current DBO, so local values survive a response without an sso.DBO
	 * entry.
	 */
	private SSO wrap(SSODBO newSSO)
	{
		if(newSSO != null)
		{
			sso = newSSO;
		}
		return this;
	}

	/**
	 * Gets all SSO(single sign on token interceptors).
	 */
	public static List<SSO> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SSO_FIND_ALL);
		Object[] list = conn.call().getArray("sso.LIST");
		// A missing list yields an empty list, never null.
		if (list == null) {
			return new ArrayList<SSO>();
		}
		List<SSO> interceptors = new ArrayList<SSO>(list.length);
		for (Object interceptor : list) {
			interceptors.add(new SSO(conn, new SSODBO().fromArray((Object[]) interceptor)));
		}
		return interceptors;
	}

	/**
	 * Gets a filtered result set of SSO(single sign on token interceptors)
	 *
	 * @param conn Connection object
	 * @param filter Filter object
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SSO_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		return conn.call().getFilterResults("sso.LIST");
	}
	
	/**
	 * Gets the SSO interceptor with the given Java class name
	 * @return the SSO interceptor or null
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static SSO findByJavaClassName(APIClientConnection conn, String javaClassName) throws IOException, ServiceException {
		// The interceptor is looked up by its Java class name. No match returns null rather than
		// throwing.
		conn.request(APIConstants.COMMAND_SSO_FIND_CLASSNAME);
		conn.writeEntry("sso.classname", javaClassName);
		
        return readSSO(conn, conn.call());
	}
	
	/** Gets the SSO interceptor
	 * @param conn - Connection to the service
	 * @param uuid - UUID of the SSO interceptor
	 * @return the SSO interceptor or null
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static SSO findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSO_FIND_UUID);
		conn.writeEntry("sso.uuid", uuid);
		
        return readSSO(conn, conn.call());
	}
	
	/**
	 * Adds the DBO to the server
	 * @return this object updated with any changes from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SSO create() throws IOException, ServiceException
	{
		// Sends the whole local DBO, including unsaved setter changes.
		conn.request(APIConstants.COMMAND_SSO_ADD);
		writeDBO();
		
		// Returns this instance, refreshed from the server reply when the reply contains a DBO.
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Updates the DBO on the server
	 * @return this object updated with any changes from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SSO update() throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSO_UPD);
		writeDBO();
		
		// Update follows the same refresh rule as create.
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Deletes the SSO from the server
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void delete() throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_SSO_DEL);
		// Only the UUID is sent, and the local object is left unchanged after deletion.
		conn.writeEntry("sso.uuid", sso.getUuid());
		
		conn.call();
	}
	
	private static SSO readSSO(APIClientConnection conn, APIRequest req) throws APIException
	{
		SSODBO sso = readDBO(req);
        // A missing DBO gives null rather than an empty wrapper.
        return sso != null ? new SSO(conn).wrap(sso) : null;
	}

	private void writeDBO() throws IOException {
		conn.writeEntry("sso.DBO", sso);
	}

	private static SSODBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("sso.DBO");
		// Returns null when the response has no sso.DBO array.
		return data == null ? null : new SSODBO().fromArray(data);
	}
	
	/**
	 * Gets the UUID of this entry.
	 */
	public String getUuid()
	{
		return sso.getUuid();
	}
	
	/**
	 * Return the active status of the SSO interceptor.
	 */
	public boolean getActive()
	{
		return sso.getActive();
	}

	/**
	 * Gets the execution order for the SSO interceptor
	 */
	public int getOrder()
	{
		return sso.getOrder();
	}

	/**
	 * Gets the Java class to load as the interceptor
	 */
	public String getJavaClassName()
	{
		return sso.getJavaClassName();
	}

	/**
	 * Gets the description of the SSO interceptor
	 */
	public String getDescription()
	{
		return sso.getDescription();
	}

	/**
	 * Gets the ID of the environment entry with the configuration options for
	 * this SSO interceptor.
	 */
	public String getEnvironmentId()
	{
		return sso.getEnvironmentId();
	}

	/**
	 * Gets the nesting level
	 */
	public int getLevel()
	{
		return sso.getLevel();
	}

	/**
	 * Gets the modified date of this DBO record.
	 */
	public long getModified()
	{
		return sso.getModified();
	}

	/**
	 * Sets the active status of the SSO interceptor.
	 */
	public void setActive(boolean _active)
	{
		// Setters change only the local DBO until create or update is called.
		sso.setActive(_active);
	}
	
	/**
	 * Sets the execution order for the SSO interceptor
	 */
	public void setOrder(int _order)
	{
		sso.setOrder(_order);
	}

	/**
	 * Sets the Java class to load as the interceptor
	 */
	public void setJavaClassName(String _javaClassName)
	{
		sso.setJavaClassName(_javaClassName);
	}

	/**
	 * Sets the description of the SSO interceptor
	 */
	public void setDescription(String _description)
	{
		sso.setDescription(_description);
	}

	/**
	 * Sets the ID of the environment entry with the configuration options for
	 * this SSO interceptor.
	 * 
	 * @see #getEnvironmentId()
	 */
	public void setEnvironmentId(String _environmentId)
	{
		sso.setEnvironmentId(_environmentId);
	}

	/**
	 * Sets the nesting level
	 */
	public void setLevel(int _level)
	{
		sso.setLevel(_level);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(sso.toString()).append("]");
		return builder.toString();
	}
}
