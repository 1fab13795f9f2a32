/*
 * Holds one build record and converts it to and from positional Object arrays whose slots line up
 * with the columns from getColumnRefList. It also reports field-by-field differences between two
 * instances through a DiffContext. The array layout depends on an API Version: the V1 layout has
 * 24 slots, while V3 and V2011A have 25, with isMJC last. Slot 18 is written as null in every
 * layout and is never read back. The setters for state, process and result ignore null, so when an
 * enum slot is not a String, fromArray keeps the current value. Three nested enums map
 * single-character codes to values.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Mutable record whose fields start at INCOMPLETE, BUILD, NONE, an empty tag and an empty stage.
 * Those defaults matter because the enum setters keep them when they are given null.
 */
public final class BuildDBO extends UUIDKeyedDBObject<BuildDBO> implements Diffable<BuildDBO> {
	public static final String TYPE_KEY = "Build";

	public static final String AUDIT_TYPE_JOB_CANCEL = "JobCancel";
	public static final String AUDIT_TYPE_JOB_LOCK = "JobLock";
	public static final String AUDIT_TYPE_JOB_START = "JobStart";
	public static final String AUDIT_TYPE_JOB_UNLOCK = "JobUnlock";

	public static final String AUDIT_KEY_JOB_UUID = "sxJobUuid";
	public static final String AUDIT_KEY_JOB_TAG = "sxJobTag";

	public static final String AUDIT_TYPE_PURGE_CANCEL = "PurgeCancel";
	public static final String AUDIT_TYPE_PURGE_DONE = "PurgeDone";
	public static final String AUDIT_TYPE_PURGE_FAIL = "PurgeFail";
	public static final String AUDIT_TYPE_PURGE_START = "PurgeStart";

	public static final String AUDIT_KEY_JOB_PURGE_UUID = "sxJobPurgeUuid";

	public static final char FLAG_UNLOCK = 'U';

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	/**
	 * Exposed as getTargetUuid/setTargetUuid and carried in slot 1, which lines up with the
	 * build.project.uuid column.
	 */
	private String targetId = null;
	private int startTime = 0;
	/**
	 * Never null: setState ignores null, so this field only ever moves from one real State to
	 * another.
	 */
	private State state = State.INCOMPLETE;
	private Process process = Process.BUILD;
	private boolean cancellation = false;
	private String selectorUuid = null;
	private String tag = "";
	private String userUuid = null;
	private int level = 0;
	private Result result = Result.NONE;
	private int duration = 0;
	private String stage = "";
	private int fired = 0;
	/**
	 * Still written to slot 14, read back from it and compared in diff, even though the field is
	 * deprecated.
	 */
	@Deprecated
	private int jobId = 0;

	private String buildEnvironmentUuid = null;
	private String buildClassUuid = null;
	private String engineId = null;
	private boolean isMJC = false;
	private String passChainUuid = null;
	private String failChainUuid = null;
	private String chainedBuildUuid = null;
	private boolean isChained = false;

	/**
	 * Carried in slot 23, after IsChained and before isMJC.
	 */
	private boolean resyncronizeSteps = false;

	// Represents build.startTime in the BrinoNix DB
	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	// Represents build.project.uuid in the BrinoNix DB
	public String getTargetUuid() {
		return targetId;
	}

	public void setTargetUuid(String newTargetUuid) {
		targetId = newTargetUuid;
	}

	// Represents build.state in the BrinoNix DB
	public State getState() {
		return state;
	}

	/**
	 * The null check is what lets fromArray keep the current state when State.fromObject returns
	 * null for a non-String slot.
	 */
	public void setState(State state) {
		if (state != null) {
			this.state = state;
		}
	}

	// Represents build.process in the BrinoNix DB
	public Process getProcess() {
		return process;
	}

	/**
	 * Same null-ignoring rule as setState, so Process.fromObject returning null leaves the process
	 * unchanged.
	 */
	public void setProcess(Process process) {
		if (process != null) {
			this.process = process;
		}
	}

	// Represents build.cancelled in the BrinoNix DB
	public boolean getCancellation() {
		return cancellation;
	}

