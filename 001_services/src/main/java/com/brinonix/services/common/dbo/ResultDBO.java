/*
 * Holds one stored step result keyed by a UUID, plus three nested enums that map one-char storage
 * codes to values and back. Callers fill an instance through the setters or through fromArray,
 * which reads a fixed 45-slot Object array in the same order that toArray writes it, so the two
 * methods together define the exchange layout. Enum-typed fields start at declared defaults and
 * their setters drop null, so they always hold a constant. Both array methods take a Version but
 * use the V1 layout whatever is passed, and that layout carries no key fields for command,
 * condition, else command or environment.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Mutable record of one result. getUuid, setUuid and checkArray are inherited from
 * UUIDKeyedDBObject and are not defined here. Identity and liveness rest only on that UUID.
 */
public final class ResultDBO extends UUIDKeyedDBObject<ResultDBO> {

	/**
	 * Floating state stored as a single char. The code field and fromDB are the two directions of
	 * that mapping.
	 */
	public static enum Floating {
		
		FIXED ('N'),
		STUCK ('S'),
		/**
		 * NO carries 'X', but fromDB has no 'X' case. 'X' falls to the default branch, which also
		 * returns NO, so the round trip from NO to its code and back still holds.
		 */
		NO ('X'),
		YES ('Y');
		
		// API
		public static final Class<Floating> CLASS = Floating.class;
		/**
		 * Unknown codes collapse to NO instead of failing. For example, 'Q' or ' ' both give NO,
		 * the same result as 'X'. A new constant needs its own case here, or its code will read
		 * back as NO.
		 */
		public static Floating fromDB (char floating) {
			switch (floating) {
			case 'N': return FIXED;
			case 'S': return STUCK;
			case 'Y': return YES;
			default: return NO;
			}
		}
		/**
		 * Conversion of API input is delegated to TextUtils.toEnum with this enum's class. The
		 * result goes straight to setFloating, which keeps the current value when given null.
		 */
		public static Floating fromObject (Object floatingObj) throws APIException {
			return TextUtils.toEnum(CLASS, floatingObj);
		}
		
		
		// members
		public final char code;
		private Floating(char code) {
			this.code = code;
		}
		
		
	}
	
	/**
	 * Step outcome as stored. NONE ('Q') is both the field default in ResultDBO and the value
	 * fromDB gives for any unrecognised code.
	 */
	public static enum StepResult {
		
			// result type   DB code
        NONE    ('Q'),
		RUNNING ('R'),
        PASSED  ('P'),
        STOPPED ('B'),
        SKIPPED ('S'),
        FAILWARN('W'),
        FILTWARN('N'),
        FAILED  ('F'),
        CANCELLED('C');
		
		// API
		public static final Class<StepResult> CLASS = StepResult.class;
		/**
		 * Each constant has its own case, so mapping a constant to its code and back is lossless.
		 * Any other char, such as 'X', returns NONE rather than raising an error, so a bad stored
		 * value reads exactly like 'Q'. Adding a constant without a case here makes its code read
		 * back as NONE.
		 */
		public static StepResult fromDB (char result) {
			switch (result) {
			case 'Q': return NONE;
            case 'R': return RUNNING;
            case 'P': return PASSED;
            case 'B': return STOPPED;
            case 'S': return SKIPPED;
            case 'W': return FAILWARN;
            case 'N': return FILTWARN;
            case 'F': return FAILED;
            case 'C': return CANCELLED;
            default: return NONE;
			}
		}
		/**
		 * Used by fromArrayV1 for slot 9. Its result goes through setResult, which ignores null.
		 */
		public static StepResult fromObject (Object resultObj) throws APIException {
			return TextUtils.toEnum(CLASS, resultObj);
		}
		
		
		// members
		public final char code;
		private StepResult(char code) {
			this.code = code;
		}
		
	}
	
	/**
	 * Per-result control flag. RUN is both the field default and the value that unknown codes
	 * become.
	 */
	public static enum StepFlag {

