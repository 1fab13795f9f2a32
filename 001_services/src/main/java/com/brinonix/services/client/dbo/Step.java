package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.StepDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This DBO represents a step within a project.
 *
 */
public final class Step implements Cloneable {
	private final APIClientConnection conn;
	StepDBO step;
	private Project parent;

	/**
	 * Create a new, empty step.
	 * @param conn connection on which to perform remote operations
	 */
	public Step(APIClientConnection conn) {
		this(conn, null, null);
	}

	/**
	 * The parent may be null, as it is for the public constructor and for clones. A null DBO is
	 * replaced by an empty one so the accessors never see null.
	 */
	Step(APIClientConnection conn, Project newParent, StepDBO step) {
		parent = newParent;
		if (step == null) {
			step = new StepDBO();
		}
		this.conn = conn;
		this.step = step;
	}

	void setParent(Project newParent) {
		parent = newParent;
	}

	/**
	 * Keeps the current DBO when the response carried none, so a reply without "step.DBO" leaves
	 * the local fields as they were. Always returns this same instance.
	 */
	private Step wrap(StepDBO step) {
		if (step != null) {
			this.step = step;
		}
		return this;
	}

	/**
	 * The step must not exist on the server yet; checkDead runs before anything is written. The
	 * request must be opened before writeDBO, because the entry belongs to the request that call()
	 * sends.
	 */
	Step create() throws IOException, ServiceException {
		step.checkDead();

		conn.request(APIConstants.COMMAND_STEP_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * This method updates the step only if its parent project is live;
	 * otherwise the step is returned unchanged.
	 *
	 * @return returns a new step instance for the update.
	 *
	 * @throws IOException
	 * @throws ServiceException
	 */
	public Step update() throws IOException, ServiceException {
		// With no parent, or a parent that is not live, nothing is sent and local edits stay
		// unsaved. Steps from clone() or the public constructor take this path until setParent is
		// called.
		if (parent != null && parent.isLive()) {
			step.checkLive();

			conn.request(APIConstants.COMMAND_STEP_UPD);
			writeDBO();
			return wrap(readDBO(conn.call()));
		}
		return this;
	}

	/**
	 * Deletes the given step.
	 *
	 * @param conn connection on which to perform remote operations
	 * @param uid the UUID of the step
	 *
	 * @throws IOException
	 * @throws ServiceException
	 */
	static void delete(APIClientConnection conn, String uid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_STEP_DEL);
		conn.writeEntry("step.uuid", uid);
		conn.call();
	}

	public void deactivate() throws IOException, ServiceException {
		activate(false);
	}

	public void activate() throws IOException, ServiceException {
		activate(true);
	}

	/**
	 * Only deactivation sends the "D" flag; activation sends the uuid alone. The local active flag
	 * changes only after call() returns without throwing.
	 */
	public void activate(boolean active) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_STEP_ACTIVATE);
		conn.writeEntry("step.uuid", step.getUuid());
		if (!active) {
			conn.writeEntry("*flags", "D");
		}
		conn.call();