	public void setCancellation(boolean cancellation) {
		this.cancellation = cancellation;
	}

	// Represents build.selector.uuid in the BrinoNix DB
	public String getSelectorId() {
		return selectorUuid;
	}

	public void setSelectorId(String selectorUuid) {
		this.selectorUuid = selectorUuid;
	}

	// Represents build.tag in the BrinoNix DB
	public String getTag() {
		return tag;
	}

	/**
	 * Unlike the enum setters, this accepts null, and toString would then print "null" for the
	 * tag.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	// Represents build.level in the BrinoNix DB
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// Represents build.result in the BrinoNix DB
	public Result getResult() {
		return result;
	}

	/**
	 * Same null-ignoring rule as setState, so Result.fromObject returning null leaves the result
	 * unchanged.
	 */
	public void setResult(Result result) {
		if (result != null) {
			this.result = result;
		}
	}

	// Represents build.step.resync in the BrinoNix DB
	public boolean getResynchronizeSteps() {
		return resyncronizeSteps;
	}

	public void setResynchronizeSteps(boolean resyncronizeSteps) {
		this.resyncronizeSteps = resyncronizeSteps;
	}

	// Represents build.duration in the BrinoNix DB
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	// Represents build.stage in the BrinoNix DB
	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	// Represents build.fired in the BrinoNix DB
	public int getFired() {
		return fired;
	}

	public void setFired(int fired) {
		this.fired = fired;
	}

	// Represents build.processid in the BrinoNix DB
	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	/**
	 * @deprecated Currently not used; always returns null
	 */
	@Deprecated
	public String getGeoUuid() {
		return null;
	}

	/**
	 * @deprecated Currently not used; the value is ignored
	 */
	@Deprecated
	public void setGeoUuid(String newGeoId) {
	}

	// Represents build.build.env.uuid in the BrinoNix DB
	public String getBuildEnvironmentUuid() {
		return buildEnvironmentUuid;
	}

	public void setBuildEnvironmentUuid(String newBuildEnvUuid) {
		buildEnvironmentUuid = newBuildEnvUuid;
	}

	// Represents build.class.uuid in the BrinoNix DB
	public String getBuildClassUuid() {
		return buildClassUuid;
	}

	public void setBuildClassUuid(String buildClass) {
		buildClassUuid = buildClass;
	}

	// Represents build.engine.uuid in the BrinoNix DB
	public String getEngineId() {
		return engineId;
	}

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	// Represents build.isMJC in the BrinoNix DB
	public boolean isMJC() {
		return isMJC;
	}

	public void setMJC(boolean newMJC) {
		isMJC = newMJC;
	}

	// Represents build.fail.chain.uuid in the BrinoNix DB
	public String getFailChainUuid() {
		return failChainUuid;
	}

	public void setFailChainUuid(String newFailChainUuid) {
		failChainUuid = newFailChainUuid;
	}

	// Represents build.pass.chain.uuid in the BrinoNix DB
	public String getPassChainUuid() {
		return passChainUuid;
	}

	public void setPassChainUuid(String newPassChainUuid) {
		passChainUuid = newPassChainUuid;
	}

	// Represents build.chain.uuid in the BrinoNix DB
	public String getChainedBuildUuid() {
		return chainedBuildUuid;
	}

	public void setChainedBuildUuid(String newChainedBuildUuid) {
		chainedBuildUuid = newChainedBuildUuid;
	}

	// Represents build.is.chained in the BrinoNix DB
	public boolean getIsChained() {
		return isChained;
	}

	public void setIsChained(boolean isChained) {
		this.isChained = isChained;
	}

	/**
	 * Verify that the build UUID is not null or empty, and throw an
	 * APIException if it is.
	 */
	public static void sanityCheckUuid(String buildUuid) throws APIException {
		// Static, so callers can validate a UUID string before any object exists; the exception is
		// built from the "Build" type key and the field name "UUID".
		if (TextUtils.isEmpty(buildUuid)) {
			throw APIException.invalid(BuildDBO.TYPE_KEY, "UUID");
		}
	}

