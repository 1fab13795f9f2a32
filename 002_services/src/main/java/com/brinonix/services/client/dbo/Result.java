package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.ResultDBO;
import com.brinonix.services.common.dbo.StepDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A previously executed step
 */
public class Result
{
	public static final Class<Result> CLASS = Result.class;
	
	private final APIClientConnection conn;
	
	private ResultDBO result;
	private String cmdText;
	private String conditionText;
	private String elseCommandText;
	
	public Result(APIClientConnection conn)
	{
		this(conn, null);
	}
	
	/**
	 * A null DBO is replaced with an empty one, so the getters can always dereference result
	 * without a null check.
	 */
	private Result(APIClientConnection conn, ResultDBO result)
	{
		if(result == null)
		{
			result = new ResultDBO();
		}
		this.conn = conn;
		this.result = result;
		// The three texts are copied out before they are cleared on the DBO below. Reordering
		// these lines would make the getters return null.
		cmdText = result.getCommandText();
		conditionText = result.getConditionText();
		elseCommandText = result.getElseCommandText();
		// After this point, the DBO never holds command, condition, environment or else-command
		// text. toString therefore does not print those texts, and getEnvironmentText has nothing
		// to return.
		result.setCommandText(null);
		result.setConditionText(null);
		result.setEnvironmentText(null);
		result.setElseCommandText(null);
	}
	
	/**
	 * Gets all steps that have been executed for the input build ID
	 * 
	 * @param conn - connection object
	 * @param buildId - ID of the build
	 * @throws IOException
	 * @throws ServiceException
	 */
	@Deprecated
	public static List<Result> findByBuild(APIClientConnection conn, int buildId) throws IOException, ServiceException
	{
		// The legacy integer ID is mapped to a UUID first. An ID with no mapping fails here,
		// before any request reaches the server.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
		if(TextUtils.isEmpty(uuid))
		{
			// wrap() turns the APIException into the exception type this method throws.
			throw APIException.invalid("Build", "ID").wrap();
		}
		return findByBuildUuid(conn, uuid);
	}
	
	/**
	 * Gets all steps that have been executed for the input build UUID
	 * 
	 * @param conn - connection object
	 * @param buildUuid - UUID of the build
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<Result> findByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException
	{
		// Defaults to requesting the full command text (getCmd true).
		return findByBuildUuid(conn, buildUuid, true, false);
	}
	
	/**
	 * Gets all steps that have been executed for the input build ID
	 * 
	 * @param conn - connection object
	 * @param buildId - ID of the build
	 * @param getCmd - true to include full command text of every step
	 * @param getEnv - not used
	 * @throws IOException
	 * @throws ServiceException
	 */
	@Deprecated
	public static List<Result> findByBuild(APIClientConnection conn, int buildId, boolean getCmd, boolean getEnv) throws IOException, ServiceException
	{
		// This follows the same legacy-ID lookup and failure rule as the two-argument overload.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
		if(TextUtils.isEmpty(uuid))
		{
			throw APIException.invalid("Build", "ID").wrap();
		}
		return findByBuildUuid(conn, uuid, getCmd, getEnv);
	}
	
	/**
	 * Gets all steps that have been executed for the input build UUID
	 * 
	 * @param conn - connection object
	 * @param buildUuid - UUID of the build
	 * @param getCmd - true to include full command text of every step
	 * @param getEnv - not used
	 * @throws IOException
	 * @throws ServiceException
	 * @throws APIException if the buildUuid is empty or null.
	 */
	@Deprecated
	public static List<Result> findByBuildUuid(APIClientConnection conn, String buildUuid, boolean getCmd, boolean getEnv) throws IOException, ServiceException
	{
		// getEnv is dropped here, so it has no effect on the request.
		return findByBuildUuid(conn, buildUuid, getCmd);
	}
	