			// flag type    DB code
		RUN     ('R'),
        SKIP    ('S'),
        CANCEL  ('C'),
        PAUSE ('P');
		
		
		// API
		public static final Class<StepFlag> CLASS = StepFlag.class;
		/**
		 * The default branch returns RUN, so an unrecognised char such as 'X' reads as RUN. A
		 * constant added without a matching case would also read back as RUN.
		 */
		public static StepFlag fromDB (char flag) {
			switch (flag) {
            case 'R': return RUN;
            case 'S': return SKIP;
            case 'C': return CANCEL;
            case 'P': return PAUSE;
            default: return RUN;
			}
		}
		/**
		 * Used by fromArrayV1 for slot 13. The result is passed to setFlag, which drops null.
		 */
		public static StepFlag fromObject (Object flagObj) throws APIException {
			return TextUtils.toEnum(CLASS, flagObj);
		}
		
		
		// members
		public final char code;
		private StepFlag(char code) {
			this.code = code;
		}
		
		
	}
	
	// non-DB members
	public static final String TYPE_KEY = "Result";
	public static final char FLAG_GET_COMMAND = 'C';
	
	/**
	 * Every instance reports the same constant key, TYPE_KEY, whatever its field values.
	 */
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	/**
	 * Liveness depends on the UUID alone, judged by TextUtils.isEmpty. None of the other fields,
	 * such as result or flag, affect it.
	 */
	@Override
	public boolean isLive() {
		return !TextUtils.isEmpty(getUuid());
	}

	/**
	 * Identifier fields such as these start as null, while most free-text fields start as an empty
	 * string. Code reading the getters has to handle both forms.
	 */
	private String buildUuid = null;	
	private String stepUuid = null;	
	private String projectUuid = null;	
	private int originalStepSequence = 0;
	private int resultStepSequence = 0;
	private int startTimestamp = 0;
	private int duration = 0;
	/**
	 * result, flag, onFail, threaded, stepType and floating all start at a constant. Their setters
	 * are the only writes and they skip null, so these six fields are never null.
	 */
	private StepResult result = StepResult.NONE;
	private String description = "";
	private String directory = "";
	private String caller = null;
	private StepFlag flag = StepFlag.RUN;
	private String environmentUuid = null;
	private String filterSetUuid = null;
	private String inlineUuid = null;
	private String commandKey = null;
	private String commandText = "";
	private String conditionKey = null;
	private String conditionText = "";
	private String elseCommandKey = null;
	private String elseCommandText = "";
	/**
	 * Notify values are kept as text with default "0". fromArrayV1 copies them as strings and
	 * nothing here interprets them.
	 */
	private String passNotify = "0";
	private String failNotify = "0";
	private StepDBO.OnFail onFail = StepDBO.OnFail.HALT;
	private String selectorUuid = "";
	private String serverUuid = null;
	private StepDBO.Threaded threaded = StepDBO.Threaded.NO;
	private StepDBO.StepType stepType = StepDBO.StepType.REGULAR;
	private boolean absolute = false;
	/**
	 * The defaults of 300 and 100 last only until a setter or fromArray replaces them. Neither
	 * setter checks its range, so zero or negative values are stored as given.
	 */
	private int timeout = 300;
	private int maxIterations = 100;
	private int iteration = 0;
	private int level = 0;
	private boolean broadcast = false;

	
	/**
	 * environmentKey has no slot in the V1 array, so fromArray leaves it as it was: empty on an
	 * instance that was never set, otherwise whatever an earlier setter stored.
	 */
	private String environmentKey = "";
	private String environmentText = "";
	private String buildEnvironmentUuid;

	private String owner = null;
	
	private String passChainUuid = null;

	private String elseInlineUuid = null;
	private String failChainUuid = null;
	/**
	 * floating starts as YES. A record filled only by setters that never touch it reports YES, not
	 * the NO that fromDB uses for unknown codes.
	 */
	private Floating floating = Floating.YES;
	private String logId = "";
	private int finish = 0;
	private boolean passWait = false;
	private boolean failWait = false;
	/**
	 * The three build-UUID fields pair with the chain and inline UUIDs above. elseInlineBuildUuid
	 * has no array slot, so it does not survive a toArray/fromArray round trip.
	 */
	private String passChainBuildUuid = null;
	private String elseInlineBuildUuid = null;
	private String failChainBuildUuid = null;

	
	
