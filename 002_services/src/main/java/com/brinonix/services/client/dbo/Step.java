/*
 * Client-side wrapper that pairs a StepDBO with an API connection and an optional parent Project.
 * Server operations all follow one sequence on the connection: request(command) opens a command,
 * writeEntry adds its arguments, and call() sends it and returns the response. For create and
 * update, the StepDBO found in that response then replaces the local one. Plain getters and
 * setters read and write the wrapped DBO directly. The deprecated integer-ID accessors translate
 * through LegacyIdMap, and the selector-name accessors look the selector up on the server.
 */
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

public class Step {

	public static final Class<Step> CLASS = Step.class;
	/**
	 * Decides whether update() talks to the server; null for steps built by the public constructor
	 * or by clone() until setParent supplies a project.
	 */
	private Project parent;
	private final APIClientConnection conn;
	/**
	 * Holds every field value of this step; never null after construction, and swapped for the
	 * server's copy when a create or update response carries one.
	 */
	StepDBO step;

	/*
	 * *************************************************************************
	 * CONSTRUCTING AND INITIAL SETUP
	 * *************************************************************************
	 */

	/**
	 * This constructor is for creating a new object from scratch.
	 */
	public Step(APIClientConnection conn) {
		// Both null, so the step starts with an empty StepDBO and no parent; update() stays a
		// no-op until setParent gives it a live project.
		this(conn, null, null);
	}

	/**
	 * This constructor is for wrapping a StepDBO retrieved as part of a larger
	 * object. It can also be used for newly-instantiated DBOs, by passing in
	 * null as the step parameter. Remember to call "update()" if you wish to
	 * persist this Step to the server.
	 */
	Step(APIClientConnection conn, Project newParent, StepDBO step) {
		this.parent = newParent;
		// An empty DBO stands in for null so getters and setters never dereference null.
		if (step == null) {
			step = new StepDBO();
		}
		this.conn = conn;
		this.step = step;
	}

	void setParent(Project newParent) {
		this.parent = newParent;
	}

	/**
	 * A null argument leaves the current DBO in place, so a response without step.DBO keeps the
	 * locally set values; returns this so callers can chain.
	 */
	private Step wrap(StepDBO sdbo) {
		if (sdbo != null) {
			this.step = sdbo;
		}
		return this;
	}

	Step create() throws IOException, ServiceException {
		// Guarded by checkDead here, while update() uses checkLive, so each call is gated on the
		// DBO state it expects before anything is sent.
		step.checkDead();
		// request must come first: writeDBO adds its entry to the command that request opened, and
		// call() sends both.
		conn.request(APIConstants.COMMAND_STEP_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	public Step update() throws IOException, ServiceException {
		// With no parent, or a parent that is not live, nothing is sent and this is returned
		// unchanged, so local edits stay unsaved without any error.
		if (parent != null && parent.isLive()) {
			step.checkLive();
			conn.request(APIConstants.COMMAND_STEP_UPD);
			writeDBO();
			return wrap(readDBO(conn.call()));
		}
		return this;
	}

	/**
	 * Static and keyed only by UUID, so a step can be deleted without a wrapper instance; the
	 * response is not read.
	 */
	static void delete(APIClientConnection conn, String uid)
			throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_STEP_DEL);
		conn.writeEntry("step.uuid", uid);
		conn.call();
	}

	/* aliases for activate() */
	public void deactivate() throws IOException, ServiceException {
		activate(false);
	}

	/* aliases for activate() */
	public void activate() throws IOException, ServiceException {
		activate(true);
	}

