/*
 * Client-side wrapper that turns each cron-schedule operation into a request and reply over an
 * APIClientConnection, with the schedule's fields held in a CronDBO. The static finders send a
 * command and write the key entries, then call; the "cron.DBO" or "cron.LIST" array in the reply
 * becomes new wrappers that share the same connection. Setters change only the local record, and
 * nothing reaches the server until create or update writes the whole record and replaces it with
 * the one returned. Every exchange keeps the order request, then writeEntry calls, then call. The
 * deprecated integer-id and name members translate through LegacyIdMap or a server lookup.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.CronDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Cron {

	public static final Class<Cron> CLASS = Cron.class;

	private final APIClientConnection conn;
	/**
	 * Not final because wrap swaps in the record returned by create or update. It is never null:
	 * the constructor substitutes a fresh CronDBO and wrap ignores null.
	 */
	private CronDBO cron;

	public Cron(APIClientConnection conn) {
		this(conn, null);
	}

	private Cron(APIClientConnection conn, CronDBO cron) {
		if (cron == null) {
			cron = new CronDBO();
		}
		this.conn = conn;
		this.cron = cron;
	}

	/**
	 * Keeps the current record when the reply carried none, so create and update still return
	 * this, with the local state unchanged, rather than null.
	 */
	private Cron wrap(CronDBO cron) {
		if (cron != null) {
			this.cron = cron;
		}
		return this;
	}

	/**
	 * Returns an empty list, never null, when the reply has no "cron.LIST" array.
	 */
	public static List<Cron> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_CRON_FIND_ALL);
		return getList(conn, conn.call());
	}

	@Deprecated
	public static Cron findById(APIClientConnection conn, int cronId) throws IOException, ServiceException {
		if (cronId <= 0) {
			throw APIException.invalid("Cron", "ID");
		}
		String cronUuid = LegacyIdMap.getInstance().getUuidByLegacyId(cronId);
		return findByUuid(conn, !TextUtils.isEmpty(cronUuid) ? cronUuid : "" + cronId);
	}

	/**
	 * An empty UUID fails before any request is made. The result is null when the reply carries no
	 * "cron.DBO" array.
	 */
	public static Cron findByUuid(APIClientConnection conn, String cronUuid) throws IOException, ServiceException {
		if (TextUtils.isEmpty(cronUuid)) {
			throw APIException.invalid("Cron", "UUID");
		}
		conn.request(APIConstants.COMMAND_CRON_FIND_UUID);
		conn.writeEntry("cron.uuid", cronUuid);
		return readCron(conn, conn.call());
	}

	/**
	 * Same flow as findByUuid, keyed on the description entry; an empty argument is reported
	 * against the field name "Name".
	 */
	public static Cron findByDescription(APIClientConnection conn, String cronDescription) throws IOException,
			ServiceException {
		if (TextUtils.isEmpty(cronDescription)) {
			throw APIException.invalid("Cron", "Name");
		}
		conn.request(APIConstants.COMMAND_CRON_FIND_NAME);
		conn.writeEntry("cron.description", cronDescription);
		return readCron(conn, conn.call());
	}

	public void deactivate() throws IOException, ServiceException {
		activate(CronDBO.Active.NO);
	}

	public void activate() throws IOException, ServiceException {
		activate(CronDBO.Active.YES);
	}

	public void oneShot() throws IOException, ServiceException {
		activate(CronDBO.Active.ONCE);
	}

	/**
	 * The local active value is set only after call returns, so a failed call leaves the old value
	 * in place.
	 */
	public void activate(CronDBO.Active active) throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_ACTIVATE);
		conn.writeEntry("cron.uuid", cron.getUuid());
		conn.writeEntry("cron.active", active);
		conn.call();
		cron.setActive(active);
	}

	/**
	 * Requires the record to pass checkDead. It sends the whole record and then adopts the
	 * server's copy, so fields the server fills in become visible on this wrapper.
	 */
	public Cron create() throws IOException, ServiceException {
		cron.checkDead();
		conn.request(APIConstants.COMMAND_CRON_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * Same exchange as create but under the update command, and it requires checkLive instead.
	 */
	public Cron update() throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * Delegates with updateOrigEnv set to false.
	 */
	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value) throws IOException, ServiceException {
		updateBuildEnvEntryValue(buildEnvEntryUuid, value, false);
	}
	/**
	 * The wrapped record's UUID is sent under "build.uuid"; the reply is discarded and the local
	 * record is left unchanged.
	 */
	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value, boolean updateOrigEnv) throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_UPD_ENV);
		conn.writeEntry("build.uuid", cron.getUuid());
		conn.writeEntry("build.env.entry.uuid", buildEnvEntryUuid);
		conn.writeEntry("build.env.entry.value", value);
		conn.writeEntry("build.env.entry.update.orig", updateOrigEnv);
		conn.call();
	}

	/**
	 * The UUID is cleared only after a successful call; if call throws, the wrapper keeps its
	 * UUID.
	 */
	public void delete() throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_DEL);
		conn.writeEntry("cron.uuid", cron.getUuid());
		conn.call();
		cron.setUuid(null);
	}

	@Deprecated
	public static void deleteById(APIClientConnection conn, int cronId) throws IOException, ServiceException {
		if (cronId <= 0) {
			throw APIException.invalid("Cron", "ID");
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(cronId);
		if (!TextUtils.isEmpty(uuid)) {
			conn.request(APIConstants.COMMAND_CRON_DEL);
			conn.writeEntry("cron.uuid", uuid);
			conn.call();
		} else {
			throw APIException.invalid("Cron", "ID");
		}
	}

	private static Cron readCron(APIClientConnection conn, APIRequest resp) throws APIException {
		CronDBO reqCron = readDBO(resp);
		return reqCron != null ? new Cron(conn, reqCron) : null;
	}

	/**
	 * Returns null when the reply has no "cron.DBO" array, which readCron and wrap both rely on.
	 */
	private static CronDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("cron.DBO");
		return data == null ? null : new CronDBO().fromArray(data);
	}

	private void writeDBO() throws IOException {
		conn.writeEntry("cron.DBO", cron);
	}

	/**
	 * Each list element must itself be an Object[] holding one record; any other element type
	 * fails the cast with a ClassCastException.
	 */
	private static List<Cron> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("cron.LIST");
		if (list == null) {
			return new ArrayList<Cron>();
		}
		List<Cron> crons = new ArrayList<Cron>(list.length);
		for (Object cron : list) {
			crons.add(new Cron(conn, new CronDBO().fromArray((Object[]) cron)));
		}
		return crons;
	}

	public CronDBO.Active getActive() {
		return cron.getActive();
	}

	@Deprecated
	public String getBuildClass() {
		// Costs one server round trip per call. Because the method declares no checked exceptions,
		// IO and service failures are rethrown through wrap().
		String buildClassUuid = getBuildClassUuid();
		if (TextUtils.isEmpty(buildClassUuid)) {
			return null;
		}
		try {
			BuildClass buildClass = BuildClass.findByUuid(conn, buildClassUuid);
			return buildClass != null ? buildClass.getName() : null;
		} catch (IOException e) {
			throw APIException.unexpected(e).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public String getBuildClassUuid() {
		return cron.getBuildClassUuid();
	}

	public String getBuildEnvUuid() {
		return cron.getBuildEnvUuid();
	}

	@Deprecated
	public int getCronId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid());
	}

	public String getUuid() {
		return cron.getUuid();
	}

	public String getDayOfMonth() {
		return cron.getDayOfMonth();
	}

	public String getDayOfWeek() {
		return cron.getDayOfWeek();
	}

	public String getDescription() {
		return cron.getDescription();
	}

	@Deprecated
	public int getEnvironmentGroupId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(getEnvironmentUuid());
	}

	public String getEnvironmentUuid() {
		return cron.getEnvironmentUuid();
	}

	@Deprecated
	public String getEnvironmentText() {
		return cron.getBuildEnvUuid();
	}

	public int getFired() {
		return cron.getFired();
	}

	public int getLevel() {
		return cron.getLevel();
	}

	public String getHour() {
		return cron.getHour();
	}

	public String getMinute() {
		return cron.getMinute();
	}

	public String getMonth() {
		return cron.getMonth();
	}

	public int getNextRun() {
		return cron.getNextRun();
	}

	/**
	 * getNextRun is treated as seconds. Multiplying by the long 1000L avoids int overflow:
	 * 1,700,000,000 becomes 1,700,000,000,000.
	 */
	public long getNextRunInMillis() {
		return cron.getNextRun() * 1000L;
	}

	@Deprecated
	public int getOwnerId() {
		// Returns 0 when no owner UUID is set, rather than asking LegacyIdMap.
		String ownerUuid = getOwnerUuid();
		if (!TextUtils.isEmpty(ownerUuid)) {
			return LegacyIdMap.getInstance().getLegacyIdByUuid(ownerUuid);
		}
		return 0;
	}

	public String getOwnerUuid() {
		return cron.getOwnerUuid();
	}

	@Deprecated
	public int getProjectId() {
		String projectUuid = getProjectUuid();
		if (!TextUtils.isEmpty(projectUuid)) {
			return LegacyIdMap.getInstance().getLegacyIdByUuid(projectUuid);
		}
		return 0;
	}

	public String getProjectUuid() {
		return cron.getProjectUuid();
	}

	@Deprecated
	public String getSelectorId() {
		// Returns the selector's name, not an id. The result is null when no selector is set; a
		// selector UUID the server cannot find raises an invalid-name error.
		String uuid = getSelectorUuid();
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		try {
			Selector sel = Selector.findByUuid(conn, uuid);
			if (sel == null) {
				throw APIException.invalid("Selector", "Name").wrap();
			}
			return sel.getName();
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public String getSelectorUuid() {
		return cron.getSelectorUuid();
	}

	/**
	 * Local change only, unlike activate(Active), which contacts the server; null is ignored, so
	 * the current value stays.
	 */
	public void setActive(CronDBO.Active active) {
		if (active != null) {
			cron.setActive(active);
		}
	}

	@Deprecated
	public void setBuildClass(String buildClassName) {
		try {
			BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
			if (buildClass == null) {
				throw APIException.invalid("Class", "Name").wrap();
			}
			setBuildClassUuid(buildClass.getUuid());
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public void setBuildClassUuid(String buildClassUuid) {
		cron.setBuildClassUuid(buildClassUuid);
	}

	public void setDayOfMonth(String dayOfMonth) {
		cron.setDayOfMonth(dayOfMonth);
	}

	public void setDayOfWeek(String dayOfWeek) {
		cron.setDayOfWeek(dayOfWeek);
	}

	public void setDescription(String description) {
		cron.setDescription(description);
	}

	@Deprecated
	public void setEnvironmentGroupId(int environmentGroupId) {
		if (environmentGroupId == 0) {
			cron.setEnvironmentUuid(null);
			return;
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentGroupId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Env", "ID").wrap();
		}
		cron.setEnvironmentUuid(uuid);
	}

	public void setEnvironmentUuid(String environmentUuid) {
		cron.setEnvironmentUuid(environmentUuid);
	}
	
	@Deprecated
	public void setEnvironmentText(String envText) {
	}

	public void setLevel(int level) {
		cron.setLevel(level);
	}

	public void setHour(String hour) {
		cron.setHour(hour);
	}

	public void setMinute(String minute) {
		cron.setMinute(minute);
	}

	public void setMonth(String month) {
		cron.setMonth(month);
	}

	@Deprecated
	public void setProjectId(int projectId) {
		if (projectId == 0) {
			setProjectUuid(null);
			return;
		}
		String newProjectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(newProjectUuid)) {
			throw new RuntimeException("No legacy mapping exists for integer identifier '" + projectId + "'");
		}
		setProjectUuid(newProjectUuid);
	}

	public void setProjectUuid(String projectUuid) {
		cron.setProjectUuid(projectUuid);
	}

	@Deprecated
	public void setSelectorId(String selectorName) {
		try {
			Selector sel = Selector.findByName(conn, selectorName);
			if (sel == null) {
				throw APIException.invalid("Selector", "Name").wrap();
			}
			setSelectorUuid(sel.getUuid());
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public void setSelectorUuid(String selectorUuid) {
		cron.setSelectorUuid(selectorUuid);
	}

	/**
	 * Short-name aliases that forward to the deprecated environment accessors above.
	 */
	@Deprecated
	public int getEnvGroupId() {
		return getEnvironmentGroupId();
	}

	@Deprecated
	public String getEnvText() {
		return getEnvironmentText();
	}

	@Deprecated
	public void setEnvGroupId(int groupId) {
		setEnvironmentGroupId(groupId);
	}

	@Deprecated
	public void setEnvText(String envText) {
		setEnvironmentText(envText);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(cron.toString()).append("]");
		return builder.toString();
	}

}