	@Override
	public void diff(BuildDBO after, DiffCallback cb) {
		DiffContext diff = new DiffContext(cb);
		diff.diff("Target", getTargetUuid(), after.getTargetUuid());
		diff.diff("StartTime", getStartTime(), after.getStartTime());
		diff.diff("State", getState(), after.getState());
		diff.diff("Process", getProcess(), after.getProcess());
		diff.diff("Cancel", getCancellation(), after.getCancellation());
		diff.diff("Selector", getSelectorId(), after.getSelectorId());
		diff.diff("Tag", getTag(), after.getTag());
		diff.diff("User", getUserUuid(), after.getUserUuid());
		diff.diff("Level", getLevel(), after.getLevel());
		diff.diff("Result", getResult(), after.getResult());
		diff.diff("Duration", getDuration(), after.getDuration());
		diff.diff("Stage", getStage(), after.getStage());
		diff.diff("Fired", getFired(), after.getFired());
		diff.diff("JobId", getJobId(), after.getJobId());
		diff.diff("BuildEnv", getBuildEnvironmentUuid(),
				after.getBuildEnvironmentUuid());
		diff.diff("BuildClass", getBuildClassUuid(), after.getBuildClassUuid());

		diff.diff("FailChain", getFailChainUuid(), after.getFailChainUuid());
		diff.diff("PassChain", getPassChainUuid(), after.getPassChainUuid());
		diff.diff("ChaindBuild", getChainedBuildUuid(),
				after.getChainedBuildUuid());
		diff.diff("IsChained", getIsChained(), after.getIsChained());

		diff.diff("ResyncSteps", getResynchronizeSteps(),
				after.getResynchronizeSteps());
		diff.diff("IsMJC", isMJC(), after.isMJC());
	}

	@Override
	public String toString() {
		// The capacity of 256 is only a starting size; the builder grows if the appended fields
		// are longer.
		return new StringBuilder(256)
				.append(getClass().getSimpleName())
				.append("[uuid=").append(getUuid())
				.append(",targetUuid=").append(getTargetUuid())
				.append(",startTime=").append(getStartTime())
				.append(",state=").append(getState())
				.append(",process=").append(getProcess())
				.append(",cancel=").append(getCancellation())
				.append(",selectorId=").append(getSelectorId())
				.append(",tag=").append(getTag())
				.append(",userUuid=").append(getUserUuid())
				.append(",level=").append(getLevel())
				.append(",result=").append(getResult())
				.append(",duration=").append(getDuration())
				.append(",stage=").append(getStage())
				.append(",fired=").append(getFired())
				.append(",jobId=").append(getJobId())
				.append(",buildEnvUuid=").append(getBuildEnvironmentUuid())
				.append(",class=").append(getBuildClassUuid())
				.append(",engineId=").append(getEngineId())
				.append(",failChainUuid=").append(getFailChainUuid())
				.append(",passChainUuid=").append(getPassChainUuid())
				.append(",chainedBuildId=").append(getChainedBuildUuid())
				.append(",isChained=").append(getIsChained())
				.append(",resynchronizeSteps=").append(getResynchronizeSteps())
				.append(",isMJC=").append(isMJC())
				.append(']').toString();
	}

	/*****************************************************************
	 * DB object to array methods
	 *****************************************************************/

	private Object[] toArrayV1() {
		// The V1 layout cannot carry DESTROY: a build in state DESTROY is written with COMPLETED
		// in slot 3, while the object itself keeps DESTROY.
		State s = this.getState();
		if (s == State.DESTROY) {
			s = State.COMPLETED;
		}
		// Puts 24 slots in column order and stores the enum objects themselves, not their char
		// codes; slot 18 is null to fill the build.geo.uuid position.
		return new Object[] { getUuid(), getTargetUuid(), getStartTime(), s,
				getProcess(), getCancellation(), getSelectorId(), getTag(),
				getUserUuid(), getLevel(), getResult(), getDuration(),
				getStage(), getFired(), getJobId(), getBuildEnvironmentUuid(),
				getBuildClassUuid(), getEngineId(), null, getFailChainUuid(),
				getPassChainUuid(), getChainedBuildUuid(), getIsChained(),
				getResynchronizeSteps() };
	}