	public void activate(boolean isActive) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_STEP_ACTIVATE);
		conn.writeEntry("step.uuid", step.getUuid());
		// Only deactivation adds the "*flags" entry with "D"; activation sends the UUID alone. The
		// local active field is not changed here.
		if (!isActive) {
			conn.writeEntry("*flags", "D");
		}
		conn.call();
	}

	/*
	 * *************************************************************************
	 * STATIC HELPER FUNCTIONS to generate new objects from responses
	 * *************************************************************************
	 */
	static List<Step> readStepList(APIClientConnection conn, Project parent,
			APIRequest resp) throws APIException {
		// Returns null, not an empty list, when the response has no step.LIST; every element must
		// be an Object[] or the cast throws ClassCastException.
		Object[] responseData = resp.getArray("step.LIST");
		if (responseData == null) {
			return null;
		}
		List<Step> steps = new ArrayList<Step>(responseData.length);
		for (Object step : responseData) {
			// Each new Step shares this connection and parent, so their update() calls follow the
			// same parent check.
			steps.add(new Step(conn, parent, new StepDBO()
					.fromArray((Object[]) step)));
		}
		return steps;
	}

	static StepDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("step.DBO");
		// Null when the response carries no step.DBO, which wrap() then ignores.
		return (data == null) ? null : new StepDBO().fromArray(data);
	}

	void writeDBO() throws IOException {
		conn.writeEntry("step.DBO", step);
	}

	/*
	 * ****************************************************************************
	 * GETTERS & SETTERS
	 * ****************************************************************************
	 */

	/** BEGIN GETTERS SECTION */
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
		// Deprecated integer ID obtained by mapping the stored UUID through the LegacyIdMap
		// singleton; the same pattern serves the other *Id getters.
		return LegacyIdMap.getInstance().getLegacyIdByUuid(
				step.getEnvironmentUuid());
	}

	public String getEnvironmentUuid() {
		return step.getEnvironmentUuid();
	}

	public boolean getFailAtMaxIterations() {
		return step.getFailAtMaxIterations();
	}

	@Deprecated
	public int getFailChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(
				step.getFailChainUuid());
	}

	public String getFailChainUuid() {
		return step.getFailChainUuid();
	}

	public int getFailNotifyId() {
		return step.getFailNotify();
	}

	@Deprecated
	public String getFailNotify() {
		// Decimal text of the stored int, e.g. 5 becomes "5".
		return String.valueOf(step.getFailNotify());
	}

	public boolean getFailWait() {
		return step.getFailWait();
	}

	@Deprecated
	public int getFilterSetId() {
		return LegacyIdMap.getInstance()
				.getLegacyIdByUuid(step.getFilterSetUuid());
	}

	public String getFilterSetUuid() {
		return step.getFilterSetUuid();
	}

	@Deprecated
	public int getInlineChainId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(
				step.getInlineChainUuid());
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
		return LegacyIdMap.getInstance().getLegacyIdByUuid(
				step.getPassChainUuid());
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
		// Goes through TextUtils.toString with a null fallback, unlike getFailNotify, which uses
		// String.valueOf.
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

	/**
	 * Returns the selector's name rather than its UUID: an empty UUID gives null, otherwise
	 * Selector.findByUuid asks the server. A missing selector raises an invalid APIException.
	 * Checked exceptions are turned into wrapped exceptions so the method can throw them without a
	 * throws clause.
	 */
	@Deprecated
	public String getSelectorId() {
		String uuid = step.getSelectorUuid();
		if (!TextUtils.isEmpty(uuid)) {
			try {
				Selector sel = Selector.findByUuid(conn, uuid);
				if (sel == null) {
					throw APIException.invalid("Selector", "UUID");
				}
				return sel.getName();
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
		// Same server lookup as getSelectorId, so each call costs a round trip.
		return getSelectorId();
	}

	public int getStepOrdinal() {
		return step.getStepOrdinal();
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

	/**
	 * The DBO's UUID; clone() clears it on the copy.
	 */
	public String getUid() {
		return step.getUuid();
	}

	/** END GETTERS SECTION */

	/** BEGIN SETTERS SECTION */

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

	public void setDirectory(String directory) {
		step.setDirectory(directory);
	}

	@Deprecated
	public void setEnvironmentId(int environmentId) {
		// No zero shortcut here, unlike the chain and filter ID setters; an ID with no mapping
		// throws before the field is touched.
		String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(environmentId);
		if (TextUtils.isEmpty(uuid)) {
			throw APIException.invalid("Env", "ID").wrap();
		}
		setEnvironmentUuid(uuid);
	}

	public void setEnvironmentUuid(String environmentId) {
		step.setEnvironmentUuid(environmentId);
	}

	public void setFailAtMaxIterations(boolean newFailFlag) {
		step.setFailAtMaxIterations(newFailFlag);
	}

	@Deprecated
	public void setFailChainId(int failChainId) {
		// Zero means clear: setFailChainId(0) stores a null UUID, while setFailChainId(42) stores
		// the UUID mapped to 42, or throws if there is none.
		if (failChainId == 0) {
			setFailChainUuid(null);
		} else {
			String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(failChainId);
			if (TextUtils.isEmpty(uuid)) {
				throw APIException.invalid("Project", "ID").wrap();
			}
			setFailChainUuid(uuid);
		}
	}

	public void setFailChainUuid(String failChainId) {
		step.setFailChainUuid(failChainId);
	}

	@Deprecated
	public void setFailNotify(String failNotify) {
		// Empty text stores 0; otherwise the text is parsed, so "7" stores 7, and a parse result
		// below zero such as "-3" throws without changing the field.
		if (TextUtils.isEmpty(failNotify)) {
			step.setFailNotify(0);
		} else {
			int level = TextUtils.toInt(failNotify, -1);
			if (level < 0) {
				APIException aex = APIException.invalid("AccessGroup", "ID");
				throw aex.wrap();
			}
			step.setFailNotify(TextUtils.toInt(failNotify, 0));
		}
	}

	public void setFailNotify(int failNotify) {
		step.setFailNotify(failNotify);
	}

	public void setFailWait(boolean failWait) {
		step.setFailWait(failWait);
	}

	@Deprecated
	public void setFilterSetId(int filterSetId) {
		// Same convention as the chain setters: zero clears the filter set, and other IDs must map
		// to a UUID or the call throws.
		if (filterSetId == 0) {
			setFilterSetUuid(null);
		} else {
			String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(filterSetId);
			if (TextUtils.isEmpty(uuid)) {
				throw APIException.invalid("Filter", "ID").wrap();
			}
			setFilterSetUuid(uuid);
		}
	}

	public void setFilterSetUuid(String filterSetUuid) {
		step.setFilterSetUuid(filterSetUuid);
	}

	@Deprecated
	public void setInlineChainId(int inlineChainId) {
		if (inlineChainId == 0) {
			setInlineChainUuid(null);
		} else {
			String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(inlineChainId);
			if (TextUtils.isEmpty(uuid)) {
				throw APIException.invalid("Project", "ID").wrap();
			}
			setInlineChainUuid(uuid);
		}
	}

	public void setInlineChainUuid(String inlineChainUuid) {
		step.setInlineChainUuid(inlineChainUuid);
	}

	public void setLevel(int level) {
		step.setLevel(level);
	}

	public void setOnFail(StepDBO.OnFail onFail) {
		step.setOnFail(onFail);
	}

	@Deprecated
	public void setPassChainId(int passChainId) {
		if (passChainId == 0) {
			setPassChainUuid(null);
		} else {
			String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(passChainId);
			if (TextUtils.isEmpty(uuid)) {
				throw APIException.invalid("Project", "ID").wrap();
			}
			setPassChainUuid(uuid);
		}
	}

	public void setPassChainUuid(String passChainId) {
		step.setPassChainUuid(passChainId);
	}

	public void setElseInlineUuid(String elseInlineId) {
		step.setElseInlineUuid(elseInlineId);
	}

	public void setPassNotify(int passNotify) {
		step.setPassNotify(passNotify);
	}

	@Deprecated
	public void setPassNotify(String passNotify) {
		// Empty text stores 0; a non-negative parsed level such as "3" is stored directly, and a
		// negative one throws.
		if (TextUtils.isEmpty(passNotify)) {
			step.setPassNotify(0);
		} else {
			int level = TextUtils.toInt(passNotify, -1);
			if (level < 0) {
				APIException aex = new APIException("AccessGroup", "ID");
				throw aex.wrap();
			}
			step.setPassNotify(level);
		}
	}

	public void setPassWait(boolean passWait) {
		step.setPassWait(passWait);
	}

	/**
	 * Package-private, so only code in this package can reassign the step's project.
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
		// Empty text clears the selector; otherwise the server is queried by name, and the UUID is
		// stored only when a selector is found. An unknown name throws and leaves the field as it
		// was.
		if (TextUtils.isEmpty(resource)) {
			step.setSelectorUuid(null);
		} else {
			try {
				Selector sel = Selector.findByName(conn, resource);
				if (sel == null) {
					throw APIException.invalid("Selector", "Name").wrap();
				}
				step.setSelectorUuid(sel.getUuid());
			} catch (IOException ioe) {
				APIException aex = APIException.unexpected(ioe);
				throw aex.wrap();
			} catch (ServiceException se) {
				throw se.wrap();
			}
		}
	}

	public void setThreaded(StepDBO.Threaded threaded) {
		step.setThreaded(threaded);
	}

	public void setTimeout(int timeout) {
		step.setTimeout(timeout);
	}

	public void setConditionText(String conditionText) {
		step.setConditionText(conditionText);
	}

	public void setMaxIterations(int maxIterations) {
		step.setMaxIterations(maxIterations);
	}

	public void setStepType(StepDBO.StepType stepType) {
		step.setStepType(stepType);
	}

	/** END SETTERS SECTION */

	/*******************************************************************************
	 * MISCELLANEOUS SECTION
	 ******************************************************************************/

	@Override
	public String toString() {
		// Uses the runtime class name, so a subclass prints its own name before the bracketed DBO
		// text.
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(step.toString()).append("]");
		return builder.toString();
	}

	@Override
	public Step clone() {
		// The copy loses its UUID and parent, so it represents a new, unsaved step whose update()
		// does nothing until setParent links it to a live project.
		StepDBO dbo = step.clone();
		dbo.setUuid(null);
		return new Step(conn, null, dbo);
	}
}
