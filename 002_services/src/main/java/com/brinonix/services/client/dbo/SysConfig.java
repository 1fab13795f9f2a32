/*
 * Client-side wrapper that pairs a SysConfigDBO with an API connection. The static finders send a
 * find command, read sysconfig.DBO or sysconfig.LIST from the response, and wrap each result in a
 * new SysConfig on the same connection. update() sends the current DBO and adopts the server's
 * returned copy, and the getters and setters read and write that DBO directly. Unlike Step,
 * update() always contacts the server, with no parent or state check.
 */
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

public class SysConfig {

	public static final Class<SysConfig> CLASS = SysConfig.class;

	private final APIClientConnection conn;
	/**
	 * Never null after construction; replaced by the server's copy whenever an update response
	 * carries one.
	 */
	private SysConfigDBO sysconf;

	/*
	 * *************************************************************************
	 * CONSTRUCTING AND INITIAL SETUP
	 * *************************************************************************
	 */

	/**
	 * This constructor is to create a new object that must be manually filled
	 * in and saved to the server via update();
	 */
	public SysConfig(APIClientConnection conn) {
		// Null DBO, so the object starts empty and must be filled in before update().
		this(conn, null);
	}

	/**
	 * This constructor is for wrapping a SysConfigDBO retrieved as part of a
	 * larger object. It can also be used for newly-instantiated DBOs, by
	 * passing in null as the sysconf parameter. Remember to call "update()" if
	 * you wish to persist this SysConfig to the server.
	 */
	SysConfig(APIClientConnection conn, SysConfigDBO sysconf) {
		if (sysconf == null) {
			sysconf = new SysConfigDBO();
		}
		this.conn = conn;
		this.sysconf = sysconf;
	}

	/**
	 * A response without sysconfig.DBO leaves the current values in place; returns this for
	 * chaining.
	 */
	private SysConfig wrap(SysConfigDBO sysconf) {
		if (sysconf != null) {
			this.sysconf = sysconf;
		}
		return this;
	}

	/*
	 * *************************************************************************
	 * STATIC HELPER FUNCTIONS to generate new objects from responses
	 * *************************************************************************
	 */

	@Deprecated
	public static SysConfig findByUuid(APIClientConnection conn, String uuid)
			throws IOException, ServiceException {
		// Sends the argument under "sysconfig.id" with the find-by-ID command; returns null when
		// the response holds no DBO.
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_ID);
		conn.writeEntry("sysconfig.id", uuid);
		SysConfigDBO sc = readDBO(conn.call());
		return (sc != null) ? new SysConfig(conn, sc) : null;
	}

	/**
	 * @deprecated Use findByName() instead.
	 */
	@Deprecated
	public static SysConfig findById(APIClientConnection conn, String name)
			throws IOException, ServiceException {
		// Sends the argument as "sysconfig.name" with the find-by-name command, exactly as
		// findByName does.
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_NAME);
		conn.writeEntry("sysconfig.name", name);
		SysConfigDBO sc = readDBO(conn.call());
		return (sc != null) ? new SysConfig(conn, sc) : null;
	}

	public static SysConfig findByName(APIClientConnection conn, String name)
			throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_NAME);
		conn.writeEntry("sysconfig.name", name);
		SysConfigDBO sc = readDBO(conn.call());
		return (sc != null) ? new SysConfig(conn, sc) : null;
	}

	public static List<SysConfig> findAll(APIClientConnection conn)
			throws IOException, ServiceException {
		// Writes no entries before the call; the result is null rather than empty when the
		// response lacks sysconfig.LIST.
		conn.request(APIConstants.COMMAND_SYSCONF_FIND_ALL);
		return getList(conn, conn.call());
	}

	public SysConfig update() throws IOException, ServiceException {
		// request must precede writeDBO so the DBO entry joins this command; call() then sends it
		// and yields the response.
		conn.request(APIConstants.COMMAND_SYSCONF_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/*
	 * *************************************************************************
	 * HELPER METHODS for DBO push / pull
	 * *************************************************************************
	 */

	private static SysConfigDBO readDBO(APIRequest resp) throws APIException {
		Object[] dboData = resp.getArray("sysconfig.DBO");
		return (dboData == null) ? null : new SysConfigDBO().fromArray(dboData);
	}

	private void writeDBO() throws IOException {
		conn.writeEntry("sysconfig.DBO", sysconf);
	}

	/*
	 * ****************************************************************************
	 * GETTERS & SETTERS
	 * ****************************************************************************
	 */
	public String getDataType() {
		return sysconf.getDataType();
	}

	public String getDefaultValue() {
		return sysconf.getDefaultValue();
	}

	public String getDescription() {
		return sysconf.getDescription();
	}

	public boolean getIsPublic() {
		return sysconf.getIsPublic();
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

	public void setDataType(String dataType) {
		sysconf.setDataType(dataType);
	}

	public void setDefaultValue(String defaultValue) {
		sysconf.setDefaultValue(defaultValue);
	}

	public void setDescription(String description) {
		sysconf.setDescription(description);
	}

	public void setIsPublic(boolean isPublic) {
		sysconf.setIsPublic(isPublic);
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

	/*******************************************************************************
	 * MISCELLANEOUS SECTION
	 ******************************************************************************/
	@Override
	public String toString() {
		return "SysConfig[" + sysconf.toString() + ']';
	}

	/*
	 * ****************************************************************************
	 * HELPER FUNCTIONS to generate new objects from responses
	 * ****************************************************************************
	 */

	private static List<SysConfig> getList(APIClientConnection conn,
			APIRequest resp) throws APIException {
		// Null when the list key is absent; every element must be an Object[] or the cast throws
		// ClassCastException. Each wrapper shares the given connection.
		Object[] data = resp.getArray("sysconfig.LIST");
		if (data == null) {
			return null;
		}
		List<SysConfig> scList = new ArrayList<SysConfig>(data.length);
		for (Object sc : data) {
			scList.add(new SysConfig(conn, new SysConfigDBO()
					.fromArray((Object[]) sc)));
		}
		return scList;
	}
}
