/*
 * Client-side view of one build class record (a BuildClassDBO), read and written through an
 * APIClientConnection with a request, writeEntry, call sequence per operation. Static finders
 * check their argument locally and send it under "class.uuid" or "class.name". The "class.DBO"
 * reply is wrapped, and findAll decodes "class.LIST". Instance create and update send the whole
 * record and adopt the server's reply, while delete sends only the uuid and clears it locally
 * afterwards. Deprecated *Id members turn integer legacy ids into uuids through LegacyIdMap, with
 * 0 meaning none.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.BuildClassDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BuildClass {
	
	public static final Class<BuildClass> CLASS = BuildClass.class;
	private final APIClientConnection conn;
	/**
	 * Never null: the constructor substitutes an empty BuildClassDBO, and wrap ignores a null
	 * reply.
	 */
	private BuildClassDBO buildClass;

	public BuildClass(APIClientConnection conn) {
		this(conn, null);
	}
	
	private BuildClass(APIClientConnection conn, BuildClassDBO buildClass) {
		if (buildClass == null) {
			buildClass = new BuildClassDBO();
		}
		this.conn = conn;
		this.buildClass = buildClass;
	}
	
	/**
	 * Keeps the current record when the server's reply carries no "class.DBO", and returns this
	 * for chaining.
	 */
	private BuildClass wrap(BuildClassDBO buildClass) {
		if (buildClass != null) {
			this.buildClass = buildClass;
		}
		return this;
	}
	
	public static List<BuildClass> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_CLASS_FIND_ALL);
		return getList(conn, conn.call());
	}
	
	public static BuildClass findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		// Validation runs before request, so an empty uuid fails without a round trip.
		checkUuid(uuid);
		conn.request(APIConstants.COMMAND_CLASS_FIND_UUID);
		conn.writeEntry("class.uuid", uuid);
		return readBuildClass(conn, conn.call());
	}

	public static BuildClass findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
		checkName(name);
		conn.request(APIConstants.COMMAND_CLASS_FIND_NAME);
		conn.writeEntry("class.name", name);
		return readBuildClass(conn, conn.call());
	}
	
	public BuildClass create() throws IOException, ServiceException {
		// Only the name is checked locally; every other field is sent as set.
		checkName(getName());
		conn.request(APIConstants.COMMAND_CLASS_ADD);
		conn.writeEntry("class.DBO", buildClass);
		return wrap(readDBO(conn.call()));
	}
	
	public void delete() throws IOException, ServiceException {
		// checkLive runs first, so deleting a record that was never stored fails before anything
		// is sent.
		buildClass.checkLive();
		conn.request(APIConstants.COMMAND_CLASS_DEL);
		conn.writeEntry("class.uuid", getUuid());
		conn.call();
		// Cleared only after call returns, so a failed delete keeps the uuid; afterwards the
		// object no longer refers to the removed record.
		buildClass.setUuid(null);
	}
	
	/**
	 * Takes two round trips, a lookup and then a delete. An unknown name throws invalid Class Name
	 * instead of doing nothing.
	 */
	public static void deleteByName(APIClientConnection conn, String name) throws IOException, ServiceException {
		checkName(name);
		BuildClass buildClass = BuildClass.findByName(conn, name);
		if (buildClass != null) {
			buildClass.delete();
		} else {
			throw APIException.invalid("Class", "Name");
		}
	}
	
	public BuildClass update() throws IOException, ServiceException {
		// Both checks run before request, so an unsaved or unnamed record never reaches the
		// server.
		buildClass.checkLive();
		checkName(getName());
		conn.request(APIConstants.COMMAND_CLASS_UPD);
		conn.writeEntry("class.DBO", buildClass);
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Turns a missing "class.DBO" into a null BuildClass, which is how the finders report no
	 * match.
	 */
	private static BuildClass readBuildClass(APIClientConnection conn, APIRequest resp) throws APIException {
		BuildClassDBO build = readDBO(resp);
		return build != null ? new BuildClass(conn, build) : null;
	}

	private static BuildClassDBO readDBO(APIRequest req) throws APIException {
		Object[] data = req.getArray("class.DBO");
		return data == null ? null : new BuildClassDBO().fromArray(data);
	}

	/**
	 * Unlike the link finders, a reply without "class.LIST" gives an empty list, so callers of
	 * findAll can iterate without a null check.
	 */
	private static List<BuildClass> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("class.LIST");
		if (list == null) {
			return new ArrayList<BuildClass>();
		}
		List<BuildClass> apiList = new ArrayList<BuildClass>(list.length);
		for(Object o : list) {
			apiList.add(new BuildClass(conn, new BuildClassDBO().fromArray((Object[])o)));
		}
		return apiList;
	}

	/**
	 * Null and empty names are both rejected, since TextUtils.isEmpty is the test.
	 */
	private static void checkName(String name) throws APIException {
		if (TextUtils.isEmpty(name)) {
			throw APIException.invalid("Class", "Name");
		}
	}
	
	private static void checkUuid(String uuid) throws APIException {
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Class", "UUID");
		}
	}

	@Deprecated
	public int getEnterChainProjectId() {
		// Resolves the stored uuid to its integer legacy id through the shared map.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(buildClass.getEnterChainProjectUuid());
	}
	
	public String getEnterChainProjectUuid() {
		return buildClass.getEnterChainProjectUuid();
	}
	
	@Deprecated
	public int getExitChainProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(buildClass.getExitChainProjectUuid());
	}
	
	public String getExitChainProjectUuid() {
		return buildClass.getExitChainProjectUuid();
	}
	
	public int getLevel() {
		return buildClass.getLevel();
	}
	
	public int getMaxBuilds() {
		return buildClass.getMaxBuilds();
	}
	
	public String getName() {
		return buildClass.getName();
	}
	
	@Deprecated
	public int getPurgeChainProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(buildClass.getPurgeChainProjectUuid());
	}
	
	public String getPurgeChainProjectUuid() {
		return buildClass.getPurgeChainProjectUuid();
	}
	
	public int getPurgeDays() {
		return buildClass.getPurgeDays();
	}
	
	public BuildClassDBO.PurgeRule getPurgeRule() {
		return buildClass.getPurgeRule();
	}
	
	public BuildClassDBO.PurgeType getPurgeType() {
		return buildClass.getPurgeType();
	}
	
	public String getUuid() {
		return buildClass.getUuid();
	}
	
	@Deprecated
	public void setEnterChainProjectId(int projectId) {
		// 0 clears the uuid. An unmapped id throws an unchecked RuntimeException; for example, 7
		// with no mapping gives a message quoting '7'.
		if (projectId == 0) {
			setEnterChainProjectUuid(null);
			return;
		}
		String newProjectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(newProjectUuid)) {
			throw new RuntimeException("No legacy mapping exists for integer identifier '"+projectId+"'");
		}
		setEnterChainProjectUuid(newProjectUuid);
	}
	
	public void setEnterChainProjectUuid(String enterChainProjectId) {
		buildClass.setEnterChainProjectUuid(enterChainProjectId);
	}

	@Deprecated
	public void setExitChainProjectId(int projectId) {
		// Same rule as setEnterChainProjectId: 0 clears, and an unmapped id throws.
		if (projectId == 0) {
			setExitChainProjectUuid(null);
			return;
		}
		String newProjectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(newProjectUuid)) {
			throw new RuntimeException("No legacy mapping exists for integer identifier '"+projectId+"'");
		}
		setExitChainProjectUuid(newProjectUuid);
	}
	
	public void setExitChainProjectUuid(String exitChainProjectId) {
		buildClass.setExitChainProjectUuid(exitChainProjectId);
	}
	
	public void setLevel(int level) {
		buildClass.setLevel(level);
	}
	
	public void setMaxBuilds(int maxBuilds) {
		buildClass.setMaxBuilds(maxBuilds);
	}
	
	public void setName(String name) {
		buildClass.setName(name);
	}
	
	@Deprecated
	public void setPurgeChainProjectId(int projectId) {
		// Same rule as the other chain setters: 0 clears, and an unmapped id throws.
		if (projectId == 0) {
			setPurgeChainProjectUuid(null);
			return;
		}
		String newProjectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(newProjectUuid)) {
			throw new RuntimeException("No legacy mapping exists for integer identifier '"+projectId+"'");
		}
		setPurgeChainProjectUuid(newProjectUuid);
	}
	
	public void setPurgeChainProjectUuid(String purgeChainProjectUuid) {
		buildClass.setPurgeChainProjectUuid(purgeChainProjectUuid);
	}
	
	public void setPurgeDays(int purgeDays) {
		buildClass.setPurgeDays(purgeDays);
	}
	
	public void setPurgeRule(BuildClassDBO.PurgeRule purgeRule) {
		buildClass.setPurgeRule(purgeRule);
	}
	
	public void setPurgeType(BuildClassDBO.PurgeType purgeType) {
		buildClass.setPurgeType(purgeType);
	}
	
	@Override
	public String toString() {
		// Uses the fully qualified class name, followed by the record's own toString in brackets.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(buildClass.toString()).append("]");
		return builder.toString();
	}
}