	/**
	 * Gets all steps that have been executed for the input build UUID
	 * 
	 * @param conn - connection object
	 * @param buildUuid - UUID of the build
	 * @param getCmd - true to include full command text of every step
	 * @throws IOException
	 * @throws ServiceException
	 * @throws APIException if the buildUuid is empty or null.
	 */
	public static List<Result> findByBuildUuid(APIClientConnection conn, String buildUuid, boolean getCmd) throws IOException, ServiceException
	{
		// A null or empty UUID is rejected before anything is written to the connection.
		if(TextUtils.isEmpty(buildUuid))
		{
			throw APIException.invalid("Build","UUID");
		}
    	
		// The request must be opened before any writeEntry call, and all entries must be written
		// before call().
		conn.request(APIConstants.COMMAND_RESULT_FIND_BID);
		conn.writeEntry("build.uuid", buildUuid);
		// The buffer collects single-character flags. Only 'C' (include command text) is currently
		// appended.
		StringBuilder sb = new StringBuilder(2);
		if (getCmd) {
			sb.append('C');
		}
		// When no flag is set, the *flags entry is omitted entirely rather than sent empty.
		if (sb.length() > 0) {
			conn.writeEntry("*flags", sb.toString());
		}
		APIRequest resp = conn.call();
		Object[] list = resp.getArray("result.LIST");
		// If the response has no result list, this method returns null, not an empty list. Callers
		// must check for null.
		if(list==null){
			return null;
		}
		List<Result> results = new ArrayList<Result>(list.length);
		for(Object result:list)
		{
			// Each list element is expected to be an Object[] of DBO fields. The constructor then
			// strips the text fields from it.
			results.add(new Result(conn, new ResultDBO().fromArray((Object[])result)));
		}
		return results;
	}
	
	/**
	 * Gets a filtered result set of steps
	 * 
	 * @param conn Connection object
	 * @param filter Filter object
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws IOException, ServiceException
	{
		// Passes a null build UUID. Per the branch below, that null is written as the build.uuid
		// entry.
		return findFiltered(conn, filter, null);	
	}
	
	/**
	 * Gets a filtered result set of steps
	 *
	 * @param conn Connection object
	 * @param filter Filter object
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter, String builduuid) throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_RESULT_FIND_FILTERED);
		conn.writeEntry("sql.filter", filter);
		// In practice, builduuid is written as given, whether it is null or empty.
		if("".equals(builduuid) && builduuid == null)
			conn.writeEntry("build.uuid","");
		else
			conn.writeEntry("build.uuid",builduuid);
		// The filtered list comes back as a QueryResponse, not as Result objects.
		return conn.call().getFilterResults("result.LIST");
	}
	
	/**
	 * Gets the UUID
	 */
	public String getUuid() {
		return result.getUuid();
	}

	/**
	 * True if step using Absolute Working Directory during execution.
	 */
	public boolean getAbsolute() {
		return result.getAbsolute();
	}
	
	/**
	 * True if step broadcasting build's results to all servers in its environment after it completes.
	 */
	public boolean getBroadcast() {
		return result.getBroadcast();
	}
	
	/**
	 * Gets the buildId from which this step was executed
	 */
	@Deprecated
	public int getBuildId() {
		// Performs a lookup through LegacyIdMap on every call. The result is not cached here.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(result.getBuildUuid());
	}

	/**
	 * Gets the buildUuid from which this step was executed
	 */
	public String getBuildUuid() {
		return result.getBuildUuid();
	}
	
	/**
	 * Gets the name of the caller from which this step was executed
	 */
	public String getCaller() {
		return result.getCaller();
	}
	
	/**
	 * Gets the ID of the chained build that resulted from this execution.
	 */
	@Deprecated
	public int getChainedBuildId()
	{
		// The pass-chain build takes precedence. The fail-chain build is consulted only when the
		// pass-chain UUID is null or empty.
		String chainedBuildUuid = getPassChainBuildUuid();
		if(TextUtils.isEmpty(chainedBuildUuid))
		{
			chainedBuildUuid = getFailChainBuildUuid();
		}
		// Returns 0 when neither chain build UUID is set, without consulting the map.
		return TextUtils.isEmpty(chainedBuildUuid) ? 0 : LegacyIdMap.getInstance().getLegacyIdByUuid(chainedBuildUuid);
	}

	/**
	 * Gets the ID of the inline step that was executed, or 0 if no inline was executed.
	 */
	@Deprecated
	public int getChainId()
	{
		String uuid = result.getInlineUuid();
		// Only null yields 0 here. An empty UUID is still passed to the map.
		return uuid != null ? LegacyIdMap.getInstance().getLegacyIdByUuid(uuid) : 0;
	}
	
	/**
	 * Gets the UUID of the inline step that was executed, or null if none was executed.
	 * @return the UUID
	 */
	public String getInlineUuid()
	{
		return result.getInlineUuid();
	}
	
