/*
 * Wraps a CronDBO and turns its operations into server commands on an APIClientConnection. Every
 * server operation follows the same order: conn.request(command), then conn.writeEntry for each
 * named field, then conn.call(). The reply is read as the "cron.DBO" array for single records or
 * the "cron.LIST" array for lists. The static finders build Cron instances from those replies.
 * Setters change only the local DBO until create or update sends the whole DBO. The deprecated
 * integer-id methods translate between legacy ids and UUIDs through the LegacyIdMap singleton.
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

/**
 * Wrapper for CronDBO class.
 */
public final class Cron {
	/**
	 *	DBO class
	 */
	public static final Class<Cron> CLASS = Cron.class;
	
	/**
	 *	Client connection
	 */
	private final APIClientConnection conn;
	
	/**
	 * Underlying wrapped DBO
	 */
	private CronDBO cron;
	
	/**
	 * Construct a blank crontab object.
	 * @param conn
	 * 		The APIClientConnection instance
	 */
	public Cron(APIClientConnection conn) { this(conn, null); }

	/**
	 * Direct ctor used to wrap an existing cron DBO.
	 * @param conn
	 * 		The APIClientConnection instance
	 * @param cron
	 * 		The CronDBO to wrap
	 */
	private Cron(APIClientConnection conn, CronDBO cron) {
		// A null DBO is replaced with a fresh CronDBO, so the cron field is never null and every
		// getter can delegate without its own null check.
		if(cron == null) cron = new CronDBO();
		this.conn = conn;
		this.cron = cron;
	}
	
	/**
	 * Wrap a current DBO back into the Cron
	 * @param cron
	 * 		The DBO to wrap
	 * @return {@link Cron} object
	 */
	private Cron wrap(CronDBO cron) { 
		// readDBO returns null when the reply has no "cron.DBO" array; in that case the current
		// DBO is kept and this is still returned.
		if(cron != null) this.cron = cron; 
		return this;
	}

