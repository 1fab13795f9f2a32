/*
 * Wraps one build record in a client-side object and turns each build query or action into a
 * single request over an APIClientConnection. Each call follows the same order: open a command
 * with request, add named entries with writeEntry, send with call, then decode the reply's
 * "build.DBO" or "build.LIST" arrays into BuildDBO values. Instance methods read and sometimes
 * replace the held BuildDBO, so an object can become stale until a polling or update call
 * refreshes it. The nested Request collects optional settings that the create, fire, update and
 * reprepare methods copy onto the wire, leaving out settings that still hold their defaults.
 * Deprecated overloads map legacy integer ids to uuids through LegacyIdMap before making the same
 * calls.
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Instances are built only by this class's own readers and by package code, always pairing a
 * connection with a decoded BuildDBO that every getter reads.
 */
public final class Build
{
	/**
	 * Public handle to this class's Class object.
	 */
	public static final Class<Build> CLASS = Build.class;
   /**
    * Connection used by every instance method except changeClass, which sends over the connection
    * passed to it.
    */
   private final APIClientConnection conn;
   /**
    * Current build state; not final because update, reprepare and the polling fire methods replace
    * it with newer data from the server.
    */
   private BuildDBO build = new BuildDBO();

   /*package*/ Build(APIClientConnection conn) {
      // Package-level entry point that starts from an empty BuildDBO.
      this(conn, null);
   }

   /**
    * A null DBO is swapped for an empty one, so the getters never dereference null.
    */
   private Build(APIClientConnection conn, BuildDBO build)
   {
      if(build == null) build = new BuildDBO();
      this.conn = conn;
      this.build = build;
   }

   /** Get list of all of the build list */
   public static List<Build> findAll(APIClientConnection conn)
      throws IOException, ServiceException
   {
      // Sends no entries beyond the command, so the reply's "build.LIST" holds every build the
      // server returns for it; getList turns a missing list into an empty one.
      conn.request(APIConstants.COMMAND_BUILD_FIND_ALL);
      final APIRequest response = conn.call();
      return getList(conn, response);
   }

   /**
    * @deprecated use findByUuid(String buildUuid) instead.
    */
   @Deprecated
   public static Build findById(APIClientConnection conn, int buildId)
      throws IOException, ServiceException
   {
      // An id with no uuid in the legacy map fails here without contacting the server.
      String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
      if(TextUtils.isEmpty(buildUuid)) throw APIException.invalid("Build", "ID").wrap();
      return Build.findByUuid(conn, buildUuid);
   } 
   
   /**
    * Returns null instead of throwing when the reply carries no "build.DBO" array.
    */
   public static Build findByUuid(APIClientConnection conn, String buildUuid)
      throws IOException, ServiceException
   {
      conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
      conn.writeEntry("build.uuid", buildUuid);
      APIRequest response = conn.call();
      return readBuild(conn, response);
   }

   /** Get complete build details */
   /**
    * @Deprecated
    * use findByUuid(APIClientConnection conn, String buildUuid) instead.
    */
   @Deprecated
   public static Build findById(APIClientConnection conn, int buildId, boolean withEnvironment)
      throws IOException, ServiceException
   {
      // The withEnvironment flag plays no part in the lookup; both legacy overloads resolve the
      // same way.
      String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
      if(TextUtils.isEmpty(buildUuid)) throw APIException.invalid("Build", "ID").wrap();
      return Build.findByUuid(conn, buildUuid);
   }  

   /** Get list of builds for a specific project
    *@param conn
    *@param projectId
    *@return List <Build> ArrayList of build objects
    */
   @Deprecated
   public static List<Build> findByProjectId(APIClientConnection conn, int projectId)
      throws IOException, ServiceException
   {
   	// Unlike the legacy fire methods, a missing map entry gives null here rather than falling back
   	// to a server lookup of the project.
   	final String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
   	if(TextUtils.isEmpty(projectUuid)) return null;
   	return findByProjectUuid(conn, projectUuid);
   }
   
	/** Get list of builds for a specific project by its Uuid
	 *
	 * @param conn
	 * @param projectUuid
	 * @return ArrayList of build objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<Build> findByProjectUuid(APIClientConnection conn, String projectUuid)
		throws IOException, ServiceException
	{
	   // A project with no builds gives an empty list, not null, because getList turns a missing
	   // array into an empty list.
	   conn.request(APIConstants.COMMAND_BUILD_FIND_PID);
	   conn.writeEntry("build.project.uuid", projectUuid);
	   APIRequest response = conn.call();
	   return getList(conn, response);
	}

   /**
    * Get list of builds by state
    *
	 * @param conn
	 * @param state
	 * @return List<Build>
	 * @throws IOException
	 * @throws ServiceException
	 */
   public static List<Build> findByState(APIClientConnection conn, BuildDBO.State state)
      throws IOException, ServiceException
   {
      // Rejects a null state before any request is opened, so the connection is left untouched.
      if(state == null) throw new NullPointerException("state");
      conn.request(APIConstants.COMMAND_BUILD_FIND_STATE);
      conn.writeEntry("build.state", state);
      APIRequest response = conn.call();
      return getList(conn, response);
   }