	private BuildDBO fromArrayV1(Object[] data) throws APIException {
		// Checks the array against the 24-slot V1 layout before any index is read.
		checkArray(24, data);
		// Each conversion gets the field's current value as its second argument, so any field
		// missing from the array starts from whatever this object already holds.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setTargetUuid(TextUtils.toString(data[1], getTargetUuid()));
		setStartTime(TextUtils.toInt(data[2], getStartTime()));
		// State.fromObject returns null for anything that is not a String, including null, and
		// setState then leaves the state untouched.
		setState(State.fromObject(data[3]));
		setProcess(Process.fromObject(data[4]));
		setCancellation(TextUtils.toBoolean(data[5], getCancellation()));
		setSelectorId(TextUtils.toString(data[6], getSelectorId()));
		setTag(TextUtils.toString(data[7], getTag()));
		setUserUuid(TextUtils.toString(data[8], getUserUuid()));
		setLevel(TextUtils.toInt(data[9], getLevel()));
		setResult(Result.fromObject(data[10]));
		setDuration(TextUtils.toInt(data[11], getDuration()));
		setStage(TextUtils.toString(data[12], getStage()));
		setFired(TextUtils.toInt(data[13], getFired()));
		setJobId(TextUtils.toInt(data[14], getJobId()));
		// Unlike its neighbours, this conversion gets null rather than the current build
		// environment as its second argument.
		setBuildEnvironmentUuid(TextUtils.toString(data[15], null));
		setBuildClassUuid(TextUtils.toString(data[16], getBuildClassUuid()));
		setEngineId(TextUtils.toString(data[17], getEngineId()));
		// The indices jump from 17 to 19: slot 18, the build.geo.uuid position, is skipped.
		setFailChainUuid(TextUtils.toString(data[19], getFailChainUuid()));
		setPassChainUuid(TextUtils.toString(data[20], getPassChainUuid()));
		setChainedBuildUuid(TextUtils.toString(data[21], getChainedBuildUuid()));
		setIsChained(TextUtils.toBoolean(data[22], getIsChained()));
		setResynchronizeSteps(TextUtils
				.toBoolean(data[23], getResynchronizeSteps()));
		return this;
	}

	/**
	 * Same as the V1 layout, including the DESTROY-to-COMPLETED rewrite, plus isMJC in slot 24,
	 * giving 25 slots.
	 */
	private Object[] toArrayV3() {
		State s = this.getState();
		if (s == State.DESTROY) {
			s = State.COMPLETED;
		}
		return new Object[] { getUuid(), getTargetUuid(), getStartTime(), s,
				getProcess(), getCancellation(), getSelectorId(), getTag(),
				getUserUuid(), getLevel(), getResult(), getDuration(),
				getStage(), getFired(), getJobId(), getBuildEnvironmentUuid(),
				getBuildClassUuid(), getEngineId(), null, getFailChainUuid(),
				getPassChainUuid(), getChainedBuildUuid(), getIsChained(),
				getResynchronizeSteps(), isMJC() };

	}

	private Object[] toArrayV2011A() {
		// Identical to the V3 layout except that the state is written as is, so DESTROY reaches
		// slot 3 unchanged.
		return new Object[] { getUuid(), getTargetUuid(), getStartTime(),
				getState(), getProcess(), getCancellation(), getSelectorId(),
				getTag(), getUserUuid(), getLevel(), getResult(),
				getDuration(), getStage(), getFired(), getJobId(),
				getBuildEnvironmentUuid(), getBuildClassUuid(), getEngineId(),
				null, getFailChainUuid(), getPassChainUuid(),
				getChainedBuildUuid(), getIsChained(),
				getResynchronizeSteps(), isMJC() };
	}

