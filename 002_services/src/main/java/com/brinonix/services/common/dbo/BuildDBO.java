/*
 * Holds one build record as a mutable object with defaults, plain getters and setters, and a
 * 23-slot positional form. fromArray reads the slots in the same order toArray writes them, while
 * geoId, the only field not declared here, comes from the parent class and sits at slot 19. Three
 * nested enums (State, Process, Result) each carry a one-character code, with fromDB turning a
 * code into a constant and fromObject turning a String into one through TextUtils.toEnum. The
 * State, Process and Result setters ignore null, so a failed enum parse inside fromArray leaves
 * that field at its previous value.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * The Build is the primary data node in the system. 
 * The Build starts when a user kicks off a new build. 
 */
public class BuildDBO extends GeoAwareDBObject
{
    /** Use this to externally determine the {@link #getTypeKey} return for this object. */
    public static final String          TYPE_KEY = "Build";

    /** @see com.brinonix.services.common.dbo.DBO#getTypeKey */
    public String                       getTypeKey()
    {
        return TYPE_KEY;
    }

    /** @see com.brinonix.services.common.dbo.DBO#isLive */
    public boolean                      isLive()
    {
        // A build counts as live only once it has a positive ID, so both the default 0 of a new,
        // unsaved object and any negative ID give false.
        return buildId > 0;
    }

    /** The unique internal ID of the Build. May be zero (0) if this represents a new, unsaved object. */
    private int                         buildId = 0;

    /** The Project or Target ID. */
    private int                         targetId = 0;

    /** A timestamp of when the Build was started. */
    private int                         startTime = 0;

    /** The current Build state. */
    private State                       state = State.WAITING;

    /** The Build's current process state. */
    private Process                     process = Process.BUILD;

    /** Flag indicating if the Build should be cancelled. */
    private boolean                     cancellation = false;

    /** The Selector ID the Build was run on. */
    private String                      selectorId = "";

    /** The Build tag name (a.k.a. label). */
    private String                      tag = "";

    /** The User ID. This might be zero (unspecified). */
    private int                         userId = 0;

    /** The Access level of the Build, used for permission checks. */
    private int                         level = 0;

    /** The result of the build. */
    private Result                      result = Result.NONE;

    /** The duration of the build. */
    private int                         duration = 0;

    /** The size of the build. */
    private int                         size = 0;

    /** The current stage known for the build. */
    private String                      stage = "";

    /** The time the build was fired. */
    private int                         fired = 0;

    /** The ID of the Job of this Build. */
    @Deprecated
    private int                         jobId = 0;

    /** The Property key that may contain additional environment variable data. */
    private String                      envKey = null;
    
    /** The Property value key. */
    private String                      envText = null;

    /** The class of the build. */
    private String                      buildClass = "";

    /** The engine (server) instance ID. */
    private String                      engineId = "";
        
    /** The pass chain ID. */
    private int                         passChainId = 0;

    /** The fail chain ID. */
    private int                         failChainId = 0;
    
    /** The other build this is associated with. */
    private int                         chainedBuildId = 0;

    /**
     * Each getter returns its field directly. envKey and envText start as null, while the other
     * String fields start as the empty string but can still become null through their setters.
     */
    public String                       getBuildClass()     { return buildClass; }
    public int                          getBuildId()        { return buildId; }
    public boolean                      getCancellation()   { return cancellation; }
    public int                          getChainedBuildId() { return chainedBuildId; }
    public int                          getDuration()       { return duration; }
    public String                       getEngineId()       { return engineId; }
    public String                       getEnvKey()         { return envKey; }
    public String                       getEnvText()        { return envText; }
    public int                          getFailChainId()    { return failChainId; }
    public int                          getFired()          { return fired; }
    public int                          getJobId()          { return jobId; }
    public int                          getLevel()          { return level; }
    public int                          getPassChainId()    { return passChainId; }
    public Process                      getProcess()        { return process; }
    public Result                       getResult()         { return result; }
    public String                       getSelectorId()        { return selectorId; }
    public int                          getSize()           { return size; }
    public String                       getStage()          { return stage; }
    public int                          getStartTime()      { return startTime; }
    public State                        getState()          { return state; }
    public String                       getTag()            { return tag; }
    public int                          getTargetId()       { return targetId; }
    public int                          getUserId()         { return userId; }