	/**
	 * Plain accessors that return the stored values as they are, including null for identifiers
	 * that were never set.
	 */
	public boolean getAbsolute () {return absolute;}
	public boolean getBroadcast () {return broadcast;}
	public String getBuildUuid () {return buildUuid;}
	public String getBuildEnvironmentUuid () {return buildEnvironmentUuid;}
	public String getCaller () {return caller;}
	public String getInlineUuid () {return inlineUuid;}
	public String getCommandKey () {return commandKey;}
	public String getCommandText () {return commandText;}
	public String getDescription () {return description;}
	public String getDirectory () {return directory;}
	public int getDuration () {return duration;}
	public String getEnvironmentUuid () {return environmentUuid;}
	public String getEnvironmentKey () {return environmentKey;}
	public String getEnvironmentText () {return environmentText;}
	public String getFailChainUuid () {return failChainUuid;}
	public String getFailChainBuildUuid () {return failChainBuildUuid;}
	public String getFailNotify () {return failNotify;}
	public boolean getFailWait () {return failWait;}
	public String getFilterSetUuid () {return filterSetUuid;}
	public int getFinish () {return finish;}
	public StepFlag getFlag () {return flag;}
	public Floating getFloating () {return floating;}
	public int getLevel () {return level;}
	public String getLogId () {return logId;}
	public StepDBO.OnFail getOnFail () {return onFail;}
	public int getOriginalStepSequence () {return originalStepSequence;}
	public String getOwner () {return owner;}
	public String getPassChainUuid () {return passChainUuid;}
	public String getPassChainBuildUuid () {return passChainBuildUuid;}
	public String getPassNotify () {return passNotify;}
	public boolean getPassWait () {return passWait;}
	public String getProjectUuid () {return projectUuid;}
	public String getSelectorUuid () {return selectorUuid;}
	public StepResult getResult () {return result;}
	public int getResultStepSequence () {return resultStepSequence;}
	public String getServerUuid () {return serverUuid;}
	public int getStartTimestamp () {return startTimestamp;}
	public String getStepUuid () {return stepUuid;}
	public StepDBO.Threaded getThreaded () {return threaded;}
	public int getTimeout () {return timeout;}
	public int getMaxIterations () {return maxIterations;}
	public int getIteration () {return iteration;}
	public StepDBO.StepType getStepType () {return stepType;}
	public String getConditionKey () {return conditionKey;}
	public String getConditionText () {return conditionText;}
	public String getElseCommandKey () {return elseCommandKey;}
	public String getElseCommandText () {return elseCommandText;}
	public String getElseInlineUuid () {return elseInlineUuid;}
	public String getElseInlineBuildUuid () {return elseInlineBuildUuid;}
	