	private BuildDBO fromArrayV3(Object[] data) throws APIException {
		// Requires the 25-slot layout, so a 24-slot V1 array must go through the Version overload
		// with a pre-V3 version.
		checkArray(25, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setTargetUuid(TextUtils.toString(data[1], getTargetUuid()));
		setStartTime(TextUtils.toInt(data[2], getStartTime()));
		setState(State.fromObject(data[3]));
		setProcess(Process.fromObject(data[4]));
		setCancellation(TextUtils.toBoolean(data[5], getCancellation()));
		setSelectorId(TextUtils.toString(data[6], getSelectorId()));
		setTag(TextUtils.toString(data[7], getTag()));
		setUserUuid(TextUtils.toString(data[8], getUserUuid()));
		setLevel(TextUtils.toInt(data[9], getLevel()));
		setResult(Result.fromObject(data[10]));
		setDuration(TextUtils.toInt(data[11], getDuration()));
		setStage(TextUtils.toString(data[12], getStage()));
		setFired(TextUtils.toInt(data[13], getFired()));
		setJobId(TextUtils.toInt(data[14], getJobId()));
		setBuildEnvironmentUuid(TextUtils.toString(data[15], null));
		setBuildClassUuid(TextUtils.toString(data[16], getBuildClassUuid()));
		setEngineId(TextUtils.toString(data[17], getEngineId()));
		setFailChainUuid(TextUtils.toString(data[19], getFailChainUuid()));
		setPassChainUuid(TextUtils.toString(data[20], getPassChainUuid()));
		setChainedBuildUuid(TextUtils.toString(data[21], getChainedBuildUuid()));
		setIsChained(TextUtils.toBoolean(data[22], getIsChained()));
		setResynchronizeSteps(TextUtils
				.toBoolean(data[23], getResynchronizeSteps()));
		// Slot 24 exists only in 25-slot layouts; this is the one field fromArrayV1 does not set.
		setMJC(TextUtils.toBoolean(data[24], isMJC()));
		return this;
	}

	public Object[] toArray() {
		// With no version given, this uses the V3 layout, which rewrites DESTROY as COMPLETED, not
		// the V2011A layout.
		return toArrayV3();
	}

	public Object[] toArray(Version version) {
		// Versions are compared by enum ordinal, so the declaration order of Version decides the
		// layout. The first branch that matches wins: V2011A or later gives V2011A, then V3 or
		// later gives V3, and anything else gives V1.
		if (version.ordinal() >= Version.V2011A.ordinal()) {
			return toArrayV2011A();
		} else if (version.ordinal() >= Version.V3.ordinal()) {
			return toArrayV3();
		} else {
			return toArrayV1();
		}
	}

	public BuildDBO fromArray(Object[] data) throws APIException {
		// With no version given, this always expects the 25-slot layout.
		return fromArrayV3(data);
	}

	public BuildDBO fromArray(Object[] data, Version version)
			throws APIException {
		// There is no separate V2011A reader because toArrayV2011A writes the same 25 slots in the
		// same order as V3. Any version from V3 onward therefore reads with fromArrayV3.
		if (version.ordinal() >= Version.V3.ordinal()) {
			return fromArrayV3(data);
		} else {
			return fromArrayV1(data);
		}
	}

	public static List<ColumnRef> getColumnRefList() {
		// Position i names the column for slot i of the array methods: all 25 entries match V3 and
		// V2011A, and V1 covers the first 24, without build.isMJC. Arrays.asList returns a
		// fixed-size list backed by the array.
		return Arrays.asList(new ColumnRef[] {
				new ColumnRef("build.uuid"),
				new ColumnRef("build.project.uuid"),
				new ColumnRef("build.startTime"),
				new ColumnRef("build.state"),
				new ColumnRef("build.process"),
				new ColumnRef("build.cancelled"),
				new ColumnRef("build.selector.uuid"),
				new ColumnRef("build.tag"),
				new ColumnRef("build.user.uuid"),
				new ColumnRef("build.level"),
				new ColumnRef("build.result"),
				new ColumnRef("build.duration"),
				new ColumnRef("build.stage"),
				new ColumnRef("build.fired"),
				new ColumnRef("build.processid"),
				new ColumnRef("build.build.env.uuid"),
				new ColumnRef("build.class.uuid"),
				new ColumnRef("build.engine.uuid"),
				new ColumnRef("build.geo.uuid"),
				new ColumnRef("build.fail.chain.uuid"),
				new ColumnRef("build.pass.chain.uuid"),
				new ColumnRef("build.chain.uuid"),
				new ColumnRef("build.is.chained"),
				new ColumnRef("build.step.resync"), new ColumnRef("build.isMJC") });

	}

	/**
	 * Each constant carries a one-char code, and fromDB maps a code back to its constant. Codes
	 * are only meaningful within one enum: 'P' is INCOMPLETE here, PURGE in Process and PASSED in
	 * Result.
	 */
	public static enum State {
		INCOMPLETE('P'), WAITING('W'), PENDING('F'), RUNNING('R'), COMPLETED(
				'C'), LOCKED('L'), ARCHIVED('A'), DESTROY('D');
		public final char code;

		private State(char code) {
			this.code = code;
		}

		static public State fromDB(char code) {
			// Any code not listed falls back to COMPLETED; for example, fromDB('X') returns
			// COMPLETED rather than failing.
			State result = COMPLETED;
			switch (code) {
			case 'P':
				result = INCOMPLETE;
				break;
			case 'W':
				result = WAITING;
				break;
			case 'F':
				result = PENDING;
				break;
			case 'R':
				result = RUNNING;
				break;
			case 'C':
				result = COMPLETED;
				break;
			case 'L':
				result = LOCKED;
				break;
			case 'A':
				result = ARCHIVED;
				break;
			case 'D':
				result = DESTROY;
				break;
			}
			return result;
		}

		public static final Class<State> CLASS = State.class;

		/**
		 * Only a String is converted, through TextUtils.toEnum; null and every other type return
		 * null, which the setters treat as "keep the current value".
		 */
		static public State fromObject(Object o) throws APIException {
			if (o instanceof String) {
				return TextUtils.toEnum(CLASS, (String) o);
			}
			return null;
		}
	}

	public static enum Process {
		BUILD('B'), CLOBBER('N'), PURGE('P');
		public final char code;

		private Process(char code) {
			this.code = code;
		}

		static public Process fromDB(char code) {
			// Any code not listed falls back to BUILD, the same value as the field default.
			Process result = BUILD;
			switch (code) {
			case 'B':
				result = BUILD;
				break;
			case 'N':
				result = CLOBBER;
				break;
			case 'P':
				result = PURGE;
				break;
			}
			return result;
		}

		public static final Class<Process> CLASS = Process.class;

		/**
		 * Same rule as State.fromObject: any input that is not a String yields null.
		 */
		static public Process fromObject(Object o) throws APIException {
			if (o instanceof String) {
				return TextUtils.toEnum(CLASS, (String) o);
			}
			return null;
		}
	}

	public static enum Result {
		/**
		 * NONE uses a space as its code, matching the ' ' case in fromDB.
		 */
		NONE(' '), RUNNING('R'), PASSED('P'), WARNING_FILTER('N'), WARNING_FAILED_STEP(
				'W'), FAILED('F');
		public final char code;

		private Result(char code) {
			this.code = code;
		}

		static public Result fromDB(char code) {
			// Any code not listed falls back to NONE, which is also the default of the result
			// field.
			Result result = NONE;
			switch (code) {
			case ' ':
				result = NONE;
				break;
			case 'R':
				result = RUNNING;
				break;
			case 'P':
				result = PASSED;
				break;
			case 'N':
				result = WARNING_FILTER;
				break;
			case 'W':
				result = WARNING_FAILED_STEP;
				break;
			case 'F':
				result = FAILED;
				break;
			}
			return result;
		}

		public static final Class<Result> CLASS = Result.class;

		/**
		 * Same rule as State.fromObject: any input that is not a String yields null, so fromArray
		 * keeps the current result.
		 */
		static public Result fromObject(Object o) throws APIException {
			if (o instanceof String) {
				return TextUtils.toEnum(CLASS, (String) o);
			}
			return null;
		}
	}

	@Override
	public boolean isLive() {
		// A new object reports not live until a non-empty UUID has been set, whether by setUuid or
		// through slot 0 of fromArray.
		return !TextUtils.isEmpty(getUuid());
	}
}