	/**
	 * Unlike the other finders, this one does not validate its input. A reply without a list
	 * yields an empty list rather than null.
	 */
	public static List<Cron> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_CRON_FIND_ALL); 
		return getList(conn, conn.call());
	}
	
	@Deprecated
	public static Cron findById(APIClientConnection conn, int cronId) throws IOException, ServiceException {
		// Legacy ids must be positive, so zero or a negative id fails before any lookup or
		// request.
		if(cronId <= 0) throw APIException.invalid("Cron", "ID");
		
		// When no mapping exists, the integer itself is sent as the UUID text; for example, id 42
		// with no mapping queries cron.uuid "42".
		String cronUuid = LegacyIdMap.getInstance().getUuidByLegacyId(cronId);
		return findByUuid(conn, !TextUtils.isEmpty(cronUuid) ? cronUuid : (cronId + ""));
	}
	
	public static Cron findByUuid(APIClientConnection conn, String cronUuid) throws IOException, ServiceException {
		// An empty UUID is rejected before conn.request, so no request is started on the
		// connection.
		if(TextUtils.isEmpty(cronUuid)) throw APIException.invalid("Cron", "UUID");
		conn.request(APIConstants.COMMAND_CRON_FIND_UUID); 
		conn.writeEntry("cron.uuid", cronUuid);
		return readCron(conn, conn.call());
	}
	
	/**
	 * The description is sent as the lookup key. The result is null when the reply carries no DBO.
	 */
	public static Cron findByDescription(APIClientConnection conn, String cronDescription) throws IOException, ServiceException {
		if(TextUtils.isEmpty(cronDescription)) throw APIException.invalid("Cron", "Name");
		conn.request(APIConstants.COMMAND_CRON_FIND_NAME); 
		conn.writeEntry("cron.description", cronDescription);
		return readCron(conn, conn.call());
	}

	/**
	 * These three shortcuts all go through activate(CronDBO.Active) with a fixed value.
	 */
	public void deactivate() throws IOException, ServiceException { this.activate(CronDBO.Active.NO); }
	public void activate() throws IOException, ServiceException { this.activate(CronDBO.Active.YES); }
	public void oneShot() throws IOException, ServiceException { this.activate(CronDBO.Active.ONCE); }
	/**
	 * The local active state is set only after conn.call() returns. If the call throws, the DBO
	 * keeps its previous value.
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
	 * Requires the DBO's checkDead guard. The whole DBO is sent under "cron.DBO", and the server's
	 * returned copy replaces the local one.
	 */
	public Cron create() throws IOException, ServiceException {
		cron.checkDead();
		conn.request(APIConstants.COMMAND_CRON_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Same flow as create, but guarded by checkLive. Fields the server changes on update become
	 * visible through the getters afterwards.
	 */
	public Cron update() throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}
	
	/**
	 * Updates the given environment variable via buildEnvEntryUuid with a new value.<p>
	 * @param buildEnvEntryUuid
	 * 		The environment variable's build-env-uuid
	 * @param value
	 * 		The new value of the environment variable
	 * @throws IOException
	 * 		Errors in communicating with server
	 * @throws ServiceException
	 * 		Errors on the server
	 */
	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value)
			throws IOException, ServiceException {
		// Delegates with updateOrigEnv set to false.
		this.updateBuildEnvEntryValue(buildEnvEntryUuid, value, false);
	}
	
	/**
	 * Updates the given environment variable via buildEnvEntryUuid with a new value.<p>
	 * @param buildEnvEntryUuid
	 * 		The environment variable's build-env-uuid
	 * @param value
	 * 		The new value of the environment variable
	 * @param updateOrigEnv                                                   
	 *      True if the user wants to update the corresponding environment variable
	 * @throws IOException
	 * 		Errors in communicating with server
	 * @throws ServiceException
	 * 		Errors on the server
	 */
	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value, boolean updateOrigEnv)
			throws IOException, ServiceException {
		// The cron's own UUID is sent under the "build.uuid" key, together with the entry UUID,
		// the new value and the update flag. The reply is not read and the local DBO is unchanged.
		cron.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_UPD_ENV);
		conn.writeEntry("build.uuid", cron.getUuid());
		conn.writeEntry("build.env.entry.uuid", buildEnvEntryUuid);
		conn.writeEntry("build.env.entry.value", value);
		conn.writeEntry("build.env.entry.update.orig", updateOrigEnv);
		conn.call();
	}
	
	/**
	 * Forces the refresh of the build environment DBO associated with this cron.
	 * @throws IOException
	 * 		Errors in communicating with server
	 * @throws ServiceException
	 * 		Errors on the server
	 */
	public void resyncEnv() throws IOException, ServiceException {
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_RESYNC_ENV);
		conn.writeEntry("cron.uuid", cron.getUuid());

		// The new build environment UUID is read from the reply and stored locally, so
		// getBuildEnvUuid reflects it afterwards.
		cron.setBuildEnvUuid(conn.call().getString("cron.build.env.uuid"));
	}
	
	/**
	 * Deletes the crontab from the factory.
	 * @throws IOException
	 * 		Errors in communicating with server
	 * @throws ServiceException
	 * 		Errors on the server
	 */
	public void delete() throws IOException, ServiceException {
		// The UUID is cleared only after the delete call succeeds. If the call throws, the wrapper
		// keeps its UUID.
		cron.checkLive();
		conn.request(APIConstants.COMMAND_CRON_DEL);
		conn.writeEntry("cron.uuid", cron.getUuid());
		conn.call();
		
		cron.setUuid(null);
	}
	
	@Deprecated
	public static void deleteById(APIClientConnection conn, int cronId) throws IOException, ServiceException {
		// Unlike findById, there is no fallback to the raw number: an id with no mapping throws an
		// invalid-ID exception instead of sending a request.
		if(cronId <= 0) throw APIException.invalid("Cron", "ID");
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(cronId);
		if(!TextUtils.isEmpty(uuid)) {
			conn.request(APIConstants.COMMAND_CRON_DEL);
			conn.writeEntry("cron.uuid", uuid);
			conn.call();
		} else throw APIException.invalid("Cron", "ID");
	}
	
	/**
	 * Returns null, not an empty Cron, when the reply has no "cron.DBO" array.
	 */
	private static Cron readCron(APIClientConnection conn, APIRequest resp) throws APIException {
		CronDBO reqCron = readDBO(resp); 
		return (reqCron != null) ? new Cron(conn, reqCron) : null;
	}
	
	private static CronDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("cron.DBO");
		return (data == null) ? null : new CronDBO().fromArray(data);
	}

	private void writeDBO() throws IOException { conn.writeEntry("cron.DBO", cron); }
	/**
	 * Each list element is cast to Object[] without a check, so a non-array element raises a
	 * ClassCastException. The list is presized to the reply length.
	 */
	private static List<Cron> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("cron.LIST");
		
		if (list == null)
			return new ArrayList<Cron>();
		
		List<Cron> crons = new ArrayList<Cron>(list.length);
		
		for (Object cron : list)
			crons.add(new Cron(conn, new CronDBO().fromArray((Object[]) cron)));
		
		return crons;
	}
	
	public CronDBO.Active getActive() { return cron.getActive(); }
	@Deprecated
	public String getBuildClass() { 
		String buildClassUuid = this.getBuildClassUuid();
		if(TextUtils.isEmpty(buildClassUuid)) return null;
		try {
			BuildClass buildClass = BuildClass.findByUuid(conn, buildClassUuid);
			return (buildClass != null ? buildClass.getName() : null);
		} catch (IOException e) { 
			throw APIException.unexpected(e).wrap();
		} catch (ServiceException se) { 
			throw se.wrap();
		}
	}
	public String getBuildClassUuid() { return cron.getBuildClassUuid(); }
	public String getBuildEnvUuid() { return cron.getBuildEnvUuid(); }
	@Deprecated
	public int getCronId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(this.getUuid()); }
	public String getUuid() { return cron.getUuid(); }
	public String getDayOfMonth() { return cron.getDayOfMonth(); }
	public String getDayOfWeek() { return cron.getDayOfWeek(); }
	public String getDescription() { return cron.getDescription(); }
	@Deprecated
	public int getEnvironmentGroupId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(getEnvironmentUuid()); }
	public String getEnvironmentUuid() { return cron.getEnvironmentUuid(); }
	@Deprecated
	public String getEnvironmentText() { return cron.getBuildEnvUuid(); }
	public int getFired() { return cron.getFired(); }
	public int getLevel() { return cron.getLevel(); }
	public String getHour() { return cron.getHour(); }
	public String getMinute() { return cron.getMinute(); }
	public String getMonth() { return cron.getMonth(); }
	public int getNextRun() { return cron.getNextRun(); }
	/**
	 * The multiplication uses a long, so large values cannot overflow int. For example,
	 * 1,700,000,000 becomes 1,700,000,000,000 rather than wrapping around.
	 */
	public long getNextRunInMillis() { return cron.getNextRun() * 1000L; }
	@Deprecated
	public int getOwnerId() { 
		String ownerUuid = this.getOwnerUuid();
		// An empty owner UUID yields 0 without consulting the map.
		return !TextUtils.isEmpty(ownerUuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(ownerUuid) : 0;
	}
	public String getOwnerUuid() { return cron.getOwnerUuid(); }
	@Deprecated
	public int getProjectId() { 
		String projectUuid = this.getProjectUuid();
		return !TextUtils.isEmpty(projectUuid) ? LegacyIdMap.getInstance().getLegacyIdByUuid(projectUuid) : 0;
	}
	public String getProjectUuid() { return cron.getProjectUuid(); }
	@Deprecated
	public String getSelectorId() {
		// Despite its name, this returns the selector's name, found by a server lookup of the
		// stored UUID. A UUID that resolves to no selector throws an invalid-name exception.
		String uuid = getSelectorUuid();
		if(TextUtils.isEmpty(uuid)) return null;
		try {
			Selector sel = Selector.findByUuid(conn, uuid);
			if(sel == null) throw APIException.invalid("Selector", "Name").wrap();
			return sel.getName();
		} catch (IOException ioe) { 
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) { 
			throw se.wrap();
		}
	}
	public String getSelectorUuid() { return cron.getSelectorUuid(); }
	
	/**
	 * A null argument is ignored, so this setter cannot clear the active state.
	 */
	public void setActive(CronDBO.Active active) { if(active != null) cron.setActive(active); }
	@Deprecated
	public void setBuildClass(String buildClassName) {
		try {
			BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
			if(buildClass == null) { 
				throw APIException.invalid("Class", "Name").wrap();
			} else {
				setBuildClassUuid(buildClass.getUuid());
			}
		} catch (IOException ioe) { 
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) { 
			throw se.wrap();
		}
	}
	public void setBuildClassUuid(String buildClassUuid) { cron.setBuildClassUuid(buildClassUuid); }
	public void setDayOfMonth(String dayOfMonth) { cron.setDayOfMonth(dayOfMonth); }
	public void setDayOfWeek(String dayOfWeek) { cron.setDayOfWeek(dayOfWeek); }
	public void setDescription(String description) { cron.setDescription(description); }
	@Deprecated
	public void setEnvironmentGroupId(int environmentGroupId) { 
		// Zero clears the environment. A nonzero id without a mapping throws and leaves the
		// current environment unchanged.
		if(environmentGroupId == 0) {
			cron.setEnvironmentUuid(null);
		} else {
			String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentGroupId);
			if(!TextUtils.isEmpty(uuid)) cron.setEnvironmentUuid(uuid);
			else throw APIException.invalid("Env", "ID").wrap();
		}
	}
	public void setEnvironmentUuid(String environmentUuid) { cron.setEnvironmentUuid(environmentUuid); }
	@Deprecated
	public void setEnvironmentText(String envText) { }
	public void setLevel(int level) { cron.setLevel(level); }
	public void setHour(String hour) { cron.setHour(hour); }
	public void setMinute(String minute) { cron.setMinute(minute); }
	public void setMonth(String month) { cron.setMonth(month); }
	@Deprecated
	public void setProjectId(int projectId) { 
		// Zero clears the project. An unmapped id throws a plain RuntimeException whose message
		// includes the id.
		if(projectId == 0) { 
			setProjectUuid(null);
			return;
		}
		String newProjectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		// Fatal error..
		if(TextUtils.isEmpty(newProjectUuid))
			throw new RuntimeException("No legacy mapping exists for integer identifier '" + projectId + "'");
			
		setProjectUuid(newProjectUuid);
	}
	public void setProjectUuid(String projectUuid) { cron.setProjectUuid(projectUuid); }
	@Deprecated
	public void setSelectorId(String selectorName) {
		try {
			// Takes a selector name, not an id. It looks the name up on the server and stores the
			// selector's UUID.
			Selector sel = Selector.findByName(conn, selectorName);
			if(sel == null) throw APIException.invalid("Selector", "Name").wrap();
			setSelectorUuid(sel.getUuid());
		} catch (IOException ioe) { 
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) { 
			throw se.wrap();
		}
	}
	public void setSelectorUuid(String selectorUuid) { cron.setSelectorUuid(selectorUuid); }
	
	/**
	 * This and the following deprecated members are aliases that forward to the environment group
	 * and environment text methods above.
	 */
	@Deprecated
	public int getEnvGroupId() { return getEnvironmentGroupId(); }
	@Deprecated
	public String getEnvText() { return getEnvironmentText(); }
	@Deprecated
	public void setEnvGroupId(int groupId) { setEnvironmentGroupId(groupId); }
	@Deprecated
	public void setEnvText(String envText) { setEnvironmentText(envText); }
	
	@Override
	public String toString() {
		// Produces the wrapper's class name followed by the DBO's own string in brackets.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(cron.toString()).append("]");
		return builder.toString();
	}
}