   /**
    * Each of these shortcuts is findByState with a fixed state value.
    */
   public static List<Build> findWaiting(APIClientConnection conn)
      throws IOException, ServiceException
   {
      return findByState(conn, BuildDBO.State.WAITING);
   }

   public static List<Build> findRunning(APIClientConnection conn)
      throws IOException, ServiceException
   {
      return findByState(conn, BuildDBO.State.RUNNING);
   }

   public static List<Build> findCompleted(APIClientConnection conn)
      throws IOException, ServiceException
   {
      return findByState(conn, BuildDBO.State.COMPLETED);
   }

   public static List<Build> findLocked(APIClientConnection conn)
      throws IOException, ServiceException
   {
      return findByState(conn, BuildDBO.State.LOCKED);
   }

   public static List<Build> findArchived(APIClientConnection conn)
      throws IOException, ServiceException
   {
      return findByState(conn, BuildDBO.State.ARCHIVED);
   }

   /**
    * Get a list of builds run between two java dates.
    *
    * @param conn
    * @param beginDate
    * @param endDate
    * @return List<Build>
    * @throws IOException
    * @throws ServiceException
    */
   public static List<Build> findBetween(APIClientConnection conn, Date beginDate, Date endDate)
      throws IOException, ServiceException
   {
		if(beginDate == null) throw new IllegalArgumentException("beginDate");
		if(endDate == null) throw new IllegalArgumentException("endDate");
		// Millisecond timestamps become whole seconds by integer division; for example 1,500,999
		// ms gives 1500 s.
		long secondsBegin = beginDate.getTime() / 1000L;
		long secondsEnd = endDate.getTime() / 1000L;
		// Values above Integer.MAX_VALUE are clamped to it, so a far-future date compares as the
		// largest int instead of wrapping.
		int begin = secondsBegin > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)secondsBegin;
		begin = begin < Integer.MIN_VALUE ? Integer.MIN_VALUE : begin;
		int end = secondsEnd > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)secondsEnd;
		end = end < Integer.MIN_VALUE ? Integer.MIN_VALUE : end;
		// Checked after conversion, so two dates less than a second apart give equal bounds and
		// pass.
		if(begin > end) throw new APIException("InvalidDateComparison", begin + " <= " + end);
		QueryFilter filter = new QueryFilter();
		ColumnRef ref = new ColumnRef("build.startTime");
		// The column list is set to BuildDBO's own, so each returned row lines up with what
		// BuildDBO.fromArray expects.
		filter.setColumnList(BuildDBO.getColumnRefList());
		// Both bounds are inclusive: a build whose startTime equals begin or end is returned.
		List<SqlCond> cond = Arrays.asList(new SqlCond[] {
				SqlCond.le(ref, Integer.valueOf(end)),
				SqlCond.ge(ref, Integer.valueOf(begin))
					});
		filter.setWhere(SqlCond.and(cond));
		// rows are fetched in pages of this size
		final int limit = 1000;
		// Page counter; it also decides the first SqlLimit argument for the next request.
		int pass = 0;
		List<Build> list = new ArrayList<Build>();
		// The first request goes out with no limit set here. Each later request reuses the same
		// filter with only its limit changed. With 2500 matching rows, the pages read 1000, 1000
		// and then 500, and the loop stops after the third.
		do {
			conn.request(APIConstants.COMMAND_BUILD_FIND_FILTERED);
			conn.writeEntry("sql.filter", filter);
			APIRequest response = conn.call();
			QueryResponse qr = response.getFilterResults("build.LIST");
			int found = qr.getTotalRows();
			// An empty page ends the loop without adding anything.
			if(found <= 0) break;
			for(Object[] row : qr.getRowData()) 
				list.add(new Build(conn, new BuildDBO().fromArray(row)));
			// Paging continues only when a page holds exactly limit rows, so a page of 999 or 1001
			// ends the loop.
			if(found != limit) break;
			// The first argument grows 1000, 2000, 3000 on successive passes while the second
			// stays 1000.
			filter.setLimit(new SqlLimit(limit*(++pass), limit));
		} while(true);
      return list;
   }

   /**
    * Get builds from filter
    * @param conn
    * @param filter
    * @return QueryResponse
    * @throws IOException
    * @throws ServiceException
    */
   public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter)
      throws IOException, ServiceException
   {
      // Returns the raw QueryResponse without building Build objects, so callers choose their own
      // columns and limits in the filter.
      conn.request(APIConstants.COMMAND_BUILD_FIND_FILTERED);
      conn.writeEntry("sql.filter", filter);
      APIRequest response = conn.call();
   	return response.getFilterResults("build.LIST");
   } 
   
	/** Get the results (builds) for this build
	 * 
	 * @return builds (as a List<Result>)
	 */
	public List<Result> getResults()
		 throws IOException, ServiceException
	{
		// checkLive runs before the process test and before any request, so whatever it rejects
		// fails first.
		build.checkLive();
		// Builds whose process is not BUILD give null, not an empty list, and no request is sent.
		if(getProcess() != BuildDBO.Process.BUILD) return null;		
		return Result.findByBuildUuid(conn, getUuid());
	}
	
   /**
    * Sends the same lock command as lock(); only the "*flags" entry set to "U" tells them apart.
    */
   public void unlock()
      throws IOException, ServiceException
   {
   	build.checkLive();
      conn.request(APIConstants.COMMAND_BUILD_LOCK);
      conn.writeEntry("build.uuid", getUuid());
      // Adding this flag turns the lock command into an unlock.
      conn.writeEntry("*flags", "U");
      conn.call();
   }
   
   /**
    * Lock request with no flags entry; the local state is not refreshed afterward.
    */
   public void lock()
   		throws IOException, ServiceException
   {
   	build.checkLive();
   	conn.request(APIConstants.COMMAND_BUILD_LOCK);
   	conn.writeEntry("build.uuid", getUuid());
   	conn.call();
   }
   
	/**
	 * Returns a new Build decoded from the reply, or null if it carries no DBO; this object is
	 * left unchanged.
	 */
	public Build purge()
		 throws IOException, ServiceException
	{
		build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_PURGE);
		conn.writeEntry("build.uuid", getUuid());
		APIRequest response = conn.call();
		// A reply with no "build.DBO" gives null instead of an exception.
		return Build.readBuild(conn, response);
	}
	
	/**
	 * Polls at the default interval until the purged build disappears or the timeout passes.
	 */
	public void purge(int timeout) throws IOException, ServiceException
	{
		this.purge(timeout, APIConstants.DEFAULT_POLL_INTERVAL);
	}
	
	/**
	 * Timeout and interval are milliseconds, since they are added to and compared with
	 * System.currentTimeMillis.
	 */
	public void purge(int timeout, int interval) throws IOException, ServiceException
	{
		// The purge request is sent once, before polling starts; its returned Build is not used
		// further.
		Build purge = this.purge();
		// A zero or negative timeout falls back to the default, and an interval below the minimum
		// is raised to it.
		if (timeout <= 0)
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL)
			interval = APIConstants.MINIMUM_POLL_INTERVAL;			
		// Polling ends at a fixed deadline, so time spent in each server call counts against the
		// timeout.
		long deadline = System.currentTimeMillis() + timeout;
		// For example, with timeout 45000 and interval 30000, the first sleep is 30000 ms, the
		// second about 15000 ms, and then the loop exits.
		for(long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis())
		{
			try
			{
				// Sleeps the shorter of the interval and the time left, so the last poll lands
				// near the deadline.
				Thread.sleep(interval < timeleft ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", getUuid());
				APIRequest response = conn.call();
				// Success means the find-by-uuid reply no longer carries a DBO, which is taken as
				// the build being gone.
				BuildDBO dbo = readDBO(response);				 
				if (dbo == null)
					return;
			} 
			catch (InterruptedException ie)
			{
				// An interrupt clears the thread's interrupt flag and leaves the loop, then falls
				// through to the poll-timeout exception.
				Thread.interrupted();
				break;
			}
		}
		// Reached on deadline or interrupt; it is not reached after a successful return.
		throw APIException.pollTimeout();
	}
	

	/**
	 * Minimal create that sends only the project uuid; the Request overload is needed for any
	 * other setting.
	 */
	public static Build create(APIClientConnection conn, String projectUuid)
		   throws IOException, ServiceException
   {
		   conn.request(APIConstants.COMMAND_BUILD_CREATE);
		   conn.writeEntry("build.project.uuid", projectUuid);
		   APIRequest response = conn.call();
		   return readBuild(conn, response);
   }

	/**
	 * The connection comes from the Request, so a Request carries everything the call needs.
	 */
	public static Build create(Request req)
		throws IOException, ServiceException
	{
		APIClientConnection conn = req.getConnection();
		conn.request(APIConstants.COMMAND_BUILD_CREATE);
		conn.writeEntry("build.project.uuid", req.getProjectUuid());
		if(!TextUtils.isEmpty(req.getSelectorUuid()))
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		if(!TextUtils.isEmpty(req.getBuildClassUuid()))
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		// Run-link is sent only when false, so a Request left at its default true adds no entry.
		if(req.getRunLink() == false)
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		if(!TextUtils.isEmpty(req.getTag()))
			conn.writeEntry("build.tag", req.getTag());
		// Levels of zero or below are left out of the request.
		if(req.getLevel() > 0)
			conn.writeEntry("build.level", req.getLevel());
		// Each reflection becomes one seven-string array in addReflection's parameter order; an
		// empty or null list sends nothing.
		List<String[]> reflections = req.getReflections();
		if(reflections != null && reflections.size() > 0)
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		return readBuild(conn, conn.call());
	}
	
	/**
	 * Same as the three-argument form with updateOrigEnv set to false.
	 */
	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String buildEnvEntryValue)
		throws IOException, ServiceException
	{
		this.updateBuildEnvEntryValue(buildEnvEntryUuid, buildEnvEntryValue, false);
	}

	public void updateBuildEnvEntryValue(String buildEnvEntryUuid, String buildEnvEntryValue, boolean updateOrigEnv)
		throws IOException, ServiceException
	{
		build.checkLive();
		// Only builds in the INCOMPLETE state can be edited; any other state throws an unchecked
		// exception before a request is opened.
		if(build.getState() != BuildDBO.State.INCOMPLETE)
			throw new RuntimeException("Can't update entry in previously started build");
		conn.request(APIConstants.COMMAND_BUILD_UPD_ENV);
		conn.writeEntry("build.uuid", build.getUuid());
		conn.writeEntry("build.env.entry.uuid", buildEnvEntryUuid);
		conn.writeEntry("build.env.entry.value", buildEnvEntryValue);
		// Always sent, including when false.
		conn.writeEntry("build.env.entry.update.orig", updateOrigEnv);
		conn.call();
	}	
	
	/**
	 * Writes the same optional entries as fire(Request) but keys on this build's uuid; the
	 * Request's project uuid and connection are not used.
	 */
	public Build updateRequest(Request req)
		 throws IOException, ServiceException
	{
		build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_UPD_REQ);
		conn.writeEntry("build.uuid", build.getUuid());
		if(!TextUtils.isEmpty(req.getSelectorUuid()))
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		if(!TextUtils.isEmpty(req.getBuildClassUuid()))
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		if(req.getRunLink() == false)
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		if(!TextUtils.isEmpty(req.getTag()))
			conn.writeEntry("build.tag", req.getTag());
		if(req.getLevel() > 0)
			conn.writeEntry("build.level", req.getLevel());
		List<String[]> reflections = req.getReflections();
		if(reflections != null && reflections.size() > 0)
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));		
		// The held DBO is replaced only when the reply carries one; otherwise this object keeps
		// its older data and is still returned.
		BuildDBO b = readDBO(conn.call());
		if(b != null) build = b;
		return this;
	}
	
	/**
	 * Same body as updateRequest with a different command, so a change to one should usually go to
	 * both.
	 */
	public Build reprepareBuild(Request req)
		 throws IOException, ServiceException
	{
		build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_REPREPARE);
		conn.writeEntry("build.uuid", build.getUuid());
		if(!TextUtils.isEmpty(req.getSelectorUuid()))
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		if(!TextUtils.isEmpty(req.getBuildClassUuid()))
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		if(req.getRunLink() == false)
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		if(!TextUtils.isEmpty(req.getTag()))
			conn.writeEntry("build.tag", req.getTag());
		if(req.getLevel() > 0)
			conn.writeEntry("build.level", req.getLevel());
		List<String[]> reflections = req.getReflections();
		if(reflections != null && reflections.size() > 0)
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));		
		BuildDBO b = readDBO(conn.call());
		if(b != null) build = b;
		return this;
	}
	
	/**
	 * Works from a uuid alone, with no Build object needed, and returns null when the reply has no
	 * DBO.
	 */
	public static Build fireBuild(APIClientConnection conn, String buildUuid)
		 throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_BUILD_FIRE_EXISTING);
		conn.writeEntry("build.uuid", buildUuid);
		APIRequest response = conn.call();		
		return readBuild(conn, response);	
	}	
	
	public static Build fireBuild(APIClientConnection conn, String buildUuid, int timeout)
		 throws IOException, ServiceException
	{
		return Build.fireBuild(conn, buildUuid, timeout, 30000);
	}
	
	/**
	 * Returns null if a poll finds the build gone, the same Build with fresh data once its state
	 * is COMPLETED, and throws poll timeout otherwise.
	 */
	public static Build fireBuild(APIClientConnection conn, String buildUuid, int timeout, int interval)
		 throws IOException, ServiceException
	{
		// A null reply here would fail at build.getUuid() inside the loop.
		Build build = Build.fireBuild(conn, buildUuid);
		if (timeout <= 0)
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL)
			interval = APIConstants.MINIMUM_POLL_INTERVAL;			
		long deadline = System.currentTimeMillis() + timeout;
		for(long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis())
		{
			try
			{
				Thread.sleep(interval < timeleft ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", build.getUuid());
				APIRequest response = conn.call();
				BuildDBO dbo = readDBO(response);				 
				// A vanished build ends polling with null rather than an exception.
				if (dbo == null)
					return null;
				// Only COMPLETED ends polling successfully; every other state, including ARCHIVED
				// or LOCKED, keeps polling until the deadline.
				if (dbo.getState() == BuildDBO.State.COMPLETED) 
				{
					build.build = dbo;
					return build;
				}
			} 
			catch (InterruptedException ie)
			{
				Thread.interrupted();
				break;
			}
		}
		throw APIException.pollTimeout();		
	}	
	
	/**
	 * Resolves the legacy project id, which may query the server, and then fires with no optional
	 * settings.
	 */
	@Deprecated
	public static Build fire(APIClientConnection conn, int projectId)
		 throws IOException, ServiceException
	{
		return fire(conn, getProjectUuidFromLegacyId(conn, projectId));
	}
	
	/**
	  * Create a new build for the project with the specified uuid.
	  * @param conn
	  * @param projectUuid 
	  * @return Build object for this build request
	  */
	public static Build fire(APIClientConnection conn, String projectUuid)
		 throws IOException, ServiceException
	{
		// Differs from create(conn, projectUuid) only in the command sent.
		conn.request(APIConstants.COMMAND_BUILD_FIRE);
		conn.writeEntry("build.project.uuid", projectUuid);
		APIRequest response = conn.call();
		return readBuild(conn, response);
	}
	
   /**
    * Fire a new build for the project specified by its legacy id, using the build class
    * of the specified name.
    *
    *@param conn
    *@param projectId legacy id of the associated project
    *@param selectorId uuid of selector
    *@param buildClassName name of Buildclass
    *@param runLink whether linked builds are run
    *@return Build object for this build request
    */
   @Deprecated
	public static Build fire(APIClientConnection conn, int projectId, String selectorId, String buildClassName,
      boolean runLink)
		 throws IOException, ServiceException
	{
      // Looked up by name before the project id is resolved, so an unknown class name fails first,
      // with an APIException thrown unwrapped.
      BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
      if(buildClass == null) throw APIException.invalid("Class", "Name");
      // Uses the map first, then a server lookup of the project; either failing raises an
      // invalid-project error.
      final String projectUuid = getProjectUuidFromLegacyId(conn, projectId);
      Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		return fire(br);
	}

   /**
    * The ad hoc environment overrides are ignored.
    * @deprecated
    */
   @Deprecated
   public static Build fire(APIClientConnection conn, int projectId, String selectorId, String buildClassName,
      boolean runLink, List<EnvironmentEntry> adHocEnvironmentOverrides)
		 throws IOException, ServiceException
	{
      // Same steps as the five-argument overload; the override list passed in is not read.
      BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
      if(buildClass == null) throw APIException.invalid("Class", "Name");
      final String projectUuid = getProjectUuidFromLegacyId(conn, projectId);
      Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		return fire(br);
	}

   /**
    * The ad hoc environment overrides are ignored.
    * @deprecated
    */
   @Deprecated
   public static Build fire(APIClientConnection conn, int projectId, String selectorId, String buildClassName,
      boolean runLink, List<EnvironmentEntry> adHocEnvironmentOverrides, String tagOverride, int levelOverride)
		 throws IOException, ServiceException
	{
      // Same as the overloads above, plus the tag and level overrides, which fire(Request) sends
      // only when non-empty and above zero.
      BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
      if(buildClass == null) throw APIException.invalid("Class", "Name");
      final String projectUuid = getProjectUuidFromLegacyId(conn, projectId);
      Request br = new Request(conn, projectUuid);
		br.setSelectorUuid(selectorId);
		br.setBuildClassUuid(buildClass.getUuid());
		br.setRunLink(runLink);
		br.setTag(tagOverride);
		br.setLevel(levelOverride);
		return fire(br);
	}
	
	/**
	 * Same entry-writing sequence as create(Request), sent under the fire command.
	 */
	public static Build fire(Request req)
		throws IOException, ServiceException
	{
		APIClientConnection conn = req.getConnection();
		conn.request(APIConstants.COMMAND_BUILD_FIRE);
		conn.writeEntry("build.project.uuid", req.getProjectUuid());
		if(!TextUtils.isEmpty(req.getSelectorUuid()))
			conn.writeEntry("selector.uuid", req.getSelectorUuid());
		if(!TextUtils.isEmpty(req.getBuildClassUuid()))
			conn.writeEntry("class.uuid", req.getBuildClassUuid());
		if(req.getRunLink() == false)
			conn.writeEntry("build.RUNLINK", req.getRunLink());
		if(!TextUtils.isEmpty(req.getTag()))
			conn.writeEntry("build.tag", req.getTag());
		if(req.getLevel() > 0)
			conn.writeEntry("build.level", req.getLevel());
		List<String[]> reflections = req.getReflections();
		if(reflections != null && reflections.size() > 0)
			conn.writeEntry("build.reflections", reflections.toArray(new String[reflections.size()][]));
		return readBuild(conn, conn.call());
	}
	
	/*
	 * Fire with timeout
	 */
	public static Build fire(Request req, int timeout)
		 throws IOException, ServiceException
	{
		// The 30000 ms interval is passed on, and the next overload raises it if it is below the
		// minimum.
		return Build.fire(req, timeout, 30000);
	}
	
	/*
	 * Fire with timeout and a poll delay
	 */
	public static Build fire(Request req, int timeout, int interval)
		 throws IOException, ServiceException
	{
		// The build is fired before any timeout or interval adjustment, so the request goes out
		// even when polling later times out.
		Build build = Build.fire(req);
		// Polling reuses the Request's connection, the same one the fire went out on.
		APIClientConnection conn = req.getConnection();
		if (timeout <= 0)
			timeout = APIConstants.DEFAULT_POLL_TIMEOUT;
		if (interval < APIConstants.MINIMUM_POLL_INTERVAL)
			interval = APIConstants.MINIMUM_POLL_INTERVAL;			
		long deadline = System.currentTimeMillis() + timeout;
		for(long timeleft = timeout; timeleft > 0; timeleft = deadline - System.currentTimeMillis())
		{
			try
			{
				Thread.sleep(interval < timeleft ? interval : timeleft);
				conn.request(APIConstants.COMMAND_BUILD_FIND_UUID);
				conn.writeEntry("build.uuid", build.getUuid());
				APIRequest response = conn.call();
				BuildDBO dbo = readDBO(response);				 
				if (dbo == null)
					return null;
				// On completion the polled DBO replaces the one returned by the fire, so the
				// caller sees final state, result and duration.
				if (dbo.getState() == BuildDBO.State.COMPLETED) 
				{
					build.build = dbo;
					return build;
				}
			} 
			catch (InterruptedException ie)
			{
				Thread.interrupted();
				break;
			}
		}
		throw APIException.pollTimeout();	
	}		
	
   /**
    * Sends over the conn parameter rather than the held connection.
    */
   public void changeClass(APIClientConnection conn, String classUuid /* pass class uuid see BuildClass*/)
      throws IOException, ServiceException
   {
		build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_UPD_CLASS);
		conn.writeEntry("build.uuid", getUuid());
		conn.writeEntry("class.uuid", classUuid);
		conn.call();
		// The local class uuid is updated only after call returns, so a failed request leaves it
		// unchanged.
		build.setBuildClassUuid(classUuid);
   }

	/**
	 * Sends the cancel request without refreshing local state, so getState and getCancellation
	 * keep their earlier values.
	 */
	public void cancel()
		 throws IOException, ServiceException
	{
		build.checkLive();
		conn.request(APIConstants.COMMAND_BUILD_CANCEL);
		conn.writeEntry("build.uuid", getUuid());
		conn.call();
	}	
	
   /**
    * Shared decoder for single-build replies: null DBO gives null, otherwise a Build bound to the
    * given connection.
    */
   private static Build readBuild(APIClientConnection conn, APIRequest req)
      throws APIException
   {
      BuildDBO build = readDBO(req);
      return build != null ? new Build(conn, build) : null;
   }
   
   private static BuildDBO readDBO(APIRequest req)
         throws APIException
   {
      // A missing "build.DBO" array yields null instead of an empty BuildDBO.
      Object[] data = req.getArray("build.DBO");
      return data == null ? null : new BuildDBO().fromArray(data);
   }
   
   private static String getProjectUuidFromLegacyId(APIClientConnection conn, int legacyProjectId)
      throws IOException, ServiceException
   {
   	// The local map is tried first, so known ids avoid a round trip.
   	String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(legacyProjectId);
   	if(TextUtils.isEmpty(projectUuid))
	   {
   		// Fallback for ids the map lacks; no match throws rather than returning null.
   		Project proj = Project.findById(conn, legacyProjectId);
   		if(proj == null) throw APIException.invalid("Project", "ID");
   		projectUuid = proj.getUuid();
	   }
   	return projectUuid;
   }

   private static List<Build> getList(APIClientConnection conn, APIRequest resp)
   	throws APIException
   {
      final Object[] list = resp.getArray("build.LIST");
      // A missing list gives an empty, modifiable list, never null.
      if(list == null) return new ArrayList<Build>();
      final List<Build> builds = new ArrayList<Build>(list.length);
      for(Object build : list) {
         // Each element must itself be an Object[] row; any other element type fails the cast.
         builds.add(new Build(conn, new BuildDBO().fromArray((Object[])build)));
      }
      return builds;
   }

   /**
    * Returns the name of this build's class, looked up by its uuid.
    * @deprecated
    */
   @Deprecated
   public String getBuildClass()
   {
      // Returns null without any request when no class uuid is set.
      String buildClassUuid = this.getBuildClassUuid();
      if(TextUtils.isEmpty(buildClassUuid)) return null;
       try
       {
           BuildClass buildClass = BuildClass.findByUuid(conn, buildClassUuid);
           return buildClass != null ? buildClass.getName() : null;
       }
       catch (IOException ioe)
       {
           // The method declares no checked exceptions, so I/O failures are wrapped into an
           // unchecked form.
           throw new APIException("UnexpectedException", ioe).wrap();
       }
       catch (ServiceException se)
       {
           // ServiceException is likewise rethrown in wrapped, unchecked form.
           throw se.wrap();
       }
   }

   public String getBuildClassUuid()
   {
      return build.getBuildClassUuid();
   }

   /**
    * @deprecated use getUuid() instead.
    */
   @Deprecated
   public int getBuildId()
   {
   		// Reverse map lookup from the current uuid; the result depends on what LegacyIdMap holds
   		// for it.
   		return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getUuid());
   }

   public String getUuid()
   {
      return build.getUuid();
   }

   public boolean getCancellation()
   {
      return build.getCancellation();
   }

   /**
    * @deprecated use getChainedBuildUuid() instead.
    */
   @Deprecated
   public int getChainedBuildId()
   {
   	return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getChainedBuildUuid());
   }
   
   public String getChainedBuildUuid()
   {
      return build.getChainedBuildUuid();
   }

   public int getDuration()
   {
      return build.getDuration();
   }

   /**
    * @deprecated use getEngineUuid() instead.
    */
   @Deprecated
   public String getEngineId()
   {
      return build.getEngineId();
   }

   public String getEngineUuid()
   {
      return build.getEngineId();
   }

   /**
    * @deprecated use getBuildEnvironmentUuid() instead.
    */
   @Deprecated
   public String getEnvText()
   {
      return build.getBuildEnvironmentUuid();
   }

   public String getBuildEnvironmentUuid()
   {
      return build.getBuildEnvironmentUuid();
   }

   /**
    * @deprecated use getFailChainUuid() instead.
    */
   @Deprecated
   public int getFailChainId()
   {
   	return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getFailChainUuid());
   }

   public String getFailChainUuid()
   {
      return build.getFailChainUuid();
   }

   public int getFired()
   {
      return build.getFired();
   }

   public String getGeoId()
   {
      return build.getGeoUuid();
   }

   public int getJobId()
   {
      return build.getJobId();
   }

   public int getLevel()
   {
      return build.getLevel();
   }

   /**
    * @deprecated use getPassChainUuid() instead.
    */
   @Deprecated
   public int getPassChainId()
   {
   	return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getPassChainUuid());
   }

   public String getPassChainUuid()
   {
      return build.getPassChainUuid();
   }

   public BuildDBO.Process getProcess()
   {
      return build.getProcess();
   }

   public BuildDBO.Result getResult()
   {
      return build.getResult();
   }

   /**
    * @deprecated use getSelectorUuid() instead.
    */
   @Deprecated
   public String getSelectorId()
   {
      return build.getSelectorId();
   }

   public String getSelectorUuid()
   {
      return build.getSelectorId();
   }

   public String getStage()
   {
      return build.getStage();
   }

   public int getStartTime()
   {
      return build.getStartTime();
   }

   public BuildDBO.State getState()
   {
      return build.getState();
   }

   public String getTag()
   {
      return build.getTag();
   }

   /**
    * @deprecated use getTargetUuid() instead.
    */
   @Deprecated
   public int getTargetId()
   {
   	return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getTargetUuid());
   }
   
   public String getTargetUuid()
   {
      return build.getTargetUuid();
   }

   /**
    * @deprecated use getUserUuid() instead.
    */
    @Deprecated
   public int getUserId()
   {
    	return LegacyIdMap.getInstance().getLegacyIdByUuid(build.getUserUuid());
   }

   public String getUserUuid()
   {
   	return build.getUserUuid();
   }

   @Override
   public String toString()
   {
   	// getBuildClass is called below, so toString can make a server request and throw a wrapped
   	// exception whenever a class uuid is set.
   	StringBuilder builder = new StringBuilder(getClass().getName());
   	// Labels keep legacy names such as buildId and envText even though the values come from the
   	// uuid getters.
   	builder.append("[").append("buildId=" + getUuid() + ", ")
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
   				 	 .append("geoId=" + getGeoId())
   		    .append("]");
   	return builder.toString();
   }
   
   /**
    * Holds the settings for create, fire, update and reprepare. The connection and project uuid
    * are fixed at construction; the other fields stay at defaults until a setter or addReflection
    * changes them.
    */
   public static class Request
   {
   	/**
   	 * The same connection that create(Request) and fire(Request) send over.
   	 */
   	private final APIClientConnection conn;
	   private final String projectUuid;
	   /**
	    * Null or empty values for the uuid and tag fields are left out of requests.
	    */
	   private String selectorUuid = null;
	   private String buildClassUuid = null;
	   /**
	    * Defaults to true; only false is sent.
	    */
	   private boolean runLink = true;
	   private String tag = null;
	   /**
	    * Defaults to 0, which is never sent; only positive values are.
	    */
	   private int level = 0;
	   /**
	    * Null until addReflection or clearReflections creates the list.
	    */
	   private List<String[]> reflections;
   	   
	   public Request(APIClientConnection conn, String newProjectUuid)
	   {
	   	this.conn = conn;
		   this.projectUuid = newProjectUuid;
	   }
	   
	   /**
	    * Takes both the connection and the project uuid from the Project.
	    */
	   public Request(Project proj)
	   {
	   	this.conn = proj.getConnection();
	   	this.projectUuid = proj.getUuid();
	   }
	   	   	    
	   public APIClientConnection getConnection() { return conn; }
		   
	   public String getProjectUuid() { return projectUuid; }
		
	   public String getSelectorUuid() { return selectorUuid; }
	
	   public String getBuildClassUuid() { return buildClassUuid; }
	
	   public boolean getRunLink() { return runLink; }
	
	   public String getTag() { return tag; }
	
	   public int getLevel() { return level; }
	   
	   /**
	    * Returns the list itself, so changes made through it appear in any later request built
	    * from this object.
	    */
	   public List<String[]> getReflections() { return reflections; }
	   
	   /**
	    * Appends one seven-string row in parameter order; that order is what the request methods
	    * send under "build.reflections".
	    */
	   public void addReflection(String stepUuid, String fileStoreUuid, String geoUuid,
	 			String preDir, String preCommand, String postDir, String postCommand)
	   {
	 			// Creates the list on first use.
	 			reflections = reflections != null ? reflections : new ArrayList<String[]>();
	 			reflections.add(new String[] {stepUuid, fileStoreUuid, geoUuid,
	 															preDir, preCommand, postDir, postCommand});
	   }

	   /**
	    * Replaces the list with an empty one instead of null; either way no reflections entry is
	    * sent.
	    */
	   public void clearReflections() { reflections = new ArrayList<String[]>(); }
	   
	   /**
	    * The value is sent as "selector.uuid" when not empty.
	    */
	   public void setSelectorUuid(String newSelectorName)
	   {
	    	selectorUuid = newSelectorName;
	   }
	
	   public void setBuildClassUuid(String newBuildClassName)
	   {
	    	buildClassUuid = newBuildClassName;
	   }
	
	   public void setRunLink(boolean newRunLink)
	   {
	    	runLink = newRunLink;
	   }
	
	   public void setTag(String newTag)
	   {
	 		tag = newTag;
	   }
	
	   public void setLevel(int newLevel)
	   {
	 		level = newLevel;
	   }
   }
   
}
