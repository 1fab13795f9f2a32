package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.SysConfigDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This DBO represents a system-wide configuration parameter.
 */
public final class SysConfig {
	/**
	 * Class literal exposed as a constant.
	 */
	public static final Class<SysConfig> CLASS = SysConfig.class;

	private final APIClientConnection conn;
	private SysConfigDBO sysconf;

	/**
	 * Creates a new, empty sysconfig.
	 * @param conn connection on which to perform remote operations
	 */
	public SysConfig(APIClientConnection conn) {
		this(conn, null);
	}

	/**
	 * A null DBO is replaced by an empty one so the accessors never see null.
	 */
	SysConfig(APIClientConnection conn, SysConfigDBO sysconf) {
		if (sysconf == null) {
			sysconf = new SysConfigDBO();
		}
		this.conn = conn;
		this.sysconf = sysconf;
	}

	/**
	 * Keeps the current DBO when the server returned none. Always returns this same instance.
	 */
	private SysConfig wrap(SysConfigDBO sysconf) {
		if (sysconf != null) {
			this.sysconf = sysconf;
		}
		return this;
	}

	/**
	 * Find and return the specified configuration parameter.
	 * @param conn connection on which to perform remote operations
	 * @param uuid id of the sysconfig to find
	 * @return SysConfig dbo associated with the specified id, or null not found
	 * @throws IOException
	 * @throws ServiceException
	 * @deprecated
	 */
	@Deprecated
	public static SysConfig findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		// Uses the "sysconfig.id" key with request 3075, separate from the name lookup.
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_ID);
		conn.writeEntry("sysconfig.id", uuid);
		SysConfigDBO dbo = readDBO(conn.call());
		return (dbo != null ? new SysConfig(conn, dbo) : null);
	}
	
	/** 
	 * Find and return the specified configuration parameter
	 * @param conn connection on which to perform remote operations
	 * @param parameterName name of the config parameter to find
	 * @return SysConfig DBO for the specified ID, or null if none was found
	 * @throws IOException
	 * @throws ServiceException
	 * @deprecated please use findByName
	 */
	@Deprecated
	public static SysConfig findById(APIClientConnection conn, String parameterName) throws IOException, ServiceException {
		// Takes a parameter name, not an id. It sends exactly the same request as findByName.
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_NAME);
		conn.writeEntry("sysconfig.name", parameterName);
		SysConfigDBO dbo = readDBO(conn.call());
		return (dbo != null ? new SysConfig(conn, dbo) : null);
	} 

	/** 
	 * Find and return the specified configuration parameter
	 * @param conn connection on which to perform remote operations
	 * @param parameterName name of the config parameter to find
	 * @return Sysconfig DBO for the specified name, or null if none was found
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static SysConfig findByName(APIClientConnection conn, String parameterName) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_NAME);
		conn.writeEntry("sysconfig.name", parameterName);
		SysConfigDBO dbo = readDBO(conn.call());
		return (dbo != null ? new SysConfig(conn, dbo) : null);
	}

	/** 
	 * Return a list of all config parameters.
	 * @param conn connection on which to perform remote operations
	 * @return List of SysConfig DBOs
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<SysConfig> findAll(APIClientConnection conn) throws IOException, ServiceException {
		// May return null instead of an empty list when the response has no "sysconfig.LIST".
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_ALL);
		return getList(conn, conn.call());
	}

	/** 
	 * Update the current sysconfig.
	 * @return returns the updated sysconfig.
	 * @throws IOException
	 * @throws ServiceException
	 */
	public SysConfig update() throws IOException, ServiceException {
		 // Unlike Step.update(), this always sends the request, with no liveness check.
		 conn.request(APIConstants.COMMAND_SYSCONF_UPD);
		 writeDBO();
		 return wrap(readDBO(conn.call()));
	}

	/**
	 * Returns null when "sysconfig.DBO" is absent, so update() keeps the local values.
	 */
	private static SysConfigDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("sysconfig.DBO");
		return data == null ? null : new SysConfigDBO().fromArray(data);
	}

	private void writeDBO() throws IOException {
		conn.writeEntry("sysconfig.DBO", sysconf);
	}


	/************************************
	 * FIELD ACCESSOR OPERATIONS
	 ************************************/
	public String getDataType() {
		return sysconf.getDataType();
	} 

	public String getDefaultValue() {
		return sysconf.getDefaultValue();
	}

	public String getDescription() {
		return sysconf.getDescription();
	}


	/**
	 * Alias kept for the older bean-style name; it delegates to isPublic().
	 */
	@Deprecated public boolean getIsPublic() {
		return isPublic();
	}

	public boolean isPublic() {
		return sysconf.isPublic();
	}

	public String getName() {
		return sysconf.getName();
	}

	public String getTitle() {
		return sysconf.getTitle();
	}

	public String getValidate() {
		return sysconf.getValidate();
	}

	public String getValue() {
		return sysconf.getValue();
	}


	/************************************
	 * FIELD MUTATOR OPERATIONS
	 ************************************/

	public void setDataType(String dataType) {
		sysconf.setDataType(dataType);
	}

	public void setDefaultValue(String defaultValue) {
		sysconf.setDefaultValue(defaultValue);
	}

	public void setDescription(String description) {
		sysconf.setDescription(description);
	}

	@Deprecated public void setIsPublic(boolean isPublic) {
		setPublic(isPublic);
	}

	public void setPublic(boolean isPublic) {
		sysconf.setPublic(isPublic);
	}

	public void setName(String name) {
		sysconf.setName(name);
	} 

	public void setTitle(String title) {
		sysconf.setTitle(title);
	}

	public void setValidate(String validate) {
		sysconf.setValidate(validate);
	}

	public void setValue(String value) {
		sysconf.setValue(value);
	}


	/************************************
	 * OTHER METHODS
	 ************************************/

	@Override
	public String toString() {
		return "SysConfig["+sysconf.toString()+']';
	}

	public List<AuditLog> getAuditLog() throws IOException, ServiceException {
		// 3072 identifies sysconfig records in the audit-log query.
		return AuditLog.get(conn, 3072, sysconf);
	}

	private static List<SysConfig> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("sysconfig.LIST");
		// Null, not an empty list, when the response lacks the list. Each entry must be an
		// Object[] or the cast throws.
		if (list == null) return null;
		List<SysConfig> allSysConfigs = new ArrayList<SysConfig>(list.length);
		for (Object thisConfig : list) {
			allSysConfigs.add(new SysConfig(conn, new SysConfigDBO().fromArray((Object[])thisConfig)));
		}
		return allSysConfigs;
	}

}