		setActive(active);
	}

	static List<Step> readStepList(APIClientConnection conn, Project parent, APIRequest resp)
			throws APIException {
		// A response without "step.LIST" gives null, not an empty list, so callers must check for
		// null.
		Object[] list = resp.getArray("step.LIST");
		if (list == null) {
			return null;
		}
		List<Step> steps = new ArrayList<Step>(list.length);
		for (Object step : list) {
			// Each entry must itself be an Object[], or the cast throws. Every step built here
			// shares the same connection and parent.
			steps.add(new Step(conn, parent, new StepDBO().fromArray((Object[]) step)));
		}
		return steps;
	}

	static StepDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("step.DBO");
		// Returns null when the response has no "step.DBO", which lets wrap() keep the existing
		// data.
		return data == null ? null : new StepDBO().fromArray(data);
	}

	void writeDBO() throws IOException {
		conn.writeEntry("step.DBO", step);
	}


	/************************************
	  * FIELD ACCESSOR OPERATIONS
	 ************************************/
	public boolean getAbsolute() {
		return step.getAbsolute();
	}

	public boolean getActive() {
		return step.getActive();
	}

	public boolean getBroadcast() {
		return step.getBroadcast();
	}

	public String getCommandText() {
		return step.getCommandText();
	}

	public String getElseCommandText() {
		return step.getElseCommandText();
	}

	public String getDescription() {
		return step.getDescription();
	}

	public String getDirectory() {
		return step.getDirectory();
	}

	@Deprecated
	public int getEnvironmentId() {
		// Converts the uuid through the process-wide LegacyIdMap and does not contact the server.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(step.getEnvironmentUuid());
	} 

	public String getEnvironmentUuid() {
		return step.getEnvironmentUuid();
	} 

	public boolean getFailAtMaxIterations() {
		return step.getFailAtMaxIterations();
	}

	@Deprecated
	public int getFailChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(step.getFailChainUuid());
	}

	public String getFailChainUuid() {
		return step.getFailChainUuid();
	}

	public int getFailNotifyId() {
		return step.getFailNotify();
	}

	@Deprecated
	public String getFailNotify() {
		// Always yields a digit string, e.g. "0" when no operator is set, never null.
		return String.valueOf(step.getFailNotify());
	}

	public boolean getFailWait() {
		return step.getFailWait();
	}

	@Deprecated
	public int getFilterSetId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(step.getFilterSetUuid());
	} 

	public String getFilterSetUuid() {
		return step.getFilterSetUuid();
	}

	@Deprecated
	public int getInlineChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(step.getInlineChainUuid());
	} 

	public String getInlineChainUuid() {
		return step.getInlineChainUuid();
	} 

	public int getLevel() {
		return step.getLevel();
	}

	public StepDBO.OnFail getOnFail() {
		return step.getOnFail();
	}

	@Deprecated
	public int getPassChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(step.getPassChainUuid());
	}

	public String getPassChainUuid() {
		return step.getPassChainUuid();
	}

	public String getElseInlineUuid() {
		return step.getElseInlineUuid();
	} 

	public int getPassNotifyId() {
		return step.getPassNotify();
	}

	@Deprecated
	public String getPassNotify() {
		return TextUtils.toString(step.getPassNotify(), null);
	}

	public boolean getPassWait() {
		return step.getPassWait();
	}

	@Deprecated
	public int getProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(getProjectUuid());
	}

	public String getProjectUuid() {
		return step.getProjectUuid();
	}

	/** Returns the name of the step's selector, or null if none is set. */
	@Deprecated
	public String getSelectorId() {
		// Each call with a non-empty uuid costs one server lookup. An empty or null uuid returns
		// null without one. The method declares no checked exceptions, so lookup failures come out
		// through wrap().
		final String selectorUuid = step.getSelectorUuid();
		if (!TextUtils.isEmpty(selectorUuid)) {
			try {
				final Selector selector = Selector.findByUuid(conn, selectorUuid);
				if (selector == null) {
					// A uuid that no longer resolves is reported as invalid instead of returning
					// null.
					throw APIException.invalid("Selector", "UUID");
				}
				return selector.getName();
			} catch (ServiceException se) {
				throw se.wrap();
			} catch (IOException ioe) {
				throw APIException.unexpected(ioe).wrap();
			}
		} else {
			return null;
		}
	}

	public String getSelectorUuid() {
		return step.getSelectorUuid();
	}

	@Deprecated
	public String getResource() {
		return getSelectorId();
	}

	public int getStepOrdinal() {
		return step.getStepOrdinal();
	}

	public String getStepProviderAlias() {
		return step.getStepProviderAlias();
	}

 	public StepDBO.Threaded getThreaded() {
		return step.getThreaded();
	}

	public int getTimeout() {
		return step.getTimeout();
	}

	public String getConditionText() {
		return step.getConditionText();
	}

	public int getMaxIterations() {
		return step.getMaxIterations();
	}

	public StepDBO.StepType getStepType() {
		return step.getStepType();
	}

	@Deprecated
	public String getUid() {
		return getUuid();
	}

	public String getUuid() {
		return step.getUuid();
	}


	/************************************
	 * FIELD MUTATOR OPERATIONS
	 ************************************/

	/**
	 * Specifies if the path of the command being run is
	 * absolute.
	 *
	 * @param absolute boolean that indicates if the 
	 *   pathname of the executable is absolute.
	 */
	public void setAbsolute(boolean absolute) {
		step.setAbsolute(absolute);
	}

	public void setActive(boolean active) {
		step.setActive(active);
	}

	public void setBroadcast(boolean broadcast) {
		step.setBroadcast(broadcast);
	}

	public void setCommandText(String cmdText) {
		step.setCommandText(cmdText);
	}

	public void setElseCommandText(String cmdText) {
		step.setElseCommandText(cmdText);
	}

	public void setDescription(String description) {
		step.setDescription(description);
	}

	/**
	 * @param directory runs in this directory
	 */
	public void setDirectory(String directory) {
		step.setDirectory(directory);
	}

	/**
	 * Deprecated: use setEnvironmentUuid
	 * @param environmentId
	 */
	@Deprecated
    public void setEnvironmentId(int environmentId) {
		// Unlike the chain and filter setters, 0 gets no special meaning here; it must map to a
		// uuid or the call throws.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Env", "ID").wrap();
		}
		setEnvironmentUuid(uuid);
	}

    /**
     * @param environmentId id of the environment, if any, to use when running
     */
    public void setEnvironmentUuid(String environmentId) {
		step.setEnvironmentUuid(environmentId);
	}

    public void setFailAtMaxIterations(boolean newFailFlag) {
		step.setFailAtMaxIterations(newFailFlag);
	}

	/** deprecated use the failChain uuid */
	@Deprecated
    public void setFailChainId(int failChainId) {
		// 0 clears the fail chain instead of being looked up.
		if (failChainId == 0) { // special to remove it.
			setFailChainUuid(null);
			return;
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(failChainId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		setFailChainUuid(uuid);
    }

    /**
     * @param failChainId Chain to run if step fails
     */
    public void setFailChainUuid(String failChainId) {
		step.setFailChainUuid(failChainId);
	}

	/** deprecated use failNotify */
    @Deprecated
    public void setFailNotify(String failNotify) {
		// Null or empty text clears the operator to 0.
		if (TextUtils.isEmpty(failNotify)) {
			step.setFailNotify(0);
			return;
		}
		// Parsing with a -1 default makes text that does not parse, such as "abc", fail the same
		// check as a negative number like "-3".
		int level = TextUtils.toInt(failNotify, -1);
		if (level < 0) {
			throw APIException.invalid("AccessGroup", "ID").wrap();
		}
		step.setFailNotify(TextUtils.toInt(failNotify, 0));
	}

    /**
     * @param failNotify The operator, if any, to notify upon failing
     */
    public void setFailNotify(int failNotify) {
		step.setFailNotify(failNotify);
	}

    public void setFailWait(boolean failWait) {
		step.setFailWait(failWait);
	}

	/** deprecated use setFilterSetUUID */
	@Deprecated
    public void setFilterSetId(int filterSetId) {
		if (filterSetId == 0) { // special to remove it.
			setFilterSetUuid(null);
			return;
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(filterSetId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Filter", "ID").wrap();
		}
		setFilterSetUuid(uuid);
	}

    /**
     * @param filterSetUuid Filter to apply to step
     */
    public void setFilterSetUuid(String filterSetUuid) {
		step.setFilterSetUuid(filterSetUuid);
	}

	/** deprecated use setInline chain uuid */
	@Deprecated
    public void setInlineChainId(int inlineChainId) {
		if (inlineChainId == 0) { // special to remove it.
			setInlineChainUuid(null);
			return;
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(inlineChainId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		setInlineChainUuid(uuid);
	}

    /**
     * @param inlineChainUuid Inline chain to run when this step is encountered
     */
    public void setInlineChainUuid(String inlineChainUuid) {
		step.setInlineChainUuid(inlineChainUuid);
	}

    public void setLevel(int level) {
		step.setLevel(level);
	}

    public void setOnFail(StepDBO.OnFail onFail) {
		step.setOnFail(onFail);
	}

	/** deprecated use passChainUUID */
	@Deprecated
    public void setPassChainId(int passChainId) { 
		if (passChainId == 0) { // special to remove it.
			setPassChainUuid(null);
			return;
		}
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(passChainId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		setPassChainUuid(uuid);
	}

    /**
     * @param passChainId Chain to run if step passes
     */
    public void setPassChainUuid(String passChainId) {
		step.setPassChainUuid(passChainId);
	}

    public void setElseInlineUuid(String elseInlineId) {
		step.setElseInlineUuid(elseInlineId);
	}

    /**
     * @param passNotify The operator to notify upon passing
     */
    public void setPassNotify(int passNotify) {
		step.setPassNotify(passNotify);
	}

    /**
     * Set if this step passed, which operator should be notified.
     * Deprecated
     */
    @Deprecated
    public void setPassNotify(String passNotify) {
		if (TextUtils.isEmpty(passNotify)) {
			step.setPassNotify(0);
			return;
		}
		// Same rule as setFailNotify(String): empty gives 0, and unparseable or negative text
		// throws.
		int level = TextUtils.toInt(passNotify, -1);
		if (level < 0) {
			throw new APIException("AccessGroup", "ID").wrap();
		}
		step.setPassNotify(level);
	}

    public void setPassWait(boolean passWait) {
		step.setPassWait(passWait);
	}

	/**
	 * Package-private, so client code cannot move a step to another project through this setter.
	 */
	void setProjectUuid(String projectUuid) {
		step.setProjectUuid(projectUuid);
	}

    public void setSelectorUuid(String selectorUuid) {
		step.setSelectorUuid(selectorUuid);
	}

    @Deprecated
    public void setSelectorId(String selectorId) {
    	setResource(selectorId);
    }

    @Deprecated
    public void setResource(String resource) {
		// Null or empty clears the selector without a server call. Any other value is looked up by
		// name on the server, and an unknown name throws.
		if (TextUtils.isEmpty(resource)) {
			step.setSelectorUuid(null);
			return;
		}
		try {
			Selector sel = Selector.findByName(conn, resource);
			if (sel == null) {
				throw APIException.invalid("Selector", "Name").wrap();
			}
			step.setSelectorUuid(sel.getUuid());
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

    public void setThreaded(StepDBO.Threaded threaded) {
		step.setThreaded(threaded);
	}

    public void setTimeout(int timeout) {
		step.setTimeout(timeout);
	}

    /** A boolean expression which controls whether this step runs or not */
    public void setConditionText(String conditionText) {
		step.setConditionText(conditionText);
	}

    /**
     * Set the maximum number of times that this looping step
     * will attempt to run.
     */
    public void setMaxIterations(int maxIterations) {
		step.setMaxIterations(maxIterations);
	}

	public void setStepProviderAlias(String newAlias) {
		step.setStepProviderAlias(newAlias);
	}

    public void setStepType(StepDBO.StepType stepType) {
		step.setStepType(stepType);
	}	


	/************************************
	  * OTHER METHODS
	 ************************************/

	/**
	 * Returns all audit log items for the given step.
	 * @return list of audit logs for the step
	 * @throws IOException
	 * @throws ServiceException
	 */
	public List<AuditLog> getAuditLog() throws IOException, ServiceException {
		// 3840 identifies step records in the audit-log query.
		return AuditLog.get(conn, 3840, step);
	}

	@Override
	public String toString() {
		return new StringBuilder(1024)
			.append(getClass().getName())
			.append('[').append(step).append(']')
			.toString();
	}


	@Override
	public Step clone() {
		// Clearing the uuid makes the copy a new step for create(). The copy has no parent, so
		// update() on it does nothing until setParent is called.
		StepDBO dbo = step.clone();
		dbo.setUuid(null);
		return new Step(conn, null, dbo);
	}
}