    /**
     * These setters store the argument without any check, so null strings and zero or negative
     * numbers are kept as given. The only exceptions are setProcess, setResult and setState, which
     * skip null.
     */
    public void                         setBuildClass(         final String newBuildClass)         { this.buildClass = newBuildClass; }
    public void                         setBuildId(            final int newBuildId)               { this.buildId = newBuildId; }
    public void                         setCancellation(       final boolean newCancellation)      { this.cancellation = newCancellation; }
    public void                         setChainedBuildId(     final int newChainedBuildId)        { this.chainedBuildId = newChainedBuildId; }
    public void                         setDuration(           final int newDuration)              { this.duration = newDuration; }
    public void                         setEngineId(           final String newEngineId)           { this.engineId = newEngineId; }
    public void                         setEnvKey(             final String newEnvDataKey)         { this.envKey = newEnvDataKey; }
    public void                         setEnvText(            final String newEnvDataText)         { this.envText = newEnvDataText; }
    public void                         setFailChainId(        final int newFailChainId)           { this.failChainId = newFailChainId; }
    public void                         setFired(              final int newFired)                 { this.fired = newFired; }
    public void                         setJobId(              final int newJobId)                 { this.jobId = newJobId; }
    public void                         setLevel(              final int newLevel)                 { this.level = newLevel; }
    public void                         setPassChainId(        final int newPassChainId)           { this.passChainId = newPassChainId; }
    /**
     * Skipping null matters to fromArray, because Process.fromObject returns null for any
     * non-String slot, and this guard then keeps the current process instead of clearing it.
     */
    public void                         setProcess(            final Process newProcess)           { if (newProcess != null) this.process = newProcess; }
    public void                         setResult(             final Result newResult)             { if (newResult != null) this.result = newResult; }
    public void                         setSelectorId(         final String  newSelectorId)        { this.selectorId = newSelectorId; }
    public void                         setSize(               final int newSize)                  { this.size = newSize; }
    public void                         setStage(              final String  newStage)             { this.stage = newStage; }
    public void                         setStartTime(          final int newStartTime)             { this.startTime = newStartTime; }
    public void                         setState(              final State newState)               { if (newState != null) this.state = newState; }
    public void                         setTag(                final String  newTag)               { this.tag = newTag; }
    public void                         setTargetId(           final int newTargetId)              { this.targetId = newTargetId; }
    public void                         setUserId(             final int newUserId)                { this.userId = newUserId; }

    public static final char            FLAG_FIND_ENV = 'E';
    public static final char            FLAG_UNLOCK = 'U';

    /**
     * Make sure the build ID is greater than zero.
     * 
     * @param bId
     *          The ID value to check.
     * @throws APIException if <code>bId <= 0</code>; 
     */
    public static void sanityCheckId(final int bId) throws APIException
    {
        // Both zero, the ID of an unsaved build, and negative values are rejected. For example,
        // bId = 0 throws the exception built from TYPE_KEY and "ID", while bId = 1 returns
        // normally.
        if (bId <= 0)
            throw APIException.invalid(TYPE_KEY, "ID");
    }

    @Override
    public String toString()
    {
        // The fields are listed roughly in array order, but envKey is included here even though it
        // has no slot in toArray. String concatenation prints null fields as "null", and the enums
        // print through their own toString. The parent's geoId closes the bracket.
        return new StringBuilder(getClass().getName() + '[')
                                           .append("buildId="   + getBuildId() + ", ")
                                           .append("targetId="   + getTargetId() + ", ")
                                           .append("startTime="   + getStartTime() + ", ")
                                           .append("state="   + getState() + ", ")
                                           .append("process="   + getProcess() + ", ")
                                           .append("cancel="   + getCancellation() + ", ")
                                           .append("selectorId="   + getSelectorId() + ", ")
                                           .append("tag="   + getTag() + ", ")
                                           .append("userId="   + getUserId() + ", ")
                                           .append("level="   + getLevel() + ", ")
                                           .append("result="   + getResult() + ", ")
                                           .append("duration="   + getDuration() + ", ")
                                           .append("size="   + getSize() + ", ")
                                           .append("stage="   + getStage() + ", ")
                                           .append("fired="   + getFired() + ", ")
                                           .append("jobId="   + getJobId() + ", ")
                                           .append("envKey="   + getEnvKey() + ", ")
                                           .append("envText="   + getEnvText() + ", ")
                                           .append("class="   + getBuildClass() + ", ")                                           
                                           .append("engineId="   + getEngineId() + ", ")
                                           .append("failChainId="   + getFailChainId() + ", ")
                                           .append("passChainId="   + getPassChainId() + ", ")
                                           .append("chainedBuildId="   + getChainedBuildId() + ", ")                                           
                                           .append("geoId="   + getGeoId() + "]")
                                           .toString();
    }

