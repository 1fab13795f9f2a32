/*
 * Holds one step of a project as a plain mutable record that converts to and from a fixed 23-slot
 * Object array. fromArray reads slots by position through TextUtils converters and toArray writes
 * them back in the same order, so both methods and the slot count given to checkArray must change
 * together. Identity rests on uid alone: isLive, equals and hashCode all read it, and clone leaves
 * it at its empty default. Two nested enums carry the threading and failure modes, each with a
 * one-character code and a lookup from that character.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class StepDBO extends DBObject {
	public static final String TYPE_KEY = "Step";

	public String getTypeKey() {
		return TYPE_KEY;
	}

	
	/**
	 * A step counts as live once it has a non-empty uid; a freshly constructed step has "" and so
	 * is not live.
	 */
	public boolean isLive() {
		return !TextUtils.isEmpty(uid);
	}

	private String uid = "";
	private int projectId = 0;
	private int stepOrdinal = 0;
	private int environmentId = 0;
	private int filterSetId = 0;
	private int inlineChainId = 0;
	private String description = "";
	private String directory = "/";
	private String passNotify = "None";
	private String failNotify = "None";
	/**
	 * Defaults to CONTINUE, whereas OnFail.fromDB maps an unrecognised character to HALT, so the
	 * two fallbacks differ.
	 */
	private OnFail onFail = OnFail.CONTINUE;
	private String resource = "";
	private Threaded threaded = Threaded.NO;
	private boolean absolute = false;
	private int timeout = 300;
	private int level = 0;
	private boolean broadcast = false;
	private String commandKey = "";
	/**
	 * Starts as null rather than empty; together with commandTextSet it decides what toArray
	 * writes in slot 17.
	 */
	private String commandText = null;
	private int passChainId = 0;
	private int failChainId = 0;
	private boolean active = true;
	private boolean passWait = false;
	private boolean failWait = false;

	public boolean getAbsolute() {
		return this.absolute;
	}

	public boolean getActive() {
		return this.active;
	}

	public boolean getBroadcast() {
		return this.broadcast;
	}

	public String getCommandKey() {
		return this.commandKey;
	}

	public String getCommandText() {
		return this.commandText;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDirectory() {
		return this.directory;
	}

	public int getEnvironmentId() {
		return this.environmentId;
	}

	public int getFailChainId() {
		return this.failChainId;
	}

	public String getFailNotify() {
		return this.failNotify;
	}

	public boolean getFailWait() {
		return this.failWait;
	}

	public int getFilterSetId() {
		return this.filterSetId;
	}

	public int getInlineChainId() {
		return this.inlineChainId;
	}

	public int getLevel() {
		return this.level;
	}

	public OnFail getOnFail() {
		return this.onFail;
	}

	public int getPassChainId() {
		return this.passChainId;
	}

	public String getPassNotify() {
		return this.passNotify;
	}

	public boolean getPassWait() {
		return this.passWait;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public String getResource() {
		return this.resource;
	}

	public int getStepOrdinal() {
		return this.stepOrdinal;
	}

	public Threaded getThreaded() {
		return this.threaded;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public String getUid() {
		return this.uid;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public void setCommandKey(String paramCommandKey) {
		this.commandKey = paramCommandKey;
	}

	/**
	 * Records whether setCommandText has run at least once, even with null; toArray writes null
	 * for the command text while this is false.
	 */
	private boolean commandTextSet = false;

	public void setCommandText(String paramCommandText) {
		this.commandText = paramCommandText;
		this.commandTextSet = true;
	}

	public void setDescription(String paramDescription) {
		this.description = paramDescription;
	}

	public void setDirectory(String paramDirectory) {
		this.directory = paramDirectory;
	}

	public void setEnvironmentId(int paramEnvironmentId) {
		this.environmentId = paramEnvironmentId;
	}

	public void setFailChainId(int paramFailChainId) {
		this.failChainId = paramFailChainId;
	}

	public void setFailNotify(String paramFailNotify) {
		this.failNotify = paramFailNotify;
	}

	public void setFailWait(boolean paramFailWait) {
		this.failWait = paramFailWait;
	}

	public void setFilterSetId(int paramFilterSetId) {
		this.filterSetId = paramFilterSetId;
	}

	public void setInlineChainId(int paramInlineChainId) {
		this.inlineChainId = paramInlineChainId;
	}

	public void setLevel(int paramLevel) {
		this.level = paramLevel;
	}

	/**
	 * A null argument is ignored and the previous mode kept, so fromArray cannot blank this field
	 * when OnFail.fromObject yields null.
	 */
	public void setOnFail(OnFail paramOnFail) {
		if (paramOnFail != null) {
			this.onFail = paramOnFail;
		}
	}

	public void setPassChainId(int paramPassChainId) {
		this.passChainId = paramPassChainId;
	}

	public void setPassNotify(String paramPassNotify) {
		this.passNotify = paramPassNotify;
	}

	public void setPassWait(boolean paramPassWait) {
		this.passWait = paramPassWait;
	}

	public void setProjectId(int paramProjectId) {
		this.projectId = paramProjectId;
	}

	public void setResource(String paramResource) {
		this.resource = paramResource;
	}

	public void setStepOrdinal(int paramStepOrdinal) {
		this.stepOrdinal = paramStepOrdinal;
	}

	/**
	 * Same null guard as setOnFail: null leaves the current mode, which starts as NO.
	 */
	public void setThreaded(Threaded paramThreaded) {
		if (paramThreaded != null) {
			this.threaded = paramThreaded;
		}
	}

	public void setTimeout(int paramTimeout) {
		this.timeout = paramTimeout;
	}

	public void setUid(String paramUid) {
		this.uid = paramUid;
	}

	/**
	 * Validates a step before use. The uid check runs first, so a step lacking both uid and
	 * project reports the step ID, and a projectId of 0 or below is rejected. It also mutates the
	 * step, replacing an empty directory with "/".
	 */
	public static void sanityCheck(StepDBO step) throws APIException {
		if (TextUtils.isEmpty(step.getUid())) {
			throw APIException.invalid("Step", "ID");
		}
		if (step.getProjectId() <= 0) {
			throw APIException.invalid("Project", "ID");
		}
		if (TextUtils.isEmpty(step.getDirectory())) {
			step.setDirectory("/");
		}
	}

	/**
	 * Compares by uid only, so two steps that differ in every other field but share a uid are
	 * equal, and two never-saved steps (both uid "") are equal too.
	 */
	public boolean equals(Object other) {
		if ((other instanceof StepDBO)) {
			return this.uid.equals(((StepDBO) other).getUid());
		}
		return false;
	}

	/**
	 * Derived from uid alone to stay consistent with equals.
	 */
	public int hashCode() {
		return this.uid.hashCode();
	}

	public String toString() {
		String className = getClass().getName();
		// Keeps the text after the last dot; with no dot lastIndexOf gives -1, so the start index
		// is 0 and the whole name is kept.
		className = className.substring(className.lastIndexOf('.') + 1);
		// Several labels differ from the field names: uid prints as uniqueId, stepOrdinal as
		// stepId, environmentId as envId, filterSetId as filterId, directory as dir and resource
		// as selectorId; commandKey is printed although no array slot carries it.
		return new StringBuilder(className).append('[').append("uniqueId=" + getUid() + ", ").append("projectId=" + getProjectId() + ", ").append(new StringBuilder().append("stepId=").append(getStepOrdinal()).append(", ").toString()).append(new StringBuilder().append("envId=").append(getEnvironmentId()).append(", ").toString()).append(new StringBuilder().append("filterId=").append(getFilterSetId()).append(", ").toString()).append(new StringBuilder().append("inlineChainId=").append(getInlineChainId()).append(", ").toString()).append(new StringBuilder().append("description=").append(getDescription()).append(", ").toString()).append(new StringBuilder().append("dir=").append(getDirectory()).append(", ").toString()).append(new StringBuilder().append("passNotify=").append(getPassNotify()).append(", ").toString()).append(new StringBuilder().append("failNotify=").append(getFailNotify()).append(", ").toString()).append(new StringBuilder().append("onFail=").append(getOnFail()).append(", ").toString()).append(new StringBuilder().append("selectorId=").append(getResource()).append(", ").toString()).append(new StringBuilder().append("threaded=").append(getThreaded()).append(", ").toString()).append(new StringBuilder().append("absolute=").append(getAbsolute()).append(", ").toString()).append(new StringBuilder().append("timeout=").append(getTimeout()).append(", ").toString()).append(new StringBuilder().append("level=").append(getLevel()).append(", ").toString()).append(new StringBuilder().append("broadcast=").append(getBroadcast()).append(", ").toString()).append(new StringBuilder().append("commandKey=").append(getCommandKey()).append(", ").toString()).append(new StringBuilder().append("commandText=").append(getCommandText()).append(", ").toString()).append(new StringBuilder().append("passChainId=").append(getPassChainId()).append(", ").toString()).append(new StringBuilder().append("failChainId=").append(getFailChainId()).append(", ").toString()).append(new StringBuilder().append("active=").append(getActive()).append(", ").toString()).append(new StringBuilder().append("passWait=").append(getPassWait()).append(", ").toString()).append(new StringBuilder().append("failWait=").append(getFailWait()).toString()).append(']').toString();
	}

	/**
	 * Reads the 23 slots in the order toArray writes them, passing each field's current value as
	 * the second argument to its TextUtils converter; commandKey has no slot and is left
	 * untouched. Returns this so the call can be chained after construction.
	 */
	public StepDBO fromArray(Object[] data) throws APIException {
		// The count here must equal the number of slots read below.
		checkArray(23, data);
		setUid(TextUtils.toString(data[0], getUid()));
		setProjectId(TextUtils.toInt(data[1], getProjectId()));
		setStepOrdinal(TextUtils.toInt(data[2], getStepOrdinal()));
		setEnvironmentId(TextUtils.toInt(data[3], getEnvironmentId()));
		setFilterSetId(TextUtils.toInt(data[4], getFilterSetId()));

		setInlineChainId(TextUtils.toInt(data[5], getInlineChainId()));
		setDescription(TextUtils.toString(data[6], getDescription()));
		setDirectory(TextUtils.toString(data[7], getDirectory()));
		setPassNotify(TextUtils.toString(data[8], getPassNotify()));
		setFailNotify(TextUtils.toString(data[9], getFailNotify()));

		// Enum slots go through fromObject with no current value; a null result leaves the field
		// as it was because of the setter's null guard.
		setOnFail(StepDBO.OnFail.fromObject(data[10]));
		setResource(TextUtils.toString(data[11], getResource()));
		setThreaded(StepDBO.Threaded.fromObject(data[12]));
		setAbsolute(TextUtils.toBoolean(data[13], getAbsolute()));
		setTimeout(TextUtils.toInt(data[14], getTimeout()));

		setLevel(TextUtils.toInt(data[15], getLevel()));
		setBroadcast(TextUtils.toBoolean(data[16], getBroadcast()));
		// Calling the setter here marks commandTextSet, so an object loaded this way writes its
		// command text back from toArray, null included.
		setCommandText(TextUtils.toString(data[17], getCommandText()));
		setPassChainId(TextUtils.toInt(data[18], getPassChainId()));
		setFailChainId(TextUtils.toInt(data[19], getFailChainId()));

		setActive(TextUtils.toBoolean(data[20], getActive()));
		setPassWait(TextUtils.toBoolean(data[21], getPassWait()));
		setFailWait(TextUtils.toBoolean(data[22], getFailWait()));
		return this;
	}

	/**
	 * Slot order mirrors fromArray; primitives are boxed and the two enums are placed as enum
	 * constants, not as their char codes. Slot 17 is null unless setCommandText has been called.
	 */
	public Object[] toArray() {
		return new Object[] { getUid(), getProjectId(), getStepOrdinal(), getEnvironmentId(), getFilterSetId(),

		getInlineChainId(), getDescription(), getDirectory(), getPassNotify(), getFailNotify(),

		getOnFail(), getResource(), getThreaded(), getAbsolute(), getTimeout(),

		getLevel(), getBroadcast(), this.commandTextSet ? getCommandText() : null, getPassChainId(), getFailChainId(),

		getActive(), getPassWait(), getFailWait() };
	}

	/**
	 * Builds a new step field by field rather than using Object.clone. uid and commandKey are not
	 * copied, so the copy keeps uid "", is not live and, unless the source also has an empty uid,
	 * is not equal to it.
	 */
	public StepDBO clone() {
		StepDBO clone = new StepDBO();

		clone.setProjectId(getProjectId());
		clone.setStepOrdinal(getStepOrdinal());
		clone.setEnvironmentId(getEnvironmentId());
		clone.setFilterSetId(getFilterSetId());

		clone.setInlineChainId(getInlineChainId());
		clone.setDescription(getDescription());
		clone.setDirectory(getDirectory());
		clone.setPassNotify(getPassNotify());
		clone.setFailNotify(getFailNotify());

		clone.setOnFail(getOnFail());
		clone.setResource(getResource());
		clone.setThreaded(getThreaded());
		clone.setAbsolute(getAbsolute());
		clone.setTimeout(getTimeout());

		clone.setLevel(getLevel());
		clone.setBroadcast(getBroadcast());
		// Goes through the setter, so the copy's commandTextSet becomes true even when the
		// source's was false.
		clone.setCommandText(getCommandText());
		clone.setPassChainId(getPassChainId());
		clone.setFailChainId(getFailChainId());

		clone.setActive(getActive());
		clone.setPassWait(getPassWait());
		clone.setFailWait(getFailWait());
		return clone;
	}

	/**
	 * Threading mode of a step, each constant paired with a single-character code.
	 */
	public static enum Threaded {
		NO('N'),
		YES('Y'),
		JOIN('J');

		public static final Class<Threaded> CLASS = Threaded.class;
		public final char code;

		private Threaded(char code)
		{
			this.code = code;
		}

		/**
		 * Maps a stored character back to a constant; any character other than N, Y or J gives NO.
		 */
		public static Threaded fromDB(char c) {
			switch (c)
			{
			case 'N':
				return NO;
			case 'Y':
				return YES;
			case 'J':
				return JOIN;
			}
			return NO;
		}

		/**
		 * Delegates to TextUtils.toEnum with this enum's class; fromArray passes its result
		 * straight to setThreaded.
		 */
		public static Threaded fromObject(Object value) throws APIException {
			return TextUtils.toEnum(CLASS, value);
		}
	}

	public static enum OnFail {
		HALT('H'),
		CONTINUE('C');

		public static final Class<OnFail> CLASS = OnFail.class;
		public final char code;

		private OnFail(char code)
		{
			this.code = code;
		}

		/**
		 * Any character other than H or C gives HALT; for example 'X' yields HALT.
		 */
		public static OnFail fromDB(char c) {
			switch (c)
			{
			case 'H':
				return HALT;
			case 'C':
				return CONTINUE;
			}
			return HALT;
		}

		/**
		 * Same delegation as Threaded.fromObject, feeding setOnFail in fromArray.
		 */
		public static OnFail fromObject(Object value) throws APIException {
			return TextUtils.toEnum(CLASS, value);
		}
	}

	public static final char FLAG_DEACTIVATE = 'D';
}