	/**
	 * Gets the command text
	 */
	public String getCommandText() {
		// This is the value captured at construction, since the DBO's copy was cleared.
		return cmdText;
	}

	/**
	 * Gets the condition text
	 */
	public String getConditionText() {
		return conditionText;
	}
	
	/**
	 * gets the else text
	 */
	public String getElseCommandText() {
		return elseCommandText;
	}

	/**
	 * Gets the comments for this step
	 */
	public String getDescription() {
		return result.getDescription();
	}

	/**
	 * Gets the working directory for this step
	 */
	public String getDirectory() {
		return result.getDirectory();
	}

	/**
	 * Gets the length of time of this step's execution
	 */
	public int getDuration() {
		return result.getDuration();
	}

	/**
	 * Gets the legacy environment group ID.
	 * @deprecated Returns the result of LegacyIdMap.getInstance().getLegacyIdByUuid(getEnvironmentUuid())
	 * @return an ID or 0 if no step-specific environment group was used during execution.
	 */
	@Deprecated
	public int getEnvironmentGroupId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(result.getEnvironmentUuid());
	}

	/**
	 * Gets the UUID of the environment group that was used during execution, or null if the build ran without a group environment.
	 */
	public String getEnvironmentUuid() {
		return result.getEnvironmentUuid();
	}
	
	/**
	 * Gets the UUID of the build's environment group.
	 */
	public String getBuildEnvironmentUuid() {
		return result.getBuildEnvironmentUuid();
	}

	/**
	 * Always returns null; the environment text is no longer available.
	 */
	@Deprecated
	public String getEnvironmentText() {
		// Always returns null, because the constructor clears the environment text and it is never
		// kept.
		return null;
	}

	/**
	 * Gets the fail-chain step ID
	 */
	@Deprecated
	public int getFailChainId() {
		String uuid = result.getFailChainUuid();
		// Same rule as getChainId: a null UUID gives 0, and any other value goes to the map.
		return uuid!=null ? LegacyIdMap.getInstance().getLegacyIdByUuid(uuid) : 0;
	}

	/**
	 * Gets the fail-chain step UUID
	 * @return a non-empty String if the chain was executed, otherwise null
	 */
	public String getFailChainUuid() {
		return result.getFailChainUuid();
	}

	/**
	 * Gets the fail-chain build UUID
	 * @return a non-empty String if the chain build ran, otherwise null
	 */
	public String getFailChainBuildUuid() {
		return result.getFailChainBuildUuid();
	}

	/**
	 * Gets the comma-separated list of users that an e-mail notification will be
	 * sent to in the event this step fails
	 */
	public String getFailNotify() {
		return result.getFailNotify();
	}

	/**
	 * Gets the fail-wait flag
	 */
	public boolean getFailWait() {
	    return result.getFailWait();
	}
	
	/**
	 * Gets legacy filter set ID that was used to execute this step
	 * @deprecated returns the value of LegacyIdMap.getInstance().getLegacyIdByUuid(getFilterSetUuid())
	 * @return a valid legacy filter ID or 0 if the step ran without a filter set.
	 */
	@Deprecated
	public int getFilterSetId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(result.getFilterSetUuid());
	}
	
	/**
	 * Gets the filter set UUID that was used to execute this step
	 * @return a non-empty String if the step used a filter set, otherwise null.
	 */
	public String getFilterSetUuid() {
		return result.getFilterSetUuid();
	}
	
	/**
	 * Gets the finish type
	 */
	public int getFinish() {
		return result.getFinish();
	}
	
	/**
	 * Gets the flag status
	 */
	public ResultDBO.StepFlag getFlag() {
		return result.getFlag();
	}
	
	/**
	 * Gets the floating pool status
	 */
	public ResultDBO.Floating getFloating() {
		return result.getFloating();
	}

	/**
	 * Gets the nesting level
	 */
	public int getLevel() {
		return result.getLevel();
	}
	
	/**
	 * Gets all Logs associated with this Step
	 */
	public List<Log> getLogs() throws IOException, ServiceException {
		// Issues a server request on each call. Logs are not cached on this object.
		return Log.findByResult(conn, this);
	}

	/**
	 * Gets the current failure option
	 */
	public StepDBO.OnFail getOnFail() {
		return result.getOnFail();
	}
	
	/**
	 * Gets the type of step this result referred to.
	 */
	public StepDBO.StepType getStepType(){
		return result.getStepType();
	}
	
	/**
	 * Gets the sequence ID of the step to which this result refers.
	 */
	public int getOriginalStepId() {
		// Returns the step's sequence number, not a database ID.
		return result.getOriginalStepSequence();
	}
	
	/**
	 * Gets the owner of this step
	 */
	public String getOwner() {
		return result.getOwner();
	}

	/**
	 * Gets the pass-chain step ID
	 */
	@Deprecated
	public int getPassChainId() {
		String uuid = result.getPassChainUuid();
		return uuid!=null ? LegacyIdMap.getInstance().getLegacyIdByUuid(uuid) : 0;
	}
	
	/**
	 * Gets the pass-chain step UUID
	 * @return a non-empty String if the chain step ran, otherwise null.
	 */
	public String getPassChainUuid() {
		return result.getPassChainUuid();
	}

	/**
	 * Gets a pass-chain build UUID.
	 * @return a non-empty String if the chain step ran, otherwise null.
	 */
	public String getPassChainBuildUuid() {
		return result.getPassChainBuildUuid();
	}

	/**
	 * Gets the comma-separated list of users that an e-mail notification will be
	 * sent to in the event this step passes
	 */
	public String getPassNotify() {
		return result.getPassNotify();
	}

	/**
	 * Gets the pass-wait flag
	 */
	public boolean getPassWait() {
		return result.getPassWait();
	}
	
	/**
	 * Gets the else-inline step UUID
	 * @return a non-empty String if the else-inline step ran, otherwise null.
	 */
	public String getElseInlineUuid() {
		return result.getElseInlineUuid();
	}
	
	/**
	 * Gets the legacy ID of the project that was used by this step's build
	 */
	@Deprecated
	public int getProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(result.getProjectUuid());
	}

	/**
	 * Gets the UUID of the project that was used by this step's build
	 */
	public String getProjectUuid() {
		return result.getProjectUuid();
	}
	
	/**
	 * Gets the UUID of the selector used to target the resource on which this step was executed
	 */
	public String getResource() {
		// Despite the name, this returns the selector UUID, not a resource name.
		return result.getSelectorUuid();
	}
	
	/**
	 * Gets the result of this step
	 */
	public ResultDBO.StepResult getResult() {
		return result.getResult();
	}

	/**
	 * Gets the step ID of the step that caused the last change in the 'result' attribute.
	 */
	public int getResultStepId() {
		return result.getResultStepSequence();
	}
	
	/**
	 * Gets the name of the server on which this step is (or was) processing
	 */
	@Deprecated
	public String getServer() {
		String uuid = result.getServerUuid();
		// A missing server UUID returns null without making a request.
		if(TextUtils.isEmpty(uuid))
		{
			return null;
		}
		try {
			// This makes a second round trip over the same connection on every call.
			Server server = Server.findByUuid(conn, result.getServerUuid());
			return server != null ? server.getName() : null;
		} catch (IOException ioe) {
			// The getter declares no checked exceptions, so I/O and service failures are rethrown
			// in wrapped form.
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Gets the UUID of the server on which this step is (or was) processing
	 */
	public String getServerUuid() {
		return result.getServerUuid();
	}

	/**
	 * Gets the UUID of the DBO that was used to execute this step
	 */
	public String getStepUuid() {
		return result.getStepUuid();
	}

	/**
	 * Gets the current start time
	 */
	public int getStartTimestamp() {
		return result.getStartTimestamp();
	}

	/**
	 * Gets the concurrency option
	 */
	public StepDBO.Threaded getThreaded() {
		return result.getThreaded();
	}

	/**
	 * Gets the current numeric timeout
	 */
	public int getTimeout() {
		return result.getTimeout();
	}

	/**
	 * Gets the maximum number of times a step should iterate.
	 */
	public int getMaxIterations()
	{
		return result.getMaxIterations();
	}

	/**
	 * Gets the number of times the step has iterated.
	 */
	public int getIteration()
	{
		return result.getIteration();
	}

	/**
	 * Gets the original step UUID.
	 * @deprecated An alias for getStepUuid()
	 */
	@Deprecated
	public String getUid() {
		// Returns the same value as getStepUuid().
		return result.getStepUuid();
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(getClass().getName());
		// The output excludes the texts cleared in the constructor.
		builder.append("[").append(result.toString()).append("]");
		return builder.toString();
	}
}