    /**
     * Fills this object in place from a positional array and returns this, so the call can be
     * chained after construction. The expected length of 23 passed to checkArray matches the
     * number of entries toArray produces. The check runs before any field is touched.
     */
    public BuildDBO fromArray(final Object[] data) throws APIException
    {
        checkArray(23, data);
        
        // In most TextUtils calls the second argument is the field's current value, used as the
        // default, so that the object's existing state is the fallback for that slot.
        setBuildId(       TextUtils.toInt(data[0],          getBuildId()));
        setTargetId(      TextUtils.toInt(data[1],          getTargetId()));
        setStartTime(     TextUtils.toInt(data[2],          getStartTime()));
        // State, Process and Result are not converted with a default. Their fromObject returns
        // null for anything other than a String, and the setter then ignores the null. For
        // example, toArray places the enum object itself at slot 3, so feeding that array straight
        // back here leaves state unchanged rather than parsing it.
        setState(         State.fromObject(data[3]));
        setProcess(       Process.fromObject(data[4]));
        setCancellation(  TextUtils.toBoolean(data[5],      getCancellation()));
        setSelectorId(       TextUtils.toString(data[6],         getSelectorId()));
        setTag(           TextUtils.toString(data[7],         getTag()));        
        setUserId(        TextUtils.toInt(data[8],          getUserId()));
        setLevel(         TextUtils.toInt(data[9],          getLevel()));
        setResult(        Result.fromObject(data[10]));        
        setDuration(      TextUtils.toInt(data[11],         getDuration()));
        setSize(          TextUtils.toInt(data[12],         getSize()));
        setStage(         TextUtils.toString(data[13],        getStage()));        
        setFired(         TextUtils.toInt(data[14],         getFired()));
        // Although jobId is deprecated, it still occupies slot 15, which keeps every later index
        // in step with toArray.
        setJobId(         TextUtils.toInt(data[15],         getJobId()));        
        // Unlike the other slots, envText falls back to null rather than its current value. envKey
        // has no slot at all, so fromArray never sets it.
        setEnvText(       TextUtils.toString(data[16],        null));
        setBuildClass(    TextUtils.toString(data[17],        getBuildClass()));
        setEngineId(      TextUtils.toString(data[18],        getEngineId()));
        // geoId is stored by the parent class. Its slot sits between engineId and the chain IDs,
        // and toArray must keep the same position.
        setGeoId(         TextUtils.toString(data[19],        getGeoId()));                
        setFailChainId(   TextUtils.toInt(data[20],        getFailChainId()));        
        setPassChainId(   TextUtils.toInt(data[21],        getPassChainId()));
        setChainedBuildId(TextUtils.toInt(data[22],        getChainedBuildId()));
        return this;
    }

    public Object[] toArray()
    {
        // The order here must stay index-for-index with fromArray, with 23 entries in total. The
        // ints and the boolean are boxed, and the three enum fields are stored as enum constants,
        // not as Strings or their one-character codes.
        return new Object[] { getBuildId(),
                              getTargetId(),
                              getStartTime(),
                              getState(),
                              getProcess(),
                              getCancellation(),
                              getSelectorId(),
                              getTag(),
                              getUserId(),
                              getLevel(),
                              getResult(),
                              getDuration(),
                              getSize(),
                              getStage(),
                              getFired(),
                              getJobId(),                              
                              getEnvText(),
                              getBuildClass(),
                              getEngineId(),
                              getGeoId(),                              
                              getFailChainId(),
                              getPassChainId(),
                              getChainedBuildId() };
    }

    /** The Build's execution state. */
    public enum State
    {
        /** Waiting to be started. */
        WAITING('W'),
        /** Pending start. */
        PENDING('F'),
        /** Running. */
        RUNNING('R'),
        /** Completed. */
        COMPLETED('C'),
        /** Locked. */
        LOCKED('L'),
        /** Archived. */
        ARCHIVED('A');

