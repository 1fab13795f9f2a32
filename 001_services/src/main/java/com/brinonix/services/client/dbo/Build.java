/*
 * Wraps a build record reached through an API connection. Every server operation calls
 * conn.request, then writeEntry for each named value, then conn.call, and reads the "build.DBO" or
 * "build.LIST" array from the reply into Build objects that pair a BuildDBO snapshot with the
 * connection. Static finders and the create and fire methods produce new Build objects. Instance
 * methods call checkLive and then act on the stored UUID. Three polling variants repeat a
 * find-by-UUID request until the record is gone or COMPLETED, or a deadline passes. The nested
 * Request gathers optional settings that are sent only when non-empty or non-default, and
 * deprecated overloads turn legacy integer IDs into UUIDs through LegacyIdMap.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.db.SqlLimit;
import com.brinonix.services.common.dbo.BuildDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class Build {
	public static final Class<Build> CLASS = Build.class;

	private final APIClientConnection conn;
	/**
	 * The snapshot every getter reads. The constructor always overwrites this initializer.
	 * updateRequest, reprepareBuild and the polling fire methods replace it with a fresher copy
	 * when the server returns one.
	 */
	private BuildDBO build = new BuildDBO();

	/**
	 * Package-private, so code outside the package gets instances only from the static finders and
	 * factories. The connection is kept for every later instance call.
	 */
	Build(APIClientConnection conn) {
		this(conn, null);
	}

	private Build(APIClientConnection conn, BuildDBO build) {
		// A null snapshot becomes an empty BuildDBO, so getters never dereference a null field.
		if (null == build) {
			build = new BuildDBO();
		}

		this.conn = conn;
		this.build = build;
	}

	/**
	 * @param conn A live APIClientConnection
	 * @return a List of available Builds, possibly empty.
	 */
	public static List<Build> findAll(APIClientConnection conn) throws IOException, ServiceException {
		// One request with no entries. getList turns a reply without "build.LIST" into an empty
		// list, never null.
		conn.request(APIConstants.COMMAND_BUILD_FIND_ALL);
		return getList(conn, conn.call());
	}

	/**
	 * Assume that the ID is legacy (changeme)
	 * @deprecated Use Build.findByUuid() instead.
	 * @param conn A live APIClientConnection
	 * @param buildId the ID of the Build record
	 * @return the Build, or null
	 */
	@Deprecated
	public static Build findById(APIClientConnection conn, int buildId) throws IOException, ServiceException {
		// An unknown legacy ID raises a wrapped invalid-ID exception and sends no request.
		// findByProjectId returns null in the same case.
		String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);

		if (TextUtils.isEmpty(buildUuid)) {
			throw APIException.invalid(Build.class.getSimpleName(), "ID").wrap();
		} else {
			return findByUuid(conn, buildUuid);
		}
	}

	/**
	 * @param conn A live APIClientConnection
	 * @param buildUuid the UUID of the Build record
	 * @return the Build, or null
	 */
	public static Build findByUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
		// Returns null when the reply has no "build.DBO" array, which is how a missing build shows
		// up here.
		conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
		conn.writeEntry("build.uuid", buildUuid);
		return readBuild(conn, conn.call());
	}

	/**
	 * Assume that the ID is legacy (changeme)
	 * @deprecated Use Build.findByUuid() instead.
	 * @param conn A live APIClientConnection
	 * @param buildId the ID of the Build record
	 * @param env a ignored parameter
	 * @return the Build, or null
	 */
	@Deprecated
	public static Build findById(APIClientConnection conn, int buildId, boolean env)
					throws IOException, ServiceException {
		// Does the same lookup as the two-argument findById. The boolean does not affect anything
		// below.
		String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);

		if (TextUtils.isEmpty(buildUuid)) {
			throw APIException.invalid(Build.class.getSimpleName(), "ID").wrap();
		} else {
			return findByUuid(conn, buildUuid);
		}
	}

	/**
	 * Assume that the ID is legacy (changeme)
	 * @deprecated Use Build.findByProjectUuid() instead.
	 * @param conn A live APIClientConnection
	 * @param projectId the ID of the Project record
	 * @return a list of Builds, possibly empty, or null if the ID is unknown
	 */
	@Deprecated
	public static List<Build> findByProjectId(APIClientConnection conn, int projectId) throws IOException, ServiceException {
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);

		// A null result means the legacy ID was unknown and no request went out. An empty list
		// means the server matched nothing.
		return TextUtils.isEmpty(projectUuid) ? null : findByProjectUuid(conn, projectUuid);
	}

	/**
	 * @param conn A live APIClientConnection
	 * @param projectUuid the UUID of the Project record
	 * @return a list of Builds, possibly empty
	 */
	public static List<Build> findByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_BUILD_FIND_PID);
		conn.writeEntry("build.project.uuid", projectUuid);

		return getList(conn, conn.call());
	}

	public static List<Build> findByState(APIClientConnection conn, BuildDBO.State state)
					throws IOException, ServiceException {
		// Rejecting null before conn.request means no half-built request is left on the
		// connection.
		if (state == null) {
			throw new NullPointerException("state");
		}

		conn.request(APIConstants.COMMAND_BUILD_FIND_STATE);
		// The enum value itself is written as the entry. The helpers below differ only in which
		// constant they pass.
		conn.writeEntry("build.state", state);

		return getList(conn, conn.call());
	}

	public static List<Build> findWaiting(APIClientConnection conn) throws IOException, ServiceException {
		return findByState(conn, BuildDBO.State.WAITING);
	}

	public static List<Build> findRunning(APIClientConnection conn) throws IOException, ServiceException {
		return findByState(conn, BuildDBO.State.RUNNING);
	}

	public static List<Build> findCompleted(APIClientConnection conn) throws IOException, ServiceException {
		return findByState(conn, BuildDBO.State.COMPLETED);
	}

	public static List<Build> findLocked(APIClientConnection conn) throws IOException, ServiceException {
		return findByState(conn, BuildDBO.State.LOCKED);
	}

	public static List<Build> findArchived(APIClientConnection conn) throws IOException, ServiceException {
		return findByState(conn, BuildDBO.State.ARCHIVED);
	}

	/**
	 * Clamps a long to the int range instead of letting the cast wrap. For example, 3000000000
	 * becomes 2147483647, whereas a plain (int) cast would give a negative number.
	 */
	private static int boundToInt(long x) {
		if (x < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} else if (x > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}

		return (int)x;
	}

	public static List<Build> findBetween(APIClientConnection conn, Date beginDate, Date endDate) throws IOException, ServiceException {
		if (beginDate == null) {
			throw new IllegalArgumentException("beginDate");
		} else if (endDate == null) {
			throw new IllegalArgumentException("endDate");
		}

		// Convert from java time base to unix time base
		int begin = boundToInt(beginDate.getTime() / 1000L);
		// getTime is in milliseconds, so dividing by 1000 gives whole seconds, truncated toward
		// zero: 1999 ms becomes 1. Any seconds value past Integer.MAX_VALUE is pinned there by
		// boundToInt.
		int end   = boundToInt(endDate.getTime() / 1000L);

		// Equal bounds are allowed and select builds that start in that single second, because
		// both comparisons below include their bound.
		if (begin > end) {
			throw new APIException("InvalidDateComparison", begin + " <= " + end);
		}

		// Page size for the loop below. Each request asks for at most this many rows.
		final int max_rows_per_query = 1000;
		QueryFilter filter = new QueryFilter();
		ColumnRef startTime = new ColumnRef("build.startTime");

		// Rows are decoded by BuildDBO.fromArray, so the query asks for BuildDBO's own column list
		// and each row array matches what fromArray reads.
		filter.setColumnList(BuildDBO.getColumnRefList());

		// Inclusive range on startTime: begin <= startTime <= end, both in seconds.
		filter.setWhere(SqlCond.and(
				SqlCond.ge(startTime, begin),
				SqlCond.le(startTime, end)
		));

		List<Build> builds = new ArrayList<Build>();
		QueryResponse response = null;
		// The same filter object is reused and only its limit changes per page. With 2500 matching
		// rows the offsets are 0, 1000 and 2000, and after the third page 2500 <= 3000 ends the
		// loop. With zero rows one request is still made.
		for (int offset = 0; ; offset += max_rows_per_query) {
			filter.setLimit(new SqlLimit(offset, max_rows_per_query));
			conn.request(APIConstants.COMMAND_BUILD_FIND_FILTERED);
			conn.writeEntry("sql.filter", filter);
			// The connection's reply becomes a QueryResponse. It supplies both this page's rows
			// and the overall total used to stop paging.
			response = conn.call().getFilterResults("build.LIST");
			for (Object[] data : response.getRowData()) {
				builds.add(new Build(conn, new BuildDBO().fromArray(data)));
			}

			// Stops once the rows requested so far cover getTotalRows. A server total that keeps
			// growing would keep the loop going.
			if (response.getTotalRows() <= (offset + max_rows_per_query)) {
				break;
			}
		}

		return builds;
	}

	/**
	 * Unlike findBetween, this sends the caller's filter once. It returns the raw QueryResponse,
	 * so paging and decoding are left to the caller.
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter)
			throws IOException, ServiceException {

		conn.request(APIConstants.COMMAND_BUILD_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);

		return conn.call().getFilterResults("build.LIST");
	}

	public List<Result> getResults() throws IOException, ServiceException {
		this.build.checkLive();

		// Builds whose process is not BUILD return null rather than an empty list. Callers must
		// tell the two apart.
		if (getProcess() != BuildDBO.Process.BUILD) {
			return null;
		}
		return Result.findByBuildUuid(conn, getUuid());
	}

	public void unlock() throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_LOCK);
		conn.writeEntry("build.uuid", getUuid());
		// Unlock uses the same command as lock and differs only by this "U" flag entry. lock sends
		// no flag.
		conn.writeEntry("*flags", "U");
		conn.call();
	}

	public void lock() throws IOException, ServiceException {
		this.build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_LOCK);
		conn.writeEntry("build.uuid", getUuid());
		conn.call();
	}

	public Build purge() throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_PURGE);
		conn.writeEntry("build.uuid", getUuid());
		// Returns a new Build from the reply, or null if the reply carries no "build.DBO". This
		// instance's snapshot is not changed.
		return readBuild(conn, conn.call());
	}

	public void purge(int timeout) throws IOException, ServiceException {
		// Polls at APIConstants.DEFAULT_POLL_INTERVAL. The polling fire methods default to 30000
		// ms instead.
		purge(timeout, APIConstants.DEFAULT_POLL_INTERVAL);
	}

	/**
	 * Issues the purge, then polls by UUID until the server no longer returns the record. Times
	 * are in milliseconds because they are compared with System.currentTimeMillis. With a 10000 ms
	 * timeout and a 3000 ms interval, the sleeps are about 3000, 3000, 3000 and then 1000 before
	 * pollTimeout is thrown.
	 */
	public void purge(int timeout, int interval) throws IOException, ServiceException {
		purge();
		// Zero or negative timeouts fall back to the default, and intervals below the minimum are
		// raised to it, so the loop can neither skip polling nor spin.
		if (timeout <= 0) {
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		}
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL) {
			interval = APIConstants.MINIMUM_POLL_INTERVAL;
		}
		long deadline = System.currentTimeMillis() + timeout;
		for (long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
			try {
				// Sleeping for the smaller of interval and time left keeps the last poll from
				// overshooting the deadline.
				Thread.sleep((interval < timeleft) ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", getUuid());
				BuildDBO dbo = readDBO(conn.call());
				// An absent DBO counts as success: the purged record is gone.
				if (dbo == null) {
					return;
				}
			} catch (InterruptedException ie) {
				// Thread.interrupted clears the thread's interrupt flag before the break, so an
				// interrupt ends polling with the same pollTimeout exception as a deadline.
				Thread.interrupted();
				break;
			}
		}
		throw APIException.pollTimeout();
	}

	/**
	 * Sends only the project UUID, so the server applies its own defaults for selector, class, tag
	 * and level.
	 */
	public static Build create(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_BUILD_CREATE);
		conn.writeEntry("build.project.uuid", projectUuid);
		return readBuild(conn, conn.call());
	}

	/**
	 * Each optional Request field is written only when set. Strings are sent if non-empty, level
	 * if positive, and reflections if the list has entries, so the server keeps its defaults for
	 * anything omitted.
	 */
	public static Build create(Request req) throws IOException, ServiceException {
		APIClientConnection conn = req.getConnection();
		conn.request(APIConstants.COMMAND_BUILD_CREATE);
		conn.writeEntry("build.project.uuid", req.getProjectUuid());
		if (!TextUtils.isEmpty(req.getSelectorUuid())) {
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		}
		if (!TextUtils.isEmpty(req.getEnvironmentUuid())) {
			conn.writeEntry("env.uuid", req.getEnvironmentUuid());
		}
		if (!TextUtils.isEmpty(req.getBuildClassUuid())) {
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		}
		// runLink defaults to true in Request, so the entry is written only to turn it off. A true
		// value is never sent.
		if (!req.getRunLink()) {
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		}
		if (!TextUtils.isEmpty(req.getTag())) {
			conn.writeEntry("build.tag", req.getTag());
		}
		if (req.getLevel() > 0) {
			conn.writeEntry("build.level", req.getLevel());
		}
		List<String[]> reflections = req.getReflections();
		if (reflections != null && reflections.size() > 0) {
			// The list of seven-slot rows becomes a String[][] for writeEntry. Each row keeps the
			// order built in Request.addReflection.
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		}
		return readBuild(conn, conn.call());
	}

	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value) throws IOException, ServiceException {
		updateBuildEnvEntryValue(buildEnvEntryUuid, value, false);
	}

	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String value, boolean updateOrigEnv) throws IOException, ServiceException {
		this.build.checkLive();
		// Only INCOMPLETE builds are accepted. The check reads the local snapshot, not a fresh
		// server copy, and throws an unchecked RuntimeException before any request starts.
		if (this.build.getState() != BuildDBO.State.INCOMPLETE) {
			throw new RuntimeException("Can't update entry in previously started build");
		}
		conn.request(APIConstants.COMMAND_BUILD_UPD_ENV);
		conn.writeEntry("build.uuid", this.build.getUuid());
		conn.writeEntry("build.env.entry.uuid", buildEnvEntryUuid);
		conn.writeEntry("build.env.entry.value", value);
		// The boolean is always sent, so false is transmitted explicitly rather than left out.
		conn.writeEntry("build.env.entry.update.orig", updateOrigEnv);
		conn.call();
	}

	/**
	 * Sends the same optional fields as create, except the project UUID and environment UUID. It
	 * refreshes the snapshot only when the reply carries a DBO and returns this for chaining.
	 */
	public Build updateRequest(Request req) throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_UPD_REQ);
		conn.writeEntry("build.uuid", this.build.getUuid());

		if (!TextUtils.isEmpty(req.getSelectorUuid())) {
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		}
		if (!TextUtils.isEmpty(req.getBuildClassUuid())) {
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		}
		if (!req.getRunLink()) {
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		}
		if (!TextUtils.isEmpty(req.getTag())) {
			conn.writeEntry("build.tag", req.getTag());
		}
		if (req.getLevel() > 0) {
			conn.writeEntry("build.level", req.getLevel());
		}
		List<String[]> reflections = req.getReflections();
		if (reflections != null && reflections.size() > 0) {
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		}

		BuildDBO b = readDBO(conn.call());
		if (b != null) {
			// A reply without a DBO leaves the old snapshot in place rather than nulling it.
			this.build = b;
		}

		return this;
	}

	/**
	 * Works like updateRequest but uses the re-prepare command, and always sends runLink as false
	 * whatever the Request holds.
	 */
	public Build reprepareBuild(Request req) throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_REPREPARE);
		conn.writeEntry("build.uuid", this.build.getUuid());

		if (!TextUtils.isEmpty(req.getSelectorUuid())) {
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		}
		if (!TextUtils.isEmpty(req.getBuildClassUuid())) {
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		}
		// Writes false back into the caller's Request, so reusing that Request later, for example
		// with fire, also sends runLink false.
		req.setRunLink(false);
		conn.writeEntry("build.RUNLINK", false);
		if (!TextUtils.isEmpty(req.getTag())) {
			conn.writeEntry("build.tag", req.getTag());
		}
		if (req.getLevel() > 0) {
			conn.writeEntry("build.level", req.getLevel());
		}
		List<String[]> reflections = req.getReflections();
		if (reflections != null && reflections.size() > 0) {
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		}

		BuildDBO b = readDBO(conn.call());
		if (b != null) {
			this.build = b;
		}

		return this;
	}

	/**
	 * Starts an existing build by UUID, unlike fire, which starts one from a project. It returns
	 * the state in the immediate reply without waiting.
	 */
	public static Build fireBuild(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_BUILD_FIRE_EXISTING);
		conn.writeEntry("build.uuid", buildUuid);
		return readBuild(conn, conn.call());
	}

	public static Build fireBuild(APIClientConnection conn, String buildUuid, int timeout) throws IOException, ServiceException {
		// Defaults the poll interval to 30000 ms.
		return Build.fireBuild(conn, buildUuid, timeout, 30000);
	}

	/**
	 * Fires the build, then polls by UUID until it is COMPLETED. It returns null if the record
	 * disappears and throws pollTimeout on deadline or interrupt. Intermediate states such as
	 * RUNNING just trigger another poll.
	 */
	public static Build fireBuild(APIClientConnection conn, String buildUuid, int timeout, int interval) throws IOException, ServiceException {
		Build build = Build.fireBuild(conn, buildUuid);
		if (timeout <= 0) {
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		}
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL) {
			interval = APIConstants.MINIMUM_POLL_INTERVAL;
		}
		long deadline = System.currentTimeMillis() + timeout;
		for (long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
			try {
				Thread.sleep((interval < timeleft) ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", build.getUuid());
				BuildDBO dbo = readDBO(conn.call());
				if (dbo == null) {
					return null;
				}
				if (dbo.getState() == BuildDBO.State.COMPLETED) {
					// Stores the completed snapshot into the returned object, so its getters
					// reflect the finished result rather than the state at firing.
					build.build = dbo;
					return build;
				}
			} catch (InterruptedException ie) {
				Thread.interrupted();
				break;
			}
		}
		throw APIException.pollTimeout();
	}

	@Deprecated
	public static Build fire(APIClientConnection conn, int projectId) throws IOException, ServiceException {
		// The legacy project ID is resolved through getProjectUuidFromLegacyId, which can fall
		// back to a server lookup, before the UUID fire is called.
		return Build.fire(conn, getProjectUuidFromLegacyId(conn, projectId));
	}

	public static Build fire(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_BUILD_FIRE);
		conn.writeEntry("build.project.uuid", projectUuid);
		return readBuild(conn, conn.call());
	}

	@Deprecated
	public static Build fire(APIClientConnection conn, int projectId,
			String selectorId, String buildClassName, boolean runLink)
				throws IOException, ServiceException {
		// The class name is resolved first. An unknown name throws an unwrapped invalid-name
		// exception before the project ID is looked at.
		BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
		if (buildClass == null) {
			throw APIException.invalid("Class", "Name");
		}

		String projectUuid = getProjectUuidFromLegacyId(conn, projectId);

		Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		return fire(br);
	}

	@Deprecated
	public static Build fire(APIClientConnection conn, int projectId,
			String selectorId, String buildClassName, boolean runLink,
			List<EnvironmentEntry> adHocEnvironmentOverrides)
				throws IOException, ServiceException {
		BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
		if (buildClass == null) {
			throw APIException.invalid("Class", "Name");
		}

		String projectUuid = getProjectUuidFromLegacyId(conn, projectId);

		Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		return fire(br);
	}

	@Deprecated
	public static Build fire(APIClientConnection conn, int projectId,
			String selectorId, String buildClassName, boolean runLink,
			List<EnvironmentEntry> adHocEnvironmentOverrides,
			String tagOverride, int levelOverride)
				throws IOException, ServiceException {
		// Tag and level are copied into the Request, but fire(Request) sends the tag only if
		// non-empty and the level only if positive, so 0 or a negative level means no override.
		BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
		if (buildClass == null) {
			throw APIException.invalid("Class", "Name");
		}

		String projectUuid = getProjectUuidFromLegacyId(conn, projectId);

		Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		br.setTag(tagOverride);
		br.setLevel(levelOverride);
		return fire(br);
	}

	/**
	 * Sends the same optional entries as create(Request) but with the fire command, so the build
	 * is started as well as created.
	 */
	public static Build fire(Request req) throws IOException, ServiceException {
		APIClientConnection conn = req.getConnection();

		conn.request(APIConstants.COMMAND_BUILD_FIRE);
		conn.writeEntry("build.project.uuid", req.getProjectUuid());
		if (!TextUtils.isEmpty(req.getSelectorUuid())) {
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		}
		if (!TextUtils.isEmpty(req.getEnvironmentUuid())) {
			conn.writeEntry("env.uuid", req.getEnvironmentUuid());
		}
		if (!TextUtils.isEmpty(req.getBuildClassUuid())) {
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		}
		if (!req.getRunLink()) {
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		}
		if (!TextUtils.isEmpty(req.getTag())) {
			conn.writeEntry("build.tag", req.getTag());
		}
		if (req.getLevel() > 0) {
			conn.writeEntry("build.level", req.getLevel());
		}
		List<String[]> reflections = req.getReflections();
		if (reflections != null && reflections.size() > 0) {
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		}
		return readBuild(conn, conn.call());
	}

	public static Build fire(Request req, int timeout) throws IOException, ServiceException {
		// Uses a 30000 ms poll interval when none is given.
		return Build.fire(req, timeout, 30000);
	}

	/**
	 * Same polling scheme as the three-argument fireBuild, but it starts from a project Request.
	 * The connection comes from the Request, not from an existing Build.
	 */
	public static Build fire(Request req, int timeout, int interval) throws IOException, ServiceException {
		Build build = Build.fire(req);
		APIClientConnection conn = req.getConnection();
		if (timeout <= 0) {
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		}
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL) {
			interval = APIConstants.MINIMUM_POLL_INTERVAL;
		}
		long deadline = System.currentTimeMillis() + timeout;
		for (long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis()) {
			try {
				Thread.sleep((interval < timeleft) ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", build.getUuid());
				BuildDBO dbo = readDBO(conn.call());
				if (dbo == null) {
					return null;
				}
				if (dbo.getState() == BuildDBO.State.COMPLETED) {
					build.build = dbo;
					return build;
				}
			} catch (InterruptedException ie) {
				Thread.interrupted();
				break;
			}
		}
		throw APIException.pollTimeout();
	}

	/**
	 * Sends on the connection passed in, not this.conn. The local class UUID changes only after
	 * call() returns without throwing.
	 */
	public void changeClass(APIClientConnection conn, String classUuid) throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_UPD_CLASS);
		conn.writeEntry("build.uuid", getUuid());
		conn.writeEntry("class.uuid", classUuid);
		conn.call();
		this.build.setBuildClassUuid(classUuid);
	}

	public void cancel() throws IOException, ServiceException {
		this.build.checkLive();

		conn.request(APIConstants.COMMAND_BUILD_CANCEL);
		conn.writeEntry("build.uuid", getUuid());
		conn.call();
	}

	/**
	 * Wraps a decoded snapshot in a new Build bound to conn, or returns null when the reply has no
	 * "build.DBO".
	 */
	private static Build readBuild(APIClientConnection conn, APIRequest req) throws APIException {
		BuildDBO build = readDBO(req);
		return (build != null) ? new Build(conn, build) : null;
	}

	private static BuildDBO readDBO(APIRequest req) throws APIException {
		// A missing array yields null, never an empty BuildDBO, so callers can use null to mean no
		// such build.
		Object[] data = req.getArray("build.DBO");
		return (data == null) ? null : new BuildDBO().fromArray(data);
	}

	private static String getProjectUuidFromLegacyId(APIClientConnection conn, int legacyProjectId)
			throws IOException, ServiceException {
		// Tries the local legacy map first and falls back to a server lookup through
		// Project.findById. An unknown project throws an invalid-ID exception instead of returning
		// null.
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(legacyProjectId);
		if (TextUtils.isEmpty(projectUuid)) {
			Project proj = Project.findById(conn, legacyProjectId);
			if (proj == null) {
				throw APIException.invalid("Project", "ID");
			}
			projectUuid = proj.getUuid();
		}
		return projectUuid;
	}

	private static List<Build> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		// A missing "build.LIST" gives an empty, modifiable list. Each element must itself be an
		// Object[] row, or the cast fails.
		Object[] list = resp.getArray("build.LIST");
		if (list == null) {
			return new ArrayList<Build>();
		}
		List<Build> builds = new ArrayList<Build>(list.length);
		for (Object build : list) {
			builds.add(new Build(conn, new BuildDBO().fromArray((Object[])build)));
		}
		return builds;
	}

	@Deprecated
	public String getBuildClass() {
		// This getter makes a server request. Because its signature declares no checked
		// exceptions, IOException and ServiceException are turned into unchecked ones through
		// wrap(). It returns null when no class UUID is set or the class is not found.
		String buildClassUuid = getBuildClassUuid();
		if (TextUtils.isEmpty(buildClassUuid)) {
			return null;
		}

		try {
			BuildClass buildClass = BuildClass.findByUuid(conn, buildClassUuid);
			return (buildClass != null) ? buildClass.getName() : null;
		} catch (IOException ioe) {
			throw new APIException("UnexpectedException", ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public String getBuildClassUuid() {
		return build.getBuildClassUuid();
	}

	@Deprecated
	public int getBuildId() {
		// Reverse lookup in the local legacy map. No request is made.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getUuid());
	}

	public String getUuid() {
		return build.getUuid();
	}

	public boolean getCancellation() {
		return build.getCancellation();
	}

	@Deprecated
	public int getChainedBuildId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getChainedBuildUuid());
	}

	public String getChainedBuildUuid() {
		return build.getChainedBuildUuid();
	}

	public int getDuration() {
		return build.getDuration();
	}

	@Deprecated
	public String getEngineId() {
		return build.getEngineId();
	}

	public String getEngineUuid() {
		return build.getEngineId();
	}

	@Deprecated
	public String getEnvText() {
		return build.getBuildEnvironmentUuid();
	}

	public String getBuildEnvironmentUuid() {
		return build.getBuildEnvironmentUuid();
	}

	@Deprecated
	public int getFailChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getFailChainUuid());
	}

	public String getFailChainUuid() {
		return build.getFailChainUuid();
	}

	public int getFired() {
		return build.getFired();
	}

	@Deprecated
	public String getGeoId() {
		// Always returns null. No field backs it.
		return null;
	}

	public int getJobId() {
		return build.getJobId();
	}

	public int getLevel() {
		return build.getLevel();
	}

	@Deprecated
	public int getPassChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getPassChainUuid());
	}

	public String getPassChainUuid() {
		return build.getPassChainUuid();
	}

	public BuildDBO.Process getProcess() {
		return build.getProcess();
	}

	public BuildDBO.Result getResult() {
		return build.getResult();
	}

	@Deprecated
	public String getSelectorId() {
		return build.getSelectorId();
	}

	public String getSelectorUuid() {
		return build.getSelectorId();
	}

	public String getStage() {
		return build.getStage();
	}

	public int getStartTime() {
		return build.getStartTime();
	}

	public BuildDBO.State getState() {
		return build.getState();
	}

	public String getTag() {
		return build.getTag();
	}

	@Deprecated
	public int getTargetId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getTargetUuid());
	}

	public String getTargetUuid() {
		return build.getTargetUuid();
	}

	@Deprecated
	public int getUserId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getUserUuid());
	}

	public String getUserUuid() {
		return build.getUserUuid();
	}

    /**
	 * Makes a String that is friendlier for humans to read than the compressed format.
	 * @return a String containing all the object's data in decompressed form.
	 */
	@Override
	public String toString() {
		// Because getBuildClass is called, building this string sends a request over the
		// connection and can throw unchecked exceptions. Several labels use older names, for
		// example "buildId" holds the UUID.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[")
				.append("buildId=" + getUuid() + ", ")
				.append("targetId=" + getTargetUuid() + ", ")
				.append("startTime=" + getStartTime() + ", ")
				.append("state=" + getState() + ", ")
				.append("process=" + getProcess() + ", ")
				.append("cancel=" + getCancellation() + ", ")
				.append("selectorId=" + getSelectorId() + ", ")
				.append("tag=" + getTag() + ", ")
				.append("userUuid=" + getUserUuid() + ", ")
				.append("level=" + getLevel() + ", ")
				.append("result=" + getResult() + ", ")
				.append("duration=" + getDuration() + ", ")
				.append("stage=" + getStage() + ", ")
				.append("fired=" + getFired() + ", ")
				.append("jobId=" + getJobId() + ", ")
				.append("envText=" + getEnvText() + ", ")
				.append("class=" + getBuildClass() + ", ")
				.append("engineId=" + getEngineId() + ", ")
				.append("failChainId=" + getFailChainUuid() + ", ")
				.append("passChainId=" + getPassChainUuid() + ", ")
				.append("]");
		return builder.toString();
	}

	/**
	 * Mutable settings for create, fire, updateRequest and reprepareBuild. The connection and
	 * project UUID are fixed at construction, and every other field is optional, with unset values
	 * left out of the request.
	 */
	public static class Request {
		private final APIClientConnection conn;
		private final String projectUuid;
		private String selectorUuid       = null;
		private String envUuid            = null;
		private String buildClassUuid     = null;
		/**
		 * Defaults to true, and true is the one value the request builders never write.
		 */
		private boolean runLink           = true;
		private String tag                = null;
		private int level                 = 0;
		/**
		 * Stays null until addReflection or clearReflections runs. Both null and empty mean no
		 * "build.reflections" entry is sent.
		 */
		private List<String[]> reflections;

		public Request(APIClientConnection conn, String newProjectUuid) {
			this.conn = conn;
			this.projectUuid = newProjectUuid;
		}

		public Request(Project proj) {
			// Takes both the connection and the project UUID from the Project, so the Request
			// talks through the project's own connection.
			this.conn = proj.getConnection();
			this.projectUuid = proj.getUuid();
		}

		public APIClientConnection getConnection() {
			return conn;
		}

		public String getProjectUuid() {
			return projectUuid;
		}

		public String getSelectorUuid() {
			return selectorUuid;
		}

		public String getEnvironmentUuid() {
			return envUuid;
		}

		public String getBuildClassUuid() {
			return buildClassUuid;
		}

		public boolean getRunLink() {
			return runLink;
		}

		public String getTag() {
			return tag;
		}

		public int getLevel() {
			return level;
		}

		public List<String[]> getReflections() {
			// Returns a read-only view over the live list, or null, so callers cannot add rows
			// except through addReflection.
			return (reflections != null) ? Collections.unmodifiableList(reflections) : null;
		}

		public void addReflection(String stepUuid, String fileStoreUuid, String geoUuid,
									String preDir, String preCommand, String postDir, String postCommand) {
			// The geoUuid is not sent; its slot stays null
			reflections = (reflections != null) ? reflections : new ArrayList<String[]>();
			// Slot order is step, file store, geo, pre-directory, pre-command, post-directory,
			// post-command. This matches each row of the String[][] sent as "build.reflections".
			reflections.add(new String[] { stepUuid, fileStoreUuid, null, preDir, preCommand, postDir, postCommand });
		}

		public void clearReflections() {
			// Leaves an empty list rather than null. The request builders treat both the same and
			// send no reflections.
			reflections = new ArrayList<String[]>();
		}

		public void setSelectorUuid(String newSelectorUuid) {
			selectorUuid = newSelectorUuid;
		}

		public void setEnvironmentUuid(String newEnvironmentUuid) {
			envUuid = newEnvironmentUuid;
		}

		public void setBuildClassUuid(String newBuildClassName) {
			// The deprecated fire overloads pass a UUID from BuildClass.getUuid here, and the
			// value is written as "class.uuid".
			buildClassUuid = newBuildClassName;
		}

		public void setRunLink(boolean newRunLink) {
			runLink = newRunLink;
		}

		public void setTag(String newTag) {
			tag = newTag;
		}

		public void setLevel(int newLevel) {
			level = newLevel;
		}
	}
}