	/**
	 * String and primitive setters assign without checks, so null, empty strings and any int are
	 * stored as given. Only the enum-typed setters filter null.
	 */
	public void setAbsolute (boolean new_absolute) {this.absolute = new_absolute;}
	public void setBroadcast (boolean new_broadcast) {this.broadcast = new_broadcast;}
	public void setBuildUuid (String new_buildUuid) {this.buildUuid = new_buildUuid;}
	public void setBuildEnvironmentUuid (String new_buildEnvironmentUuid) {this.buildEnvironmentUuid = new_buildEnvironmentUuid;}
	public void setCaller (String caller) {this.caller = caller;}
	public void setInlineUuid (String new_inlineUuid) {this.inlineUuid = new_inlineUuid;}
	public void setCommandKey (String new_commandKey) {this.commandKey = new_commandKey;}
	public void setCommandText (String new_commandText) {this.commandText = new_commandText;}
	public void setDescription (String new_description) {this.description = new_description;}
	public void setDirectory (String new_directory) {this.directory = new_directory;}
	public void setDuration (int new_duration) {this.duration = new_duration;}
	public void setEnvironmentUuid (String new_environmentUuid) {this.environmentUuid = new_environmentUuid;}
	public void setEnvironmentKey (String new_environmentKey) {this.environmentKey = new_environmentKey;}
	public void setEnvironmentText (String new_environmentText) {this.environmentText = new_environmentText;}
	public void setFailChainUuid (String new_failChainUuid) {this.failChainUuid = new_failChainUuid;}
	public void setFailChainBuildUuid (String new_failChainBuildUuid) {this.failChainBuildUuid = new_failChainBuildUuid;}
	public void setFailNotify (String new_failNotify) {this.failNotify = new_failNotify;}
	public void setFailWait (boolean new_failWait) {this.failWait = new_failWait;}
	public void setFilterSetUuid (String new_filterSetUuid) {this.filterSetUuid = new_filterSetUuid;}
	public void setFinish (int new_finish) {this.finish = new_finish;}
	/**
	 * Null is ignored, keeping RUN or the last value. A null from StepFlag.fromObject in
	 * fromArrayV1 therefore leaves the flag unchanged.
	 */
	public void setFlag (StepFlag new_flag) {if (new_flag != null) this.flag = new_flag;}
	/**
	 * Same null rule as setFlag, so floating keeps YES or its last value when the conversion of
	 * slot 32 yields null.
	 */
	public void setFloating (Floating new_floating) {if (new_floating != null) this.floating = new_floating;}
	public void setLevel (int new_level) {this.level = new_level;}
	public void setLogId (String new_logId) {this.logId = new_logId;}
	/**
	 * Null leaves onFail at HALT or its previous value, which also covers a null from
	 * OnFail.fromObject for slot 20.
	 */
	public void setOnFail (StepDBO.OnFail new_onFail) {if (new_onFail != null) this.onFail = new_onFail;}
	public void setOriginalStepSequence (int new_originalStepSequence) {this.originalStepSequence = new_originalStepSequence;}
	public void setOwner (String new_owner) {this.owner = new_owner;}
	public void setPassChainUuid (String new_passChainUuid) {this.passChainUuid = new_passChainUuid;}
	public void setPassChainBuildUuid (String new_passChainBuildUuid) {this.passChainBuildUuid = new_passChainBuildUuid;}
	public void setPassNotify (String new_passNotify) {this.passNotify = new_passNotify;}
	public void setPassWait (boolean new_passWait) {this.passWait = new_passWait;}
	public void setProjectUuid (String new_projectUuid) {this.projectUuid = new_projectUuid;}
	public void setSelectorUuid (String new_selectorUuid) {this.selectorUuid = new_selectorUuid;}
	/**
	 * Null is dropped, so a null from StepResult.fromObject for slot 9 leaves the previous result,
	 * NONE on an untouched field.
	 */
	public void setResult (StepResult result) {if (result != null) this.result = result;}
	public void setResultStepSequence (int new_resultStepSequence) {this.resultStepSequence = new_resultStepSequence;}
	public void setServerUuid (String new_serverUuid) {this.serverUuid = new_serverUuid;}
	public void setStartTimestamp (int new_startTimestamp) {this.startTimestamp = new_startTimestamp;}
	public void setStepUuid (String new_stepUuid) {this.stepUuid = new_stepUuid;}
	/**
	 * Null is ignored, so the value is never null.
	 */
	public void setThreaded (StepDBO.Threaded threaded) {if (threaded != null) this.threaded = threaded;}
	public void setTimeout (int new_timeout) {this.timeout = new_timeout;}
	public void setIteration (int new_iteration) {this.iteration = new_iteration;}
	public void setMaxIterations (int new_maxIterations) {this.maxIterations = new_maxIterations;}
	/**
	 * Null is dropped here too, keeping REGULAR or the last step type when slot 40 converts to
	 * null.
	 */
	public void setStepType (StepDBO.StepType new_stepType) {if (new_stepType != null) this.stepType = new_stepType;}
	public void setConditionKey (String new_conditionKey) {this.conditionKey = new_conditionKey;}
	public void setConditionText (String new_conditionText) {this.conditionText = new_conditionText;}
	public void setElseCommandKey (String new_elseCommandKey) {this.elseCommandKey = new_elseCommandKey;}
	public void setElseCommandText (String new_elseCommandText) {this.elseCommandText = new_elseCommandText;}
	public void setElseInlineUuid (String new_elseInlineUuid) {this.elseInlineUuid = new_elseInlineUuid;}
	public void setElseInlineBuildUuid (String new_elseInlineBuildUuid) {this.elseInlineBuildUuid = new_elseInlineBuildUuid;}


	
	
	
	// toString
	@Override
	public String toString () {
		// Builds a debug string of most fields in a fixed order, starting from a 1024-char buffer
		// that grows as needed. The free-text fields commandText, conditionText, elseCommandText
		// and environmentText are left out and only the keys appear. selectorUuid is printed under
		// the label resource and environmentUuid under envUuid.
		return new StringBuilder (1024)
		.append(getClass().getSimpleName())
		.append("[uuid=")
		.append(getUuid())
		.append(",buildUuid=")
		.append(getBuildUuid())
		.append(",stepUuid=")
		.append(getStepUuid())
		.append(",projectUuid=")
		.append(getProjectUuid())
		.append(",originalStepSequence=")
		.append(getOriginalStepSequence())
		.append(",resultStepSequence=")
		.append(getResultStepSequence())
		.append(",startTimestamp=")
		.append(getStartTimestamp())
		.append(",duration=")
		.append(getDuration())
		.append(",result=")
		.append(getResult())
		.append(",description=")
		.append(getDescription())
		.append(",stepType=")
		.append(getStepType())
		.append(",directory=")
		.append(getDirectory())
		.append(",caller=")
		.append(getCaller())
		.append(",flag=")
		.append(getFlag())
		.append(",envUuid=")
		.append(getEnvironmentUuid())
		.append(",filterSetUuid=")
		.append(getFilterSetUuid())
		.append(",inlineUuid=")
		.append(getInlineUuid())
		.append(",commandKey=")
		.append(getCommandKey())
		.append(",conditionKey=")
		.append(getConditionKey())
		.append(",elseCommandKey=")
		.append(getElseCommandKey())
		.append(",passNotify=")
		.append(getPassNotify())
		.append(",failNotify=")
		.append(getFailNotify())
		.append(",onFail=")
		.append(getOnFail())
		.append(",resource=")
		.append(getSelectorUuid())
		.append(",server=")
		.append(getServerUuid())
		.append(",threaded=")
		.append(getThreaded())
		.append(",absolute=")
		.append(getAbsolute())
		.append(",timeout=")
		.append(getTimeout())
		.append(",iteration=")
		.append(getIteration())
		.append(",maxIterations=")
		.append(getMaxIterations())
		.append(",level=")
		.append(getLevel())
		.append(",braodcast=")
		.append(getBroadcast())
		.append(",environmentKey=")
		.append(getEnvironmentKey())
		.append(",buildEnvironmentUuid=")
		.append(getBuildEnvironmentUuid())
		.append(",owner=")
		.append(getOwner())
		.append(",passChainUuid=")
		.append(getPassChainUuid())
		.append(",failChainUuid=")
		.append(getFailChainUuid())
		.append(",elseInlineUuid=")
		.append(getElseInlineUuid())
		.append(",floating=")
		.append(getFloating())
		.append(",logId=")
		.append(getLogId())
		.append(",finish=")
		.append(getFinish())
		.append(",passWait=")
		.append(getPassWait())
		.append(",failWait=")
		.append(getFailWait())
		.append(",passChainBuildUuid=")
		.append(getPassChainBuildUuid())
		.append(",failChainBuildUuid=")
		.append(getFailChainBuildUuid())
		.append(",elseInlineBuildUuid=")
		.append(getElseInlineBuildUuid())
		.append(']')
		.toString();
	}
	
	
	// toArray V1
	private Object[] toArrayV1 () {
		// The V1 layout has 45 slots, in exactly the order fromArrayV1 reads them. Enum fields go
		// in as enum objects, not their char codes, and ints and booleans are boxed. commandKey,
		// conditionKey, elseCommandKey, environmentKey and elseInlineBuildUuid have no slot.
		return new Object[] {
				getUuid(),
				getLogId(),
				getBuildUuid(),
				getStepUuid(),
				getProjectUuid(),
				getOriginalStepSequence(),
				getResultStepSequence(),
				getStartTimestamp(),
				getDuration(),
				getResult(),
				getDescription(),
				getDirectory(),
				getCaller(),
				getFlag(),
				getEnvironmentUuid(),
				getFilterSetUuid(),
				getInlineUuid(),
				getCommandText(),
				getPassNotify(),
				getFailNotify(),
				getOnFail(),
				getSelectorUuid(),
				getServerUuid(),
				getThreaded(),
				getAbsolute(),
				getTimeout(),
				getLevel(),
				getBroadcast(),
				getEnvironmentText(),
				getOwner(),
				getPassChainUuid(),
				getFailChainUuid(),
				getFloating(),
				getFinish(),
				getPassWait(),
				getFailWait(),
				getBuildEnvironmentUuid(),
				getConditionText(),
				getMaxIterations(),
				getIteration(),
				getStepType(),
				getPassChainBuildUuid(),
				getFailChainBuildUuid(),
				getElseCommandText(),
				getElseInlineUuid()
		};
	}
	
	
	