        /**
         * The class literal is handed to TextUtils.toEnum in fromObject so that the string is
         * resolved against this enum.
         */
        public static final Class<State>       CLASS = State.class;
        /**
         * This is the single-character code that fromDB reads back. Note that PENDING uses 'F',
         * not 'P'.
         */
        public final char               code;

        private State(final char code)
        {
            this.code = code;
        }

        /**
         * Maps a stored code back to its constant. Any character outside the six known codes falls
         * to COMPLETED, so for example 'X' or ' ' becomes COMPLETED rather than failing.
         */
        public static State fromDB(final char data)
        {
            switch (data)
            {
                case 'A': return ARCHIVED;
                case 'C': return COMPLETED;
                case 'F': return PENDING;
                case 'L': return LOCKED;
                case 'R': return RUNNING;
                case 'W': return WAITING;
                default: return COMPLETED;
            }
        }

        /**
         * Only String input reaches toEnum. null, a Character such as 'W', or the State constant
         * itself all return null. The declared APIException can only come from that toEnum call.
         */
        public static State fromObject(final Object data) throws APIException
        {
            if (!(data instanceof String))
                return null;
            return TextUtils.toEnum(CLASS, (String)data);
        }
    }

    /** The Build's execution process. */
    public enum Process {
        /** The default process for new Builds. */
        BUILD('B'),
        /** Clobber. */
        CLOBBER('N'),
        /** Purge. */
        PURGE('P');

        /**
         * The class literal is given to TextUtils.toEnum when fromObject parses a string.
         */
        public static final Class<Process>       CLASS = Process.class;
        /**
         * This is the code read back by fromDB. CLOBBER uses 'N', not its first letter.
         */
        public final char               code;

        private Process(final char code)
        {
            this.code = code;
        }

        /**
         * Maps a stored code back to its constant. Unknown characters default to BUILD, which is
         * also the field default for a new build, so 'X' yields BUILD.
         */
        public static Process fromDB(final char data)
        {
            switch (data)
            {
                case 'B': return BUILD;
                case 'N': return CLOBBER;
                case 'P': return PURGE;
                default: return BUILD;
            }
        }

        /**
         * Any non-String, including null or a Process constant, returns null, which setProcess
         * then ignores. Strings are resolved by TextUtils.toEnum against this enum's class.
         */
        public static Process fromObject(final Object data) throws APIException
        {
            if (!(data instanceof String))
                return null;

            return TextUtils.toEnum(CLASS, (String)data);
        }
    }

    /** The Build's result. */
    public enum Result {
        /** NONE is initial, no result yet. */
        NONE(' '),
        /** Still running. */
        RUNNING('R'),
        /** PASSED. */
        PASSED('P'),
        /** Warning from a filter. */
        WARNING_FILTER('N'),
        /** Warning from a failed step. */
        WARNING_FAILED_STEP('W'),
        /** FAILED. */
        FAILED('F');

        /**
         * The class literal is given to TextUtils.toEnum when fromObject parses a string.
         */
        public static final Class<Result>       CLASS = Result.class;
        /**
         * NONE's code is a space, and both WARNING_FILTER ('N') and WARNING_FAILED_STEP ('W')
         * differ from their initials.
         */
        public final char               code;

        private Result(final char code)
        {
            this.code = code;
        }

        /**
         * The space code and every unrecognised character both give NONE, so for example 'X' reads
         * as no result yet. 'R' gives Result.RUNNING, which is a separate constant from
         * State.RUNNING.
         */
        public static Result fromDB(final char data)
        {
            switch (data)
            {
                case 'F': return FAILED;
                case 'N': return WARNING_FILTER;
                case 'P': return PASSED;
                case 'R': return RUNNING;
                case 'W': return WARNING_FAILED_STEP;
                case ' ': return NONE;
                default: return NONE;
            }
        }

        /**
         * Any non-String, including null or a Result constant, returns null, which setResult
         * ignores so the current result stays. Strings are resolved through TextUtils.toEnum with
         * this enum's class.
         */
        public static Result fromObject(final Object data) throws APIException
        {
            if (!(data instanceof String))
                return null;

            return TextUtils.toEnum(CLASS, (String)data);
        }
    }
}
