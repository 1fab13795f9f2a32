/*
 * Holds one step's settings as a mutable record with defaults, and converts it to and from flat
 * object arrays in two positional layouts chosen by API version. Three nested enums map stored
 * codes to failure handling, threading mode and step kind. Three flags record whether the command,
 * condition and else-command texts were assigned. Serialization writes null for any unassigned
 * text, and diff compares the matching key instead of the texts unless both sides assigned them.
 * sanityCheck validates the identifiers and repairs the directory, and clone copies every field
 * declared here except the UUID.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class StepDBO extends UUIDKeyedDBObject<StepDBO> implements Cloneable, Diffable<StepDBO> {

  /**
   * Returned by getTypeKey and used as the entity name in the UUID error raised by sanityCheck.
   */
  public static final String  TYPE_KEY = "Step";
  public static final char    FLAG_DEACTIVATE = 'D';
  public static final String  AUDIT_KEY_STEP_UUID = "sxStepUuid";
  public static final String  AUDIT_KEY_STEP_DESCRIPTION = "sxStepDescription";

  @Override public String getTypeKey() {
    return TYPE_KEY;
  }

  /**
   * A step counts as live once it carries a non-empty UUID. clone explicitly clears the UUID on
   * its copy.
   */
  @Override public boolean isLive() {
    return !TextUtils.isEmpty(getUuid());
  }

  /**
   * Each constant carries the one-letter code kept in storage, and fromDB maps that letter back to
   * the constant.
   */
  public enum OnFail {
    HALT        ('H'),
    CONTINUE    ('C');

    @Deprecated public static final Class<OnFail> CLASS = OnFail.class;

    public final char code;

    OnFail(final char code) {
      this.code = code;
    }

    /**
     * Any letter other than 'C' or 'H' falls back to HALT, so 'x' yields HALT. This differs from
     * the field default, which is CONTINUE.
     */
    public static OnFail fromDB(char code) {
      switch (code) {
        case 'C':
          return OnFail.CONTINUE;
        case 'H':
          return OnFail.HALT;
      }
      return OnFail.HALT;
    }

    /**
     * Conversion of an arbitrary value is left to TextUtils.toEnum with the CLASS constant.
     * fromArray uses this for array slot 10.
     */
    public static OnFail fromObject(Object o) throws APIException {
      return TextUtils.toEnum(CLASS, o);
    }

  }

  /**
   * Each constant carries its one-letter storage code. JOIN is a third mode beside the plain yes
   * and no.
   */
  public enum Threaded {
    NO      ('N'),
    YES     ('Y'),
    JOIN    ('J');

    @Deprecated public static final Class<Threaded> CLASS = Threaded.class;

    public final char code;

    Threaded(final char code) {
      this.code = code;
    }

    /**
     * Unrecognised letters fall back to NO, so 'J' gives JOIN but 'j' gives NO because the switch
     * is case-sensitive.
     */
    public static Threaded fromDB(char code) {
      switch (code) {
        case 'Y':
          return Threaded.YES;
        case 'N':
          return Threaded.NO;
        case 'J':
          return Threaded.JOIN;
      }
      return Threaded.NO;
    }

    public static Threaded fromObject(Object o) throws APIException {
      return TextUtils.toEnum(CLASS, o);
    }

  }

  /**
   * Unlike the other two enums, step kinds are stored by constant name rather than by a letter
   * code.
   */
  public enum StepType {
    WHILE     ,
    FOR       ,
    REGULAR   ,
    INLINE    ,
    IF
    ;

    @Deprecated public static final Class<StepType> CLASS = StepType.class;
    /**
     * Always equals name(), so WHILE.type is "WHILE".
     */
    @Deprecated public final String type = name();

    /**
     * Matching uses String.equals against each constant name, so it is exact and case-sensitive.
     * Both "while" and a null argument fall through to REGULAR.
     */
    public static StepType fromDB(String type) {
      for (StepType st : StepType.values()) {
        if (st.name().equals(type)) {
          return st;
        }
      }
      return REGULAR;
    }

    public static StepType fromObject(Object o) throws APIException {
      return TextUtils.toEnum(CLASS, o);
    }

  }

  /**
   * Required by sanityCheck, which rejects a step with an empty project UUID.
   */
  private String      projectUuid = null;
  private int         stepOrdinal = 0;
  private String      environmentUuid = null;
  private String      filterSetUuid = null;
  private String      inlineChainUuid = null;
  private String      description = "";
  /**
   * Defaults to the root path, and sanityCheck restores "/" whenever the directory is empty.
   */
  private String      directory = "/";
  private int         passNotify = 0;
  private int         failNotify = 0;
  /**
   * Defaults to CONTINUE, while OnFail.fromDB falls back to HALT for an unknown code.
   */
  private OnFail      onFail = OnFail.CONTINUE;
  private String      selectorUuid = null;
  private Threaded    threaded = Threaded.NO;
  private boolean     absolute = false;
  /**
   * Starts at 300. Setters and fromArray accept any int without range checks.
   */
  private int         timeout = 300;
  private int         level = 0;
  private boolean     broadcast = false;
  /**
   * The command key is compared by diff whenever the two command texts are not both assigned.
   * Neither array layout carries any of the three key fields.
   */
  private String      commandKey = "";
  private String      commandText = null;
  private String      elseCommandKey = "";
  private String      elseCommandText = null;
  private String      elseInlineUuid = null;
  private String      passChainUuid = null;
  private String      failChainUuid = null;
  private boolean     active = true;
  private boolean     passWait = false;
  private boolean     failWait = false;
  private String      conditionKey = "";
  private String      conditionText = null;
  /**
   * The loop limit starts at 100. Whether reaching it counts as failure is held separately in
   * failAtMaxIterations, which starts as false.
   */
  private int         maxIterations = 100;
  private boolean     failAtMaxIterations = false;
  private StepType    stepType = StepType.REGULAR;
  /**
   * Present only in the V3 array layout, at index 29, so it is lost when a step goes through the
   * V1 layout.
   */
  private String      stepProviderAlias = null;

  // Whether the text fields were explicitly assigned; unassigned ones are serialized as null
  private boolean commandTextSet = false;
  private boolean conditionTextSet = false;
  private boolean elseCommandTextSet = false;

  public boolean getAbsolute() {
    return absolute;
  }

  public boolean getActive() {
    return active;
  }

  public boolean getBroadcast() {
    return broadcast;
  }

  public String getCommandKey() {
    return commandKey;
  }

  public String getCommandText() {
    return commandText;
  }

  public String getConditionKey() {
    return conditionKey;
  }

  public String getConditionText() {
    return conditionText;
  }

  public String getDescription() {
    return description;
  }

  public String getDirectory() {
    return directory;
  }

  public String getElseCommandKey() {
    return elseCommandKey;
  }

  public String getElseCommandText() {
    return elseCommandText;
  }

  public String getElseInlineUuid() {
    return elseInlineUuid;
  }

  public String getEnvironmentUuid() {
    return environmentUuid;
  }

  public boolean getFailAtMaxIterations() {
    return failAtMaxIterations;
  }

  public String getFailChainUuid() {
    return failChainUuid;
  }

  public int getFailNotify() {
    return failNotify;
  }

  public boolean getFailWait() {
    return failWait;
  }

  public String getFilterSetUuid() {
    return filterSetUuid;
  }

  public String getInlineChainUuid() {
    return inlineChainUuid;
  }

  public int getLevel() {
    return level;
  }

  public int getMaxIterations() {
    return maxIterations;
  }

  public OnFail getOnFail() {
    return onFail;
  }

  public String getPassChainUuid() {
    return passChainUuid;
  }

  public int getPassNotify() {
    return passNotify;
  }

  public boolean getPassWait() {
    return passWait;
  }

  public String getProjectUuid() {
    return projectUuid;
  }

  public String getSelectorUuid() {
    return selectorUuid;
  }

  public int getStepOrdinal() {
    return stepOrdinal;
  }

  public String getStepProviderAlias() {
    return stepProviderAlias;
  }

  public StepType getStepType() {
    return stepType;
  }

  public Threaded getThreaded() {
    return threaded;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setAbsolute(final boolean absolute) {
    this.absolute = absolute;
  }

  public void setActive(final boolean active) {
    this.active = active;
  }

  public void setBroadcast(final boolean broadcast) {
    this.broadcast = broadcast;
  }

  public void setCommandKey(final String commandKey) {
    this.commandKey = commandKey;
  }

  /**
   * Set the command text to be executed.
   *
   * @param commandText command text to be executed
   */
  public void setCommandText(final String commandText) {
    this.commandText = commandText;
    // The flag is raised even when null is passed, so setCommandText(null) still switches diff to
    // text comparison. It also makes serialization emit the (null) text.
    this.commandTextSet = true;
  }

  public void setConditionKey(final String conditionKey) {
    this.conditionKey = conditionKey;
  }

  /**
   * Set the step's condition text.
   *
   * @param conditionText condition text
   */
  public void setConditionText(final String conditionText) {
    this.conditionText = conditionText;
    // As with the command text, any call marks the condition text as assigned, whatever the value.
    this.conditionTextSet = true;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setDirectory(final String directory) {
    this.directory = directory;
  }

  public void setElseCommandKey(final String commandKey) {
    this.elseCommandKey = commandKey;
  }

  public void setElseCommandText(final String commandText) {
    this.elseCommandText = commandText;
    // Marks the else-command text as assigned, which controls both how it is serialized and how
    // diff compares it.
    this.elseCommandTextSet = true;
  }

  public void setElseInlineUuid(String newElseInlineUuid) {
    elseInlineUuid = newElseInlineUuid;
  }

  public void setEnvironmentUuid(final String environmentId) {
    environmentUuid = environmentId;
  }

  public void setFailAtMaxIterations(boolean newFail) {
    failAtMaxIterations = newFail;
  }

  public void setFailChainUuid(String newFailChainUuid) {
    failChainUuid = newFailChainUuid;
  }

  public void setFailNotify(int failNotify) {
    this.failNotify = failNotify;
  }

  public void setFailWait(boolean failWait) {
    this.failWait = failWait;
  }

  public void setFilterSetUuid(String newFilterSetUuid) {
    filterSetUuid = newFilterSetUuid;
  }

  public void setInlineChainUuid(String newInlineChainUuid) {
    inlineChainUuid = newInlineChainUuid;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setMaxIterations(int maxIterations) {
    this.maxIterations = maxIterations;
  }

  public void setOnFail(OnFail onFail) {
    // A null argument is ignored and the previous value stays. As a result, a null result from
    // OnFail.fromObject in fromArray leaves the current value in place.
    if (onFail != null) {
      this.onFail = onFail;
    }
  }

  public void setPassChainUuid(String newPassChainUuid) {
    passChainUuid = newPassChainUuid;
  }

  public void setPassNotify(int passNotify) {
    this.passNotify = passNotify;
  }

  public void setPassWait(boolean passWait) {
    this.passWait = passWait;
  }

  public void setProjectUuid(String newProjectUuid) {
    projectUuid = newProjectUuid;
  }

  public void setSelectorUuid(String newSelectorUuid) {
    selectorUuid = newSelectorUuid;
  }

  public void setStepOrdinal(final int stepOrdinal) {
    this.stepOrdinal = stepOrdinal;
  }

  public void setStepProviderAlias(String newAlias) {
    stepProviderAlias = newAlias;
  }

  /**
   * There is no null guard here, unlike setOnFail and setThreaded, so a null passed in is stored
   * as is.
   */
  public void setStepType(StepType stepType) {
    this.stepType = stepType;
  }

  public void setThreaded(final Threaded threaded) {
    // Null is ignored, keeping the earlier mode (NO by default).
    if (threaded != null) {
      this.threaded = threaded;
    }
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Checks run in order, UUID first, then project UUID, and the first failure is thrown. The
   * method also mutates the step it is given, so even a passing call can change its directory.
   */
  public static void sanityCheck(StepDBO step) throws APIException {
    if (TextUtils.isEmpty(step.getUuid())) {
      throw APIException.invalid(TYPE_KEY, "UUID");
    }
    if (TextUtils.isEmpty(step.getProjectUuid())) {
      throw APIException.invalid("Project", "UUID");
    }
    if (TextUtils.isEmpty(step.getDirectory())) {
      // An empty directory such as "" is replaced with "/" rather than rejected.
      step.setDirectory("/");
    }
  }

  /**
   * Compares this step as the before state with the given after state, reporting each field under
   * a label through a DiffContext built on the callback. Neither the UUID nor the project UUID is
   * compared.
   */
  @Override public void diff(final StepDBO after, final DiffCallback cb) {
    final DiffContext diff = new DiffContext(cb);
    diff.diff("StepOrdinal", getStepOrdinal(), after.getStepOrdinal());
    diff.diff("Environment", getEnvironmentUuid(), after.getEnvironmentUuid());
    diff.diff("Filter", getFilterSetUuid(), after.getFilterSetUuid());
    diff.diff("InlineChain", getInlineChainUuid(), after.getInlineChainUuid());
    // The description is compared token by token rather than as a single value.
    diff.diffTokenized("Description", getDescription(), after.getDescription());
    diff.diff("Directory", getDirectory(), after.getDirectory());
    diff.diff("PassNotify", getPassNotify(), after.getPassNotify());
    diff.diff("FailNotify", getFailNotify(), after.getFailNotify());
    diff.diff("OnFail", getOnFail(), after.getOnFail());
    diff.diff("Selector", getSelectorUuid(), after.getSelectorUuid());
    diff.diff("Threaded", getThreaded(), after.getThreaded());
    diff.diff("Absolute", getAbsolute(), after.getAbsolute());
    diff.diff("Timeout", getTimeout(), after.getTimeout());
    diff.diff("Level", getLevel(), after.getLevel());
    diff.diff("Broadcast", getBroadcast(), after.getBroadcast());
    // Texts are compared only when both sides assigned them. For example, if this step came from
    // fromArray (flag true) and the after step only had setCommandKey called (flag false), the two
    // command keys are compared instead.
    if (commandTextSet && after.commandTextSet) {
      diff.diffTokenized("Command", getCommandText(), after.getCommandText());
    } else {
      diff.diff("Command", getCommandKey(), after.getCommandKey());
    }
    diff.diff("PassChain", getPassChainUuid(), after.getPassChainUuid());
    diff.diff("FailChain", getFailChainUuid(), after.getFailChainUuid());
    diff.diff("Active", getActive(), after.getActive());
    diff.diff("PassWait", getPassWait(), after.getPassWait());
    diff.diff("FailWait", getFailWait(), after.getFailWait());
    // Follows the same rule as the command: condition texts are compared only when both flags are
    // set, otherwise the condition keys are.
    if (conditionTextSet && after.conditionTextSet) {
      diff.diffTokenized("Condition", getConditionText(), after.getConditionText());
    } else {
      diff.diff("Condition", getConditionKey(), after.getConditionKey());
    }
    diff.diff("MaxIterations", getMaxIterations(), after.getMaxIterations());
    diff.diff("StepType", getStepType(), after.getStepType());
    // The else command follows the same both-sides-assigned rule, falling back to the else-command
    // keys.
    if (elseCommandTextSet && after.elseCommandTextSet) {
      diff.diffTokenized("ElseCommand", getElseCommandText(), after.getElseCommandText());
    } else {
      diff.diff("ElseCommand", getElseCommandKey(), after.getElseCommandKey());
    }
    diff.diff("ElseInline", getElseInlineUuid(), after.getElseInlineUuid());
    diff.diff("FailAtMaxIterations", getFailAtMaxIterations(), after.getFailAtMaxIterations());
    diff.diff("StepProvider", getStepProviderAlias(), after.getStepProviderAlias());
  }

  /**
   * Builds a fresh instance through the public setters rather than by copying fields. That is why
   * the three text flags on the copy end up set regardless of the source.
   */
  @Override public StepDBO clone() {
    final StepDBO clone = new StepDBO();
    // The copy is given a null UUID so it does not share the source's identity. A UUID must be
    // assigned before sanityCheck will accept it.
    clone.setUuid(null);
    clone.setProjectUuid(getProjectUuid());

    clone.setStepOrdinal(getStepOrdinal());
    clone.setEnvironmentUuid(getEnvironmentUuid());
    clone.setFilterSetUuid(getFilterSetUuid());
    clone.setInlineChainUuid(getInlineChainUuid());
    clone.setDescription(getDescription());
    clone.setDirectory(getDirectory());
    clone.setPassNotify(getPassNotify());
    clone.setFailNotify(getFailNotify());
    clone.setOnFail(getOnFail());
    clone.setSelectorUuid(getSelectorUuid());
    clone.setThreaded(getThreaded());
    clone.setAbsolute(getAbsolute());
    clone.setTimeout(getTimeout());
    clone.setLevel(getLevel());
    clone.setBroadcast(getBroadcast());
    // The text setters always mark text as explicitly set on the copy, even if the source never
    // set it, so the copy serializes its texts rather than null. The key fields are copied as well.
    clone.setCommandKey(getCommandKey());
    clone.setCommandText(getCommandText());
    clone.setPassChainUuid(getPassChainUuid());
    clone.setFailChainUuid(getFailChainUuid());
    clone.setActive(getActive());
    clone.setPassWait(getPassWait());
    clone.setFailWait(getFailWait());
    clone.setConditionKey(getConditionKey());
    clone.setConditionText(getConditionText());
    clone.setMaxIterations(getMaxIterations());
    clone.setStepType(getStepType());
    clone.setElseCommandKey(getElseCommandKey());
    clone.setElseCommandText(getElseCommandText());
    clone.setElseInlineUuid(getElseInlineUuid());
    clone.setFailAtMaxIterations(getFailAtMaxIterations());
    clone.setStepProviderAlias(getStepProviderAlias());
    return clone;
  }

  @Override public String toString() {
    // Prints every text field regardless of its assigned flag. Some labels differ from the field
    // names, for example stepId for the ordinal and envId for the environment UUID.
    return new StringBuilder(1024)
        .append(getClass().getSimpleName()).append("[uuid=").append(getUuid())
        .append(",projectId=").append(getProjectUuid())
        .append(",stepId=").append(getStepOrdinal())
        .append(",envId=").append(getEnvironmentUuid())
        .append(",filterUuid=").append(getFilterSetUuid())
        .append(",inlineChainUuid=").append(getInlineChainUuid())
        .append(",description=").append(getDescription())
        .append(",stepType=").append(getStepType())
        .append(",dir=").append(getDirectory())
        .append(",passNotify=").append(getPassNotify())
        .append(",failNotify=").append(getFailNotify())
        .append(",onFail=").append(getOnFail())
        .append(",selectorId=").append(getSelectorUuid())
        .append(",threaded=").append(getThreaded())
        .append(",absolute=").append(getAbsolute())
        .append(",timeout=").append(getTimeout())
        .append(",maxIterations=").append(getMaxIterations())
        .append(",failAtIterations=").append(getFailAtMaxIterations())
        .append(",level=").append(getLevel())
        .append(",broadcast=").append(getBroadcast())
        .append(",commandKey=").append(getCommandKey())
        .append(",commandText=").append(getCommandText())
        .append(",conditionKey=").append(getConditionKey())
        .append(",conditionText=").append(getConditionText())
        .append(",elseCommandKey=").append(getElseCommandKey())
        .append(",elseCommandText=").append(getElseCommandText())
        .append(",passChainUuid=").append(getPassChainUuid())
        .append(",failChainUuid=").append(getFailChainUuid())
        .append(",elseInlineUuid=").append(getElseInlineUuid())
        .append(",active=").append(getActive())
        .append(",passWait=").append(getPassWait())
        .append(",failWait=").append(getFailWait())
        .append(",stepProviderAlias=").append(getStepProviderAlias())
        .toString();
  }

  /**
   * Produces the 29-slot layout whose positions must match fromArrayV1 index for index. Unassigned
   * texts at slots 17, 23 and 26 are written as null. The enums are placed as enum constants, not
   * letter codes.
   */
  private Object[] toArrayV1() {
    return new Object[] {
                        getUuid(),
                        getProjectUuid(),
                        getStepOrdinal(),
                        getEnvironmentUuid(),
                        getFilterSetUuid(),
                        getInlineChainUuid(),
                        getDescription(),
                        getDirectory(),
                        getPassNotify(),
                        getFailNotify(),
                        getOnFail(),
                        getSelectorUuid(),
                        getThreaded(),
                        getAbsolute(),
                        getTimeout(),
                        getLevel(),
                        getBroadcast(),
                        commandTextSet ? getCommandText() : null,
                        getPassChainUuid(),
                        getFailChainUuid(),
                        getActive(),
                        getPassWait(),
                        getFailWait(),
                        conditionTextSet ? getConditionText() : null,
                        getMaxIterations(),
                        getStepType(),
                        elseCommandTextSet ? getElseCommandText() : null,
                        getElseInlineUuid(),
                        getFailAtMaxIterations()
                        };
  }

  /**
   * Fills this instance in place and returns it. Each slot is converted with the field's current
   * value passed as the fallback argument, so defaults or earlier values feed the conversion.
   */
  private StepDBO fromArrayV1(Object[] data) throws APIException {
    // The expected length of 29 is checked before any slot is read.
    checkArray(29, data);
    setUuid(TextUtils.toString(data[0], getUuid()));
    setProjectUuid(TextUtils.toString(data[1], getProjectUuid()));
    setStepOrdinal(TextUtils.toInt(data[2], getStepOrdinal()));
    setEnvironmentUuid(TextUtils.toString(data[3], getEnvironmentUuid()));
    setFilterSetUuid(TextUtils.toString(data[4], getFilterSetUuid()));
    setInlineChainUuid(TextUtils.toString(data[5], getInlineChainUuid()));
    setDescription(TextUtils.toString(data[6], getDescription()));
    setDirectory(TextUtils.toString(data[7], getDirectory()));
    setPassNotify(TextUtils.toInt(data[8], getPassNotify()));
    setFailNotify(TextUtils.toInt(data[9], getFailNotify()));
    // A null conversion result is discarded by setOnFail, keeping the current value. The same
    // holds for Threaded at slot 12.
    setOnFail(OnFail.fromObject(data[10]));
    setSelectorUuid(TextUtils.toString(data[11], getSelectorUuid()));
    setThreaded(Threaded.fromObject(data[12]));
    setAbsolute(TextUtils.toBoolean(data[13], getAbsolute()));
    setTimeout(TextUtils.toInt(data[14], getTimeout()));
    setLevel(TextUtils.toInt(data[15], getLevel()));
    setBroadcast(TextUtils.toBoolean(data[16], getBroadcast()));
    // Calling the text setter marks the text as assigned. After fromArray all three text flags are
    // therefore true, and a later toArray writes the texts back.
    setCommandText(TextUtils.toString(data[17], getCommandText()));
    setPassChainUuid(TextUtils.toString(data[18], getPassChainUuid()));
    setFailChainUuid(TextUtils.toString(data[19], getFailChainUuid()));
    setActive(TextUtils.toBoolean(data[20], getActive()));
    setPassWait(TextUtils.toBoolean(data[21], getPassWait()));
    setFailWait(TextUtils.toBoolean(data[22], getFailWait()));
    setConditionText(TextUtils.toString(data[23], getConditionText()));
    setMaxIterations(TextUtils.toInt(data[24], getMaxIterations()));
    // setStepType stores whatever StepType.fromObject returns, with no fallback to the current
    // kind.
    setStepType(StepType.fromObject(data[25]));
    setElseCommandText(TextUtils.toString(data[26], getElseCommandText()));
    setElseInlineUuid(TextUtils.toString(data[27], getElseInlineUuid()));
    // This slot falls back to false rather than to the current value, unlike the other boolean
    // slots.
    setFailAtMaxIterations(TextUtils.toBoolean(data[28], false));
    return this;
  }

  /**
   * Repeats the V1 slots in the same order and appends the provider alias, so the V1 array is a
   * 29-element prefix of this 30-element one.
   */
  private Object[] toArrayV3() {
    return new Object[] {
                        getUuid(),
                        getProjectUuid(),
                        getStepOrdinal(),
                        getEnvironmentUuid(),
                        getFilterSetUuid(),
                        getInlineChainUuid(),
                        getDescription(),
                        getDirectory(),
                        getPassNotify(),
                        getFailNotify(),
                        getOnFail(),
                        getSelectorUuid(),
                        getThreaded(),
                        getAbsolute(),
                        getTimeout(),
                        getLevel(),
                        getBroadcast(),
                        commandTextSet ? getCommandText() : null,
                        getPassChainUuid(),
                        getFailChainUuid(),
                        getActive(),
                        getPassWait(),
                        getFailWait(),
                        conditionTextSet ? getConditionText() : null,
                        getMaxIterations(),
                        getStepType(),
                        elseCommandTextSet ? getElseCommandText() : null,
                        getElseInlineUuid(),
                        getFailAtMaxIterations(),
                        getStepProviderAlias()
                        };
  }

  /**
   * Mirrors fromArrayV1 slot for slot and adds slot 29. Apart from that slot, conversion and
   * fallback behave the same way.
   */
  private StepDBO fromArrayV3(Object[] data) throws APIException {
    // The expected length here is 30, so a 29-slot V1 array passed to this reader does not meet
    // it.
    checkArray(30, data);
    setUuid(TextUtils.toString(data[0], getUuid()));
    setProjectUuid(TextUtils.toString(data[1], getProjectUuid()));
    setStepOrdinal(TextUtils.toInt(data[2], getStepOrdinal()));
    setEnvironmentUuid(TextUtils.toString(data[3], getEnvironmentUuid()));
    setFilterSetUuid(TextUtils.toString(data[4], getFilterSetUuid()));
    setInlineChainUuid(TextUtils.toString(data[5], getInlineChainUuid()));
    setDescription(TextUtils.toString(data[6], getDescription()));
    setDirectory(TextUtils.toString(data[7], getDirectory()));
    setPassNotify(TextUtils.toInt(data[8], getPassNotify()));
    setFailNotify(TextUtils.toInt(data[9], getFailNotify()));
    setOnFail(OnFail.fromObject(data[10]));
    setSelectorUuid(TextUtils.toString(data[11], getSelectorUuid()));
    setThreaded(Threaded.fromObject(data[12]));
    setAbsolute(TextUtils.toBoolean(data[13], getAbsolute()));
    setTimeout(TextUtils.toInt(data[14], getTimeout()));
    setLevel(TextUtils.toInt(data[15], getLevel()));
    setBroadcast(TextUtils.toBoolean(data[16], getBroadcast()));
    setCommandText(TextUtils.toString(data[17], getCommandText()));
    setPassChainUuid(TextUtils.toString(data[18], getPassChainUuid()));
    setFailChainUuid(TextUtils.toString(data[19], getFailChainUuid()));
    setActive(TextUtils.toBoolean(data[20], getActive()));
    setPassWait(TextUtils.toBoolean(data[21], getPassWait()));
    setFailWait(TextUtils.toBoolean(data[22], getFailWait()));
    setConditionText(TextUtils.toString(data[23], getConditionText()));
    setMaxIterations(TextUtils.toInt(data[24], getMaxIterations()));
    setStepType(StepType.fromObject(data[25]));
    setElseCommandText(TextUtils.toString(data[26], getElseCommandText()));
    setElseInlineUuid(TextUtils.toString(data[27], getElseInlineUuid()));
    setFailAtMaxIterations(TextUtils.toBoolean(data[28], false));
    // The provider alias in the last slot falls back to the current alias.
    setStepProviderAlias(TextUtils.toString(data[29], getStepProviderAlias()));
    return this;
  }

  /**
   * Without a version, the newest 30-slot V3 layout is written.
   */
  public Object[] toArray() {
    return toArrayV3();
  }

  public Object[] toArray(Version version) throws APIException {
    // Selection goes by enum ordinal: V3 and any version declared after it get the V3 layout, and
    // every earlier version gets the 29-slot V1 layout.
    if (version.ordinal() >= Version.V3.ordinal()) {
      return toArrayV3();
    } else {
      return toArrayV1();
    }
  }

  /**
   * Without a version, the input is read as a 30-slot V3 array.
   */
  public StepDBO fromArray(Object[] data) throws APIException {
    return fromArrayV3(data);
  }

  public StepDBO fromArray(Object[] data, Version version) throws APIException {
    // The same ordinal rule as toArray(Version) decides the layout, so a writer and reader given
    // the same version agree on the slot count.
    if (version.ordinal() >= Version.V3.ordinal()) {
      return fromArrayV3(data);
    } else {
      return fromArrayV1(data);
    }
  }

}
