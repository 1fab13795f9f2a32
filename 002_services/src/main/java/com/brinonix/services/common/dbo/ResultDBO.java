/*
 * Holds one result row as an in-memory record: each column is a private field with a getter and a
 * setter, and fromArray and toArray move the whole record to and from a fixed 36-slot Object array
 * whose index order the two methods must share. Three nested enums each pair a constant with a
 * one-character code, and each enum's fromDB turns a stored character back into a constant,
 * falling back to a default for characters it does not know. Enum-typed setters ignore null, so
 * those fields keep a defined constant. isLive overrides the DBObject check and ties liveness to
 * the log id.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class ResultDBO extends DBObject {

	public String getTypeKey() { return TYPE_KEY; }
	public static final String TYPE_KEY = "Result";
	
	/* a result counts as live only when it carries a logId */
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(this.logId); }
	
	public static final Class<ResultDBO> CLASS = ResultDBO.class;
	
	/* special step flags for certain special steps */
	public static final char FLAG_GET_ENV  = 'E'; // for GetEnvironment steps
	public static final char FLAG_GET_COMMAND = 'C'; // for GetCommand steps
	
	/**
	 * Status of a step; each constant carries the single character stored for it, and fromDB
	 * reverses that mapping, so fromDB(x.code) returns x for every constant.
	 */
	public static enum StepResult { 
		NONE('Q'),
		RUNNING('R'),
		PASSED('P'), 
		STOPPED('B'),
		SKIPPED('S'),
		FAILWARN('W'), FILTWARN('N'),
		FAILED('F'); 

		public final char code;
		private StepResult(char code) {
			this.code = code;
		}
		
		/**
		 * Unknown characters fall to NONE, so fromDB('F') gives FAILED but fromDB('x') gives NONE,
		 * the same as a stored 'Q'; the two cannot be told apart afterwards.
		 */
		public static StepResult fromDB(char code) {
			switch (code) {
				case 'Q': return NONE;	
				case 'R': return RUNNING;
				case 'P': return PASSED;	
				case 'B': return STOPPED;	
				case 'S': return SKIPPED;
				case 'W': return FAILWARN;	
				case 'N': return FILTWARN;
				case 'F': return FAILED;	
				default: return NONE;
			}
		}

		public static final Class<StepResult> CLASS = StepResult.class;
		/**
		 * Converts a loose value, such as an array slot, by delegating to TextUtils.toEnum with
		 * the enum class; it does not use the code field directly and may throw APIException.
		 */
		public static StepResult fromObject(Object o) throws APIException {
		    return TextUtils.toEnum(CLASS, o);
        }

	}

	/**
	 * Run control flag for a step; fromDB reads any character outside R, S, C and P back as RUN,
	 * which is also the field default.
	 */
	public static enum StepFlag {
		RUN('R'), SKIP('S'),
		CANCEL('C'),
		PAUSE('P');

		public final char code;
		private StepFlag(char code) {
			this.code = code;
		}

		public static StepFlag fromDB(char code) {
			switch (code) {
				case 'R': return RUN;
				case 'S': return SKIP;
				case 'C': return CANCEL;
				case 'P': return PAUSE;
				default: return RUN;
			}
		}
		public static final Class<StepFlag> CLASS = StepFlag.class;
		public static StepFlag fromObject(Object o) throws APIException {
		    return TextUtils.toEnum(CLASS, o);
}

	}

	/**
	 * The field default is YES, but fromDB falls back to NO for an unknown character, so a record
	 * built fresh and one read through fromDB from an unknown code differ.
	 */
	public static enum Floating {
		FIXED('N'), STUCK('S'), 
		NO('X'), YES('Y');

		public final char code;
		private Floating(char code) {
			this.code = code;
		}
		
		public static Floating fromDB(char code) {
			switch (code) {
				case 'N': return FIXED;
				case 'S': return STUCK;
				case 'X': return NO;
				case 'Y': return YES;
				default: return NO;
			}
		}
		public static final Class<Floating> CLASS = Floating.class;
		public static Floating fromObject(Object o) throws APIException {
		    return TextUtils.toEnum(CLASS, o);
		}
	}

	private int buildId = 0;
    public int getBuildId() { return this.buildId; }

	/**
	 * Starts null rather than empty, unlike the other string fields, so toString prints uid=null
	 * until it is set.
	 */
	private String uid = null;
	public String getUid() { return this.uid; }
	
	private int projectId = 0;
    public int getProjectId() { return this.projectId; }
    
    private int originalStepId = 0;
    public int getOriginalStepId() { return this.originalStepId; }
    
    private int resultStepId = 0;
	public int getResultStepId() { return this.resultStepId; }

	private int startTimestamp = 0;
    public int getStartTimestamp() { return this.startTimestamp; }
    
    private int duration = 0;
    public int getDuration() { return this.duration; }

	/**
	 * The enum fields start at a defined constant and their setters drop null, so getResult,
	 * getFlag, getOnFail, getThreaded and getFloating never return null.
	 */
	private StepResult result = StepResult.NONE;
	public StepResult getResult() { return this.result; }
	
	private String description = "";
    public String getDescription() { return this.description; }
    
    private String directory = "";
    public String getDirectory() { return this.directory; }

    private int caller = 0;
	public int getCaller() { return this.caller; }

	private StepFlag flag = StepFlag.RUN;
	public StepFlag getFlag() { return this.flag; }
	
	private int environmentGroupId = 0;
    public int getEnvironmentGroupId() { return this.environmentGroupId; }
	
	private int filterSetId = 0;
	public int getFilterSetId() { return this.filterSetId; }
	
	private int chainId = 0;
	public int getChainId() { return this.chainId; }

    /**
     * commandKey is not one of the 36 array slots; fromArray and toArray carry commandText
     * instead, so a key set here does not travel through the array form.
     */
    private String commandKey = "";
    public String getCommandKey() { return this.commandKey; }
    
    private String commandText = "";
    public String getCommandText() { return this.commandText; }
    
	private String passNotify = "0";
	public String getPassNotify() { return this.passNotify; }
	
	private String failNotify = "0";
	public String getFailNotify() { return this.failNotify; }
	
	private StepDBO.OnFail onFail = StepDBO.OnFail.HALT;
	public StepDBO.OnFail getOnFail() { return this.onFail; }
	
	private String resource = "";
	public String getResource() { return this.resource; }
	
    private String server = "";
    public String getServer() { return this.server; }
	
	private StepDBO.Threaded threaded = StepDBO.Threaded.NO;
	public StepDBO.Threaded getThreaded() { return this.threaded; }
	
	private boolean absolute = false;
	public boolean getAbsolute() { return this.absolute; }
	
	/**
	 * Defaults to 300 when nothing sets it; fromArray passes the current value as the default for
	 * slot 24.
	 */
	private int timeout = 300;
	public int getTimeout() { return this.timeout; }
	
    private int level = 0;
    public int getLevel() { return this.level; }

    private boolean broadcast = false;
    public boolean getBroadcast() { return this.broadcast; }

    /**
     * Like commandKey, not part of the array layout; slot 27 carries environmentText instead.
     */
    private String environmentKey = "";
    public String getEnvironmentKey() { return this.environmentKey; }

    private String environmentText = "";
    public String getEnvironmentText() { return this.environmentText; }

    private int owner = 0;
    public int getOwner() { return this.owner; }

    private int passChainId = 0;
    public int getPassChainId() { return this.passChainId; }

    private int failChainId = 0;
    public int getFailChainId() { return this.failChainId; }

    private Floating floating = Floating.YES;
    public Floating getFloating() { return this.floating; }
    
    /**
     * Starts empty, so a new record is not live until setLogId gives it a non-empty id; fromArray
     * reads it from slot 0.
     */
    private String logId = "";
    public String getLogId() { return this.logId; }

    private int finish = 0;
    public int getFinish() { return this.finish; }

    private boolean passWait = false;
    public boolean getPassWait() { return this.passWait; }

    private boolean failWait = false;
    public boolean getFailWait() { return this.failWait; }
    
    private int chainedBuildId = 0;
    public int getChainedBuildId() { return this.chainedBuildId; }

	public ResultDBO() { }
	
	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

    /**
     * Accepts null; none of the string setters here checks for null or empty.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setOriginalStepId(int originalStepId) {
		this.originalStepId = originalStepId;
	}

	public void setResultStepId(int resultStepId) {
		this.resultStepId = resultStepId;
	}

	public void setStartTimestamp(int startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Null is ignored and the old value kept, so a null from StepResult.fromObject in fromArray
	 * leaves the current result in place.
	 */
	public void setResult(StepResult result) {
		if (result != null) this.result = result;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setCaller(int newCaller) {
		caller = newCaller;
	}

	public void setFlag(StepFlag flag) {
	    if (flag!=null) this.flag = flag;
	}
	
	public void setEnvironmentGroupId(int environmentGroupId) {
		this.environmentGroupId = environmentGroupId;
	}
	
	public void setFilterSetId(int filterSetId) {
		this.filterSetId = filterSetId;
	}
	
	public void setChainId(int chainId) {
		this.chainId = chainId;
	}
	
	public void setCommandKey(String commandKey) {
	    this.commandKey = commandKey;
	}
	
	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}

	public void setPassNotify(String passNotify) { 
		this.passNotify = passNotify; 
	}
	
	public void setFailNotify(String failNotify) { 
		this.failNotify = failNotify; 
	}
	
	public void setOnFail(StepDBO.OnFail onFail) { 
		if (onFail != null) this.onFail = onFail; 
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	public void setServer(String server) {
	    this.server = server;
	}

	public void setThreaded(StepDBO.Threaded threaded) {
		if (threaded != null) this.threaded = threaded;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

    public void setLevel(int newLevel) {
        this.level = newLevel;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setEnvironmentKey(String newEnvironmentKey) {
        this.environmentKey = newEnvironmentKey;
    }

    public void setEnvironmentText(String newEnvironmentText) {
        this.environmentText = newEnvironmentText;
    }
    
    public void setOwner(int owner) { this.owner = owner; }

    public void setPassChainId(int passChainId) { this.passChainId = passChainId; }

    public void setFailChainId(int failChainId) { this.failChainId = failChainId; }

    public void setFloating(Floating floating) { if (floating!=null) this.floating = floating; }

    public void setLogId(String logId) { this.logId = logId; }

    public void setFinish(int finish) { this.finish = finish; }

    public void setPassWait(boolean passWait) { this.passWait = passWait; }

    public void setFailWait(boolean failWait) { this.failWait = failWait; }
    
    public void setChainedBuildId(int chainedBuildId) { this.chainedBuildId = chainedBuildId;}
	
	@Override
	public ResultDBO fromArray(Object[] args) throws APIException {
		// Called before any slot is read; the count 36 must equal the highest index read below
		// plus one and the length of toArray.
		this.checkArray(36,args);
		// Each text, number and boolean slot is converted with the field's current value passed as
		// the default, so on a fresh object the declared initialisers, such as timeout 300 or
		// passNotify "0", are what it falls back to.
		setLogId(TextUtils.toString(args[0], getLogId()));
        setBuildId(TextUtils.toInt(args[1], getBuildId()));
        setUid(TextUtils.toString(args[2], getUid()));
	    setProjectId(TextUtils.toInt(args[3], getProjectId()));
		setOriginalStepId(TextUtils.toInt(args[4], getOriginalStepId()));
    	setResultStepId(TextUtils.toInt(args[5], getResultStepId()));
		setStartTimestamp(TextUtils.toInt(args[6], getStartTimestamp()));
    	setDuration(TextUtils.toInt(args[7], getDuration()));
    	// Enum slots go through fromObject with no default; if that yields null, the null-checking
    	// setter keeps the prior constant.
    	setResult(StepResult.fromObject(args[8]));
    	setDescription(TextUtils.toString(args[9], getDescription()));
    	setDirectory(TextUtils.toString(args[10], getDirectory()));
    	setCaller(TextUtils.toInt(args[11], getCaller()));
    	setFlag(StepFlag.fromObject(args[12]));
    	setEnvironmentGroupId(TextUtils.toInt(args[13], getEnvironmentGroupId()));
    	setFilterSetId(TextUtils.toInt(args[14], getFilterSetId()));
    	setChainId(TextUtils.toInt(args[15], getChainId()));
    	// Slot 16 is commandText; commandKey has no slot and is left unchanged by this method.
    	setCommandText(TextUtils.toString(args[16], getCommandText()));
    	setPassNotify(TextUtils.toString(args[17], getPassNotify()));
    	setFailNotify(TextUtils.toString(args[18], getFailNotify()));
    	setOnFail(StepDBO.OnFail.fromObject(args[19]));
    	setResource(TextUtils.toString(args[20], getResource()));
    	setServer(TextUtils.toString(args[21], getServer()));
    	setThreaded(StepDBO.Threaded.fromObject(args[22]));
    	setAbsolute(TextUtils.toBoolean(args[23], getAbsolute()));
    	setTimeout(TextUtils.toInt(args[24], getTimeout()));
	    setLevel(TextUtils.toInt(args[25], getLevel()));
	    setBroadcast(TextUtils.toBoolean(args[26], getBroadcast()));
	    // Slot 27 is environmentText; environmentKey is not read.
	    setEnvironmentText(TextUtils.toString(args[27], getEnvironmentText()));
	    setOwner(TextUtils.toInt(args[28], getOwner()));
	    setPassChainId(TextUtils.toInt(args[29], getPassChainId()));
	    setFailChainId(TextUtils.toInt(args[30], getFailChainId()));
	    setFloating(Floating.fromObject(args[31]));
	    setFinish(TextUtils.toInt(args[32], getFinish()));
	    setPassWait(TextUtils.toBoolean(args[33], getPassWait()));
	    setFailWait(TextUtils.toBoolean(args[34], getFailWait()));
	    setChainedBuildId(TextUtils.toInt(args[35], getChainedBuildId()));
		// Returns the same instance, so a call can be chained, as in new
		// ResultDBO().fromArray(row).
		return this;
	}

	@Override
	public Object[] toArray() {
		// Index order must stay identical to fromArray: logId at 0, result at 8, flag at 12,
		// chainedBuildId at 35; adding a field to one method only would shift every later slot.
		// Enum fields are placed as constants, not as their code characters.
		return new Object[] { getLogId(), getBuildId(), getUid(), getProjectId(), getOriginalStepId(), getResultStepId(), getStartTimestamp(), getDuration(), getResult(), getDescription(), getDirectory(), getCaller(), getFlag(), getEnvironmentGroupId(), getFilterSetId(), getChainId(), getCommandText(), getPassNotify(), getFailNotify(), getOnFail(), getResource(), getServer(), getThreaded(), getAbsolute(), getTimeout(), getLevel(), getBroadcast(), getEnvironmentText(), getOwner(), getPassChainId(), getFailChainId(), getFloating(), getFinish(), getPassWait(), getFailWait(), getChainedBuildId() };
	}
	
	@Override
	public String toString() {
		// Lists the fields as name=value pairs; it shows commandKey and environmentKey, which the
		// array form leaves out, and omits commandText and environmentText.
		final StringBuilder buf = new StringBuilder("Result[");
		
	    buf.append("buildId=" + getBuildId() + ", ");
        buf.append("uid=" + getUid() + ", ");
	    buf.append("projectId=" + getProjectId() + ", ");
	    buf.append("originalStepId=" + getOriginalStepId() + ", ");
	    buf.append("resultStepId=" + getResultStepId() + ", ");
	    buf.append("startTimestamp=" + getStartTimestamp() + ", ");
	    buf.append("duration=" + getDuration() + ", ");
	    buf.append("result=" + getResult() + ", ");
	    buf.append("description=" + getDescription() + ", ");
	    buf.append("directory=" + getDirectory() + ", ");
	    buf.append("caller=" + getCaller() + ", ");
	    buf.append("flag=" + getFlag() + ", ");
	    buf.append("envGroupId=" + getEnvironmentGroupId() + ", ");
	    buf.append("filterSetId=" + getFilterSetId() + ", ");
	    buf.append("chainId=" + getChainId() + ", ");
	    buf.append("commandKey=" + getCommandKey() + ", ");
	    buf.append("passNotify=" + getPassNotify() + ", ");
	    buf.append("failNotify=" + getFailNotify() + ", ");
	    buf.append("onFail=" + getOnFail() + ", ");
	    buf.append("resource=" + getResource() + ", ");
	    buf.append("server=" + getServer() + ", ");
	    buf.append("threaded=" + getThreaded() + ", ");
	    buf.append("absolute=" + getAbsolute() + ", ");
	    buf.append("timeout=" + getTimeout() + ", ");
	    buf.append("level=" + getLevel() + ", ");
	    buf.append("braodcast=" + getBroadcast() + ", ");
	    buf.append("environmentKey=" + getEnvironmentKey() + ", ");
	    buf.append("owner=" + getOwner() + ", ");
	    buf.append("passChainId=" + getPassChainId() + ", ");
	    buf.append("failChainId=" +getFailChainId() + ", ");
	    buf.append("floating=" + getFloating() + ", ");
	    buf.append("logId=" + getLogId() + ", ");
	    buf.append("finish=" + getFinish() + ", ");
	    buf.append("passWait=" + getPassWait() + ", ");
	    buf.append("failWait=" + getFailWait() + ", ");
	    buf.append("chainedBuildId=" + getChainedBuildId() + "]");
	    	
		return buf.toString();
	}


}