	// fromArray V1
	private ResultDBO fromArrayV1 (Object[] array) throws APIException {
		// The 45 passed here must equal the slot count of toArrayV1. The check runs before any
		// setter, so no field has been touched when it is made.
		checkArray(45, array);
		// i walks the slots in step with the trailing index comments, so slot order is fixed by
		// line order. Inserting a line after slot 9 without changing toArrayV1 would shift every
		// later read. For example, description would then take slot 11 and receive the directory
		// value.
		int i = 0;
		// Scalar slots go through TextUtils with the field's current value passed as the second
		// argument. Because the method fills this object instead of a new one, those values are
		// whatever the object held before the call.
		setUuid(TextUtils.toString(array[i++], getUuid()));                          // 0 uuid
		setLogId(TextUtils.toString(array[i++], getLogId()));                        // 1 logId
		setBuildUuid(TextUtils.toString(array[i++], getBuildUuid()));                // 2 buildUuid
		setStepUuid(TextUtils.toString(array[i++], getStepUuid()));                  // 3 stepUuid
		setProjectUuid(TextUtils.toString(array[i++], getProjectUuid()));            // 4 projectUuid
		setOriginalStepSequence(TextUtils.toInt(array[i++], getOriginalStepSequence())); // 5 originalStepSequence
		setResultStepSequence(TextUtils.toInt(array[i++], getResultStepSequence())); // 6 resultStepSequence
		setStartTimestamp(TextUtils.toInt(array[i++], getStartTimestamp()));         // 7 startTimestamp
		setDuration(TextUtils.toInt(array[i++], getDuration()));                     // 8 duration
		// Enum slots are converted by the enum's fromObject with no current-value argument. Any
		// fallback comes from the setter, which keeps the old value on null.
		setResult(StepResult.fromObject(array[i++]));                                // 9 result
		setDescription(TextUtils.toString(array[i++], getDescription()));            //10 description
		setDirectory(TextUtils.toString(array[i++], getDirectory()));                //11 directory
		setCaller(TextUtils.toString(array[i++], getCaller()));                      //12 caller
		setFlag(StepFlag.fromObject(array[i++]));                                    //13 flag
		setEnvironmentUuid(TextUtils.toString(array[i++], getEnvironmentUuid()));    //14 environmentUuid
		setFilterSetUuid(TextUtils.toString(array[i++], getFilterSetUuid()));        //15 filterSetUuid
		setInlineUuid(TextUtils.toString(array[i++], getInlineUuid()));              //16 inlineUuid
		// Only the text crosses in V1, so commandKey keeps whatever this object already held.
		setCommandText(TextUtils.toString(array[i++], getCommandText()));            //17 commandText   !!! CommandKey is not returned in V1
		setPassNotify(TextUtils.toString(array[i++], getPassNotify()));              //18 passNotify
		setFailNotify(TextUtils.toString(array[i++], getFailNotify()));              //19 failNotify
		setOnFail(StepDBO.OnFail.fromObject(array[i++]));                            //20 onFail
		setSelectorUuid(TextUtils.toString(array[i++], getSelectorUuid()));          //21 selectorUuid
		setServerUuid(TextUtils.toString(array[i++], getServerUuid()));              //22 serverUuid
		// The conversion result goes to setThreaded, which skips null, so threaded keeps NO or its
		// prior value in that case.
		setThreaded(StepDBO.Threaded.fromObject(array[i++]));                        //23 threaded
		setAbsolute(TextUtils.toBoolean(array[i++], getAbsolute()));                 //24 absolute
		setTimeout(TextUtils.toInt(array[i++], getTimeout()));                       //25 timeout
		setLevel(TextUtils.toInt(array[i++], getLevel()));                           //26 level
		setBroadcast(TextUtils.toBoolean(array[i++], getBroadcast()));               //27 broadcast
		// environmentKey has no slot, so after this call it may no longer match environmentText if
		// the object was reused.
		setEnvironmentText(TextUtils.toString(array[i++], getEnvironmentText()));    //28 environmentText  !!! EnvironmentKey is not returned in V1
		setOwner(TextUtils.toString(array[i++], getOwner()));                        //29 owner
		setPassChainUuid(TextUtils.toString(array[i++], getPassChainUuid()));        //30 passChainUuid
		setFailChainUuid(TextUtils.toString(array[i++], getFailChainUuid()));        //31 failChainUuid
		setFloating(Floating.fromObject(array[i++]));                                //32 floating
		setFinish(TextUtils.toInt(array[i++], getFinish()));                         //33 finish
		setPassWait(TextUtils.toBoolean(array[i++], getPassWait()));                 //34 passWait
		setFailWait(TextUtils.toBoolean(array[i++], getFailWait()));                 //35 failWait
		setBuildEnvironmentUuid(TextUtils.toString(array[i++], getBuildEnvironmentUuid()));        // 36 buildEnvironmentUuid
		// conditionKey keeps its prior value, so it may no longer match conditionText if the
		// object was reused.
		setConditionText(TextUtils.toString(array[i++], getConditionText()));        //37 conditionText  !!! conditionKey is not returned in V1
		setMaxIterations(TextUtils.toInt(array[i++], getMaxIterations()));           //38 maxIterations
		setIteration(TextUtils.toInt(array[i++], getIteration()));                   //39 iteration
		setStepType(StepDBO.StepType.fromObject(array[i++]));                        //40 stepType
		setPassChainBuildUuid(TextUtils.toString(array[i++], getPassChainBuildUuid()));  //41 passChainBuildUuid
	    setFailChainBuildUuid(TextUtils.toString(array[i++], getFailChainBuildUuid()));  //42 failChainBuildUuid
	    // elseCommandKey keeps its prior value while elseCommandText is replaced.
	    setElseCommandText(TextUtils.toString(array[i++], getElseCommandText()));    //43 elseCommandText !!! elseCommandKey is not returned in V1
	    // Slot 44 is the last one read. elseInlineBuildUuid is never set in this method and keeps
	    // its prior value.
	    setElseInlineUuid(TextUtils.toString(array[i++], getElseInlineUuid()));      //44 elseInlineUuid
		// Returns the same instance it filled, so callers can chain on it.
		return this;
	}
	
	
	
	// toArray
	public Object[] toArray () {
		// Always produces the V1 array.
		return toArrayV1();
	}
	/**
	 * The version argument is not consulted, so every version gets the same 45-slot V1 array.
	 */
	public Object[] toArray (Version version) {
		return toArrayV1();
	}
	
	
	// fromArray
	public ResultDBO fromArray (Object[] array) throws APIException {
		// Fills this instance from a V1 array and returns it.
		return fromArrayV1(array);
	}
	/**
	 * The version is ignored here as well, so the input must be in the V1 layout of 45 slots.
	 */
	public ResultDBO fromArray (Object[] array, Version version) throws APIException {
		return fromArrayV1(array);
	}
	
}
