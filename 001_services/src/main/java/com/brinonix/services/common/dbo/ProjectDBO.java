/*
 * Holds one project's settings together with an ordered list of StepDBO children, and converts the
 * settings to and from positional Object arrays in two layouts chosen by Version. Each step
 * carries its owning project's UUID and a 1-based ordinal; the step-editing methods insert or
 * remove by list position and then renumber the ordinals from the first affected slot. setUuid
 * pushes the project UUID down to every step in the list, including when a UUID is read back from
 * an array. clone produces an unsaved copy with cloned steps and reset snapshot fields, and diff
 * reports field-by-field changes through a DiffContext built on the caller's callback.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.Snapshottable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ProjectDBO extends UUIDKeyedDBObject<ProjectDBO> implements Cloneable, Snapshottable, Diffable<ProjectDBO>
{
    /**
     * Returned by getTypeKey and used as the type name in the error thrown by sanityCheckUuid.
     */
    public final static String TYPE_KEY = "Project";

	public static final char ACTIVE_YES     = 'Y';
	public static final char ACTIVE_NO      = 'N';

    /**
     Audit key containing a project-UUID being clobbered
     */
    public static final String AUDIT_KEY_PROJECT_CLOBBER_UUID = "sxProjectClobberUuid";

    /**
     Audit Key containing a project name
     */
    public static final String AUDIT_KEY_PROJECT_NAME = "sxProjectName";

    /**
     Audit key containing a project-UUID
     */
    public static final String AUDIT_KEY_PROJECT_UUID = "sxProjectUuid";

    public static final String AUDIT_TYPE_CLOBBER_CANCEL = "ClobberCancel";
    public static final String AUDIT_TYPE_CLOBBER_DONE   = "ClobberDone";
    public static final String AUDIT_TYPE_CLOBBER_FAIL   = "ClobberFail";
    public static final String AUDIT_TYPE_CLOBBER_START  = "ClobberStart";

    /**
     Flag that skip step check step loading for this project
     */
    public static final char FLAG_SKIP_STEP_LOAD = 'S';

    public static final char STICKY_YES = 'Y';
	public static final char STICKY_NO  = 'N';

    /**
     * Position i in this list is expected to hold the step with ordinal i + 1; getSteps hands out
     * this same list, so edits made through it skip the renumbering the step methods below
     * perform.
     */
    private ArrayList<StepDBO> steps = new ArrayList<>();

	private int level		   = 0;
	private String name = null;
	private String buildClassUuid = null;
	private String selectorUuid   = null;
	/**
	 * Default tag for a new project; clone copies the current tag rather than restoring this
	 * default.
	 */
	private String tag            = "BUILD_$B";
	private String environmentUuid = null;
	private boolean active     = true;
	private int startNotify    = 0;
	private int passNotify     = 0;
	private int failNotify     = 0;
	private int maxThread      = 0;
	private int runLimit	   = 0;
	private String tagSyncUuid = null;
	private boolean sticky     = false;
	private String passChainUuid = null;
	private String failChainUuid = null;
    private boolean isDefaultSnapshot = false;
    /**
     * Starting marker for the snapshot reference; clone resets to this same value, so a fresh
     * object and a clone begin with identical snapshot state.
     */
    private String snapshotUuid = "!Snapshot";
	private String parentUuid = null;
	private String snapshotSetUuid = null;
	private int snapshotSetOrder = 0;
	private boolean isMJC = false;
	private String defaultStepProviderAlias = null;

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
    public boolean isLive()
    {
        // A project counts as live once it has a non-empty UUID, so a clone, whose UUID is set to
        // null, is not live until a UUID is assigned.
        return !TextUtils.isEmpty(getUuid());
    }

    /**
     * Static guard for callers holding only a UUID string: throws the invalid-UUID APIException on
     * null or empty input and does nothing otherwise.
     */
    public static void sanityCheckUuid(String projectUuid) throws APIException {
        if (TextUtils.isEmpty(projectUuid)) {
            throw APIException.invalid(TYPE_KEY, "UUID");
        }
    }

    public boolean getActive()                   { return this.active; }
    public String getBuildClassUuid()            { return this.buildClassUuid; }
    public String getDefaultStepProviderAlias()  { return this.defaultStepProviderAlias; }
    public String getEnvironmentUuid()           { return this.environmentUuid; }
    public String getFailChainUuid()             { return this.failChainUuid; }
    public int    getFailNotify()                { return this.failNotify; }
    public int    getLevel()                     { return this.level; }
    public int    getMaxThread()                 { return this.maxThread; }
    public String getName()                      { return this.name; }
    public String getParentUuid()				 { return this.parentUuid; }
    public String getPassChainUuid()             { return this.passChainUuid; }
    public int    getPassNotify()                { return this.passNotify; }
    public int    getRunLimit()                  { return this.runLimit; }
    public String getSelectorUuid()              { return this.selectorUuid; }
    public String getSnapshotUuid()				 { return this.snapshotUuid; }
	public int 	  getSnapshotSetOrder()			 { return this.snapshotSetOrder; }
	public String getSnapshotSetUuid()			 { return this.snapshotSetUuid; }
    public int    getStartNotify()               { return this.startNotify; }
    public boolean getSticky()                   { return this.sticky; }
    public String getTag()                       { return this.tag; }
    public String getTagSyncUuid()               { return this.tagSyncUuid; }
    public boolean isDefaultSnapshot()			 { return this.isDefaultSnapshot; }
    public boolean isMJC() { return this.isMJC; }

    public void setActive(boolean active) { this.active = active; }
    public void setBuildClassUuid(String buildClass) { this.buildClassUuid = buildClass; }
    public void setDefaultStepProviderAlias(String newDefaultStepProviderAlias) { this.defaultStepProviderAlias = newDefaultStepProviderAlias; }
    public void setDefaultSnapshot(boolean isDefault) { this.isDefaultSnapshot = isDefault; }
	public void setEnvironmentUuid(String newEnvironmentUuid) { this.environmentUuid = newEnvironmentUuid; }
    public void setFailChainUuid(String newFailChainUuid) { this.failChainUuid = newFailChainUuid; }
    public void setFailNotify(int notify) { this.failNotify = notify; }
    public void setIsMJC(boolean newIsMJC) { this.isMJC = newIsMJC; }
	public void setLevel(int level) { this.level = level; }
    public void setMaxThread(int maxThread) { this.maxThread = maxThread; }
    /**
     * Trims surrounding whitespace so "  Nightly " is stored as "Nightly"; null stays null instead
     * of throwing.
     */
    public void setName(String name) { this.name = (name == null ? null : name.trim()); }
	public void setParentUuid(String newParentUuid) { this.parentUuid = newParentUuid; }
    public void setPassChainUuid(String newPassChainUuid) { this.passChainUuid = newPassChainUuid; }
    public void setPassNotify(int notify) { this.passNotify = notify; }
    public void setSnapshotUuid(String newSnapshotUuid) { this.snapshotUuid = newSnapshotUuid; }
	public void setSnapshotSetUuid(String newSnapshotSetUuid) { this.snapshotSetUuid = newSnapshotSetUuid; }
	public void setSnapshotSetOrder(int newSnapshotSetOrder) { this.snapshotSetOrder = newSnapshotSetOrder; }

    @Override
    public void setUuid(String newUuid) {
        super.setUuid(newUuid);
        for (StepDBO dbo : getSteps()) {
            dbo.setProjectUuid(newUuid);
        }
    }
    
    public void setRunLimit(int newRunLimit) { this.runLimit = newRunLimit; }
    /**
     * Empty strings are stored as null, so "" and null read back, serialize and diff the same way.
     */
    public void setSelectorUuid(String selectorId) { this.selectorUuid = (TextUtils.isEmpty(selectorId) ? null : selectorId); }
    public void setStartNotify(int notify) { this.startNotify = notify; }
	public void setSticky(boolean sticky) { this.sticky = sticky; }
    /**
     * Trims like setName; passing null replaces the default tag with null.
     */
    public void setTag(String tag) { this.tag = (tag == null ? null : tag.trim()); }
    public void setTagSyncUuid(String newTagSyncUuid) { this.tagSyncUuid = newTagSyncUuid; }

    /**
     * Builds an unsaved copy: the UUID is null and the default-snapshot flag, snapshot UUID,
     * snapshot set, set order and parent are reset, while every other setting is copied through
     * the setters, so name and tag are trimmed again and an empty selector becomes null.
     */
    public ProjectDBO clone()
    {
        ProjectDBO clone = new ProjectDBO();
        clone.setUuid(null);
        clone.setLevel(this.getLevel());
        clone.setName(this.getName());
        clone.setBuildClassUuid(this.getBuildClassUuid());
		clone.setSelectorUuid(this.getSelectorUuid());
        clone.setTag(this.getTag());
		clone.setEnvironmentUuid(this.getEnvironmentUuid());
        clone.setActive(this.getActive());
        clone.setStartNotify(this.getStartNotify());
        clone.setPassNotify(this.getPassNotify());
        clone.setFailNotify(this.getFailNotify());
        clone.setMaxThread(this.getMaxThread());
        clone.setRunLimit(this.getRunLimit());
        clone.setTagSyncUuid(this.getTagSyncUuid());
        clone.setSticky(this.getSticky());
        clone.setPassChainUuid(this.getPassChainUuid());
        clone.setFailChainUuid(this.getFailChainUuid());
        clone.setDefaultSnapshot(false);
        clone.setSnapshotUuid("!Snapshot");
		clone.setSnapshotSetUuid(null);
		clone.setSnapshotSetOrder(0);
		clone.setParentUuid(null);
		clone.setIsMJC(this.isMJC());
		clone.setDefaultStepProviderAlias(this.getDefaultStepProviderAlias());

        // With no steps the clone keeps its own new empty list. Otherwise each step is cloned, and
        // setSteps stores that list without touching project UUIDs or ordinals, so a later setUuid
        // on the clone is what links the cloned steps to it.
        if (this.steps.size() > 0)
        {
            List<StepDBO> cloneSteps = new ArrayList<>(this.steps.size());
            
            for (StepDBO step : this.steps)
                cloneSteps.add(step.clone());
                
            clone.setSteps(cloneSteps);
        }

        return clone;
    }

    @Override
    public int hashCode()
    {
        String uuid = getUuid();
        return (uuid == null) ? 0 : uuid.hashCode();
    }

    /**
     * Treats this object as the before state and after as the new one; after must be non-null, or
     * the first getter call throws. Only scalar settings are compared, in this fixed order and
     * under these labels; the step list is not compared, and the name uses the tokenized
     * comparison instead of the plain one.
     */
    public void diff(ProjectDBO after, DiffCallback cb)
    {
        final DiffContext diff = new DiffContext(cb);
        diff.diff("Level", this.getLevel(), after.getLevel());
        diff.diffTokenized("Name", this.getName(), after.getName());
        diff.diff("BuildClass", this.getBuildClassUuid(), after.getBuildClassUuid());
        diff.diff("Selector", this.getSelectorUuid(), after.getSelectorUuid());
        diff.diff("Tag", this.getTag(), after.getTag());
        diff.diff("Environment", this.getEnvironmentUuid(), after.getEnvironmentUuid());
        diff.diff("Active", this.getActive(), after.getActive());
        diff.diff("StartNotify", this.getStartNotify(), after.getStartNotify());
        diff.diff("PassNotify", this.getPassNotify(), after.getPassNotify());
        diff.diff("FailNotify", this.getFailNotify(), after.getFailNotify());
        diff.diff("MaxThread", this.getMaxThread(), after.getMaxThread());
        diff.diff("RunLimit", this.getRunLimit(), after.getRunLimit());
        diff.diff("TagSync", this.getTagSyncUuid(), after.getTagSyncUuid());
        diff.diff("Sticky", this.getSticky(), after.getSticky());
        diff.diff("PassChain", this.getPassChainUuid(), after.getPassChainUuid());
        diff.diff("FailChain", this.getFailChainUuid(), after.getFailChainUuid());
        diff.diff("IsDefaultSnapshot", this.isDefaultSnapshot(), after.isDefaultSnapshot());
        diff.diff("Snapshot", this.getSnapshotUuid(), after.getSnapshotUuid());
		diff.diff("SnapshotSet", this.getSnapshotSetUuid(), after.getSnapshotSetUuid());
		diff.diff("SnapshotSetOrder", this.getSnapshotSetOrder(), after.getSnapshotSetOrder());
		diff.diff("Parent", this.getParentUuid(), after.getParentUuid());
        diff.diff("MJC", this.isMJC(), after.isMJC());
		diff.diff("StepProvider", this.getDefaultStepProviderAlias(), after.getDefaultStepProviderAlias());
    }

    public String toString()
    {
        // Appends the step list through its own toString, so a project with many steps produces a
        // string well past the 1024-character starting capacity.
        return new StringBuilder(1024)
            .append(getClass().getSimpleName()).append('[')
            .append("uuid=").append(getUuid()).append(',')
            .append("level=").append(getLevel()).append(',')
            .append("name=").append(getName()).append(',')
            .append("class=").append(getBuildClassUuid()).append(',')
            .append("selectorId=").append(getSelectorUuid()).append(',')
            .append("tag=").append(getTag()).append(',')
            .append("envId=").append(getEnvironmentUuid()).append(',')
            .append("active=").append(getActive()).append(',')
            .append("snotify=").append(getStartNotify()).append(',')
            .append("pnotify=").append(getPassNotify()).append(',')
            .append("fnotify=").append(getFailNotify()).append(',')
            .append("maxThread=").append(getMaxThread()).append(',')
            .append("runLimit=").append(getRunLimit()).append(',')
            .append("tagSync=").append(getTagSyncUuid()).append(',')
            .append("sticky=").append(getSticky()).append(',')
            .append("passChainId=").append(getPassChainUuid()).append(',')
            .append("failChainId=").append(getFailChainUuid()).append(',')
            .append("isDefaultSnapshot=").append(isDefaultSnapshot()).append(',')
            .append("snapshotUuid=").append(getSnapshotUuid()).append(',')
			.append("snapshotSetUuid=").append(getSnapshotSetUuid()).append(',')
			.append("snapshotSetOrder='").append(getSnapshotSetOrder()).append(',')
			.append("parentUuid=").append(getParentUuid()).append(',')
            .append("isMJC=").append(isMJC()).append(',')
			.append("defaultStepProviderAlias=").append(getDefaultStepProviderAlias()).append(',')
            .append("steps= <").append(steps).append('>')
            .append(']')
            .toString();
    }

    /**
     * Three-state answer naming how a project is in use: not at all, directly, or through a chain.
     */
    public enum InUse
    {
        NO,
        YES,
        CHAIN;

        public static final Class<InUse> CLASS = InUse.class;

        /**
         * Any non-String input, including null, gives null rather than an error; a String is
         * handed to TextUtils.toEnum, which declares APIException.
         */
        public static InUse fromObject(Object inUse) throws APIException
        {
            if (!(inUse instanceof String)) {
                return null;
            }

            return TextUtils.toEnum(CLASS, (String) inUse);
        }
    }

    /**
     * Writes the 23-slot V1 layout. Slot 17 is always null and is skipped on read, and the MJC
     * flag and default step provider alias are left out, so both keep their current values when an
     * object is read back from this layout.
     */
    private Object[] toArrayV1()
    {
        return new Object[] {
            getUuid(), getLevel(), getName(), getBuildClassUuid(), getSelectorUuid(),
            getTag(), getEnvironmentUuid(), getActive(), getStartNotify(), getPassNotify(),
            getFailNotify(), getMaxThread(), getRunLimit(), getTagSyncUuid(), getSticky(),
            getPassChainUuid(), getFailChainUuid(), null/* reserved-1 */, isDefaultSnapshot(), getSnapshotUuid(), getSnapshotSetUuid(), getSnapshotSetOrder(), getParentUuid()
        };
    }

    private ProjectDBO fromArrayV1(Object[] data) throws APIException
    {
        // The array is checked against the 23-slot layout before any slot is read. Each conversion
        // below receives the field's current value as its fallback argument, and the indexes must
        // stay in step with toArrayV1.
        checkArray(23, data);
        // Goes through the overridden setUuid, so steps already in the list are relinked to the
        // UUID read from the array.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setLevel(TextUtils.toInt(data[1], getLevel()));
        setName(TextUtils.toString(data[2], getName()));
        setBuildClassUuid(TextUtils.toString(data[3], getBuildClassUuid()));
        setSelectorUuid(TextUtils.toString(data[4], getSelectorUuid()));
        setTag(TextUtils.toString(data[5], getTag()));
        setEnvironmentUuid(TextUtils.toString(data[6], getEnvironmentUuid()));
        setActive(TextUtils.toBoolean(data[7], getActive()));
        setStartNotify(TextUtils.toInt(data[8], getStartNotify()));
        setPassNotify(TextUtils.toInt(data[9], getPassNotify()));
        setFailNotify(TextUtils.toInt(data[10], getFailNotify()));
        setMaxThread(TextUtils.toInt(data[11], getMaxThread()));
        setRunLimit(TextUtils.toInt(data[12], getRunLimit()));
        setTagSyncUuid(TextUtils.toString(data[13], getTagSyncUuid()));
        setSticky(TextUtils.toBoolean(data[14], getSticky()));
        setPassChainUuid(TextUtils.toString(data[15], getPassChainUuid()));
        setFailChainUuid(TextUtils.toString(data[16], getFailChainUuid()));
        // data[17]: reserved-1
        setDefaultSnapshot(TextUtils.toBoolean(data[18], isDefaultSnapshot()));
        setSnapshotUuid(TextUtils.toString(data[19], getSnapshotUuid()));
        setSnapshotSetUuid(TextUtils.toString(data[20], getSnapshotSetUuid()));
        setSnapshotSetOrder(TextUtils.toInt(data[21], getSnapshotSetOrder()));
        setParentUuid(TextUtils.toString(data[22], getParentUuid()));
        return this;
    }

	/**
	 * The V3 layout is the V1 layout with the MJC flag at slot 23 and the default step provider
	 * alias at slot 24, 25 slots in all; slot 17 is still written as null.
	 */
	public Object[] toArrayV3()
	{
		return new Object[] {
				getUuid(), getLevel(), getName(), getBuildClassUuid(), getSelectorUuid(),
				getTag(), getEnvironmentUuid(), getActive(), getStartNotify(), getPassNotify(),
				getFailNotify(), getMaxThread(), getRunLimit(), getTagSyncUuid(), getSticky(),
				getPassChainUuid(), getFailChainUuid(), null/* reserved-1 */, isDefaultSnapshot(), getSnapshotUuid(), getSnapshotSetUuid(), getSnapshotSetOrder(), getParentUuid(),
				isMJC(), getDefaultStepProviderAlias()

		};
	}

	private ProjectDBO fromArrayV3(Object[] data) throws APIException
	{
		// Checked against the 25-slot layout; the reads for slots 0 to 22 match fromArrayV1 index
		// for index.
		checkArray(25, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setLevel(TextUtils.toInt(data[1], getLevel()));
		setName(TextUtils.toString(data[2], getName()));
		setBuildClassUuid(TextUtils.toString(data[3], getBuildClassUuid()));
		setSelectorUuid(TextUtils.toString(data[4], getSelectorUuid()));
		setTag(TextUtils.toString(data[5], getTag()));
		setEnvironmentUuid(TextUtils.toString(data[6], getEnvironmentUuid()));
		setActive(TextUtils.toBoolean(data[7], getActive()));
		setStartNotify(TextUtils.toInt(data[8], getStartNotify()));
		setPassNotify(TextUtils.toInt(data[9], getPassNotify()));
		setFailNotify(TextUtils.toInt(data[10], getFailNotify()));
		setMaxThread(TextUtils.toInt(data[11], getMaxThread()));
		setRunLimit(TextUtils.toInt(data[12], getRunLimit()));
		setTagSyncUuid(TextUtils.toString(data[13], getTagSyncUuid()));
		setSticky(TextUtils.toBoolean(data[14], getSticky()));
		setPassChainUuid(TextUtils.toString(data[15], getPassChainUuid()));
		setFailChainUuid(TextUtils.toString(data[16], getFailChainUuid()));
		// data[17]: reserved-1
		setDefaultSnapshot(TextUtils.toBoolean(data[18], isDefaultSnapshot()));
		setSnapshotUuid(TextUtils.toString(data[19], getSnapshotUuid()));
		setSnapshotSetUuid(TextUtils.toString(data[20], getSnapshotSetUuid()));
		setSnapshotSetOrder(TextUtils.toInt(data[21], getSnapshotSetOrder()));
		setParentUuid(TextUtils.toString(data[22], getParentUuid()));
		setIsMJC(TextUtils.toBoolean(data[23], isMJC()));
		setDefaultStepProviderAlias(TextUtils.toString(data[24], getDefaultStepProviderAlias()));
		return this;
	}

	public Object[] toArray()
	{
		// With no version given, the newest layout, V3, is written.
		return toArrayV3();
	}

	public Object[] toArray(Version version) throws APIException
	{
		// Compares enum declaration order, so V3 and any constant declared after it use the
		// 25-slot layout and any constant declared before it uses the 23-slot one; a null version
		// throws before either is chosen.
		if (version.ordinal() >= Version.V3.ordinal()) {
			return toArrayV3();
		}
		return toArrayV1();
	}

	public ProjectDBO fromArray(Object[] data) throws APIException
	{
		// With no version given, the data is read as the 25-slot V3 layout.
		return fromArrayV3(data);
	}

	public ProjectDBO fromArray(Object[] data, Version version) throws APIException
	{
		// Uses the same ordinal test as toArray(Version), so a given version reads back the layout
		// it writes.
		if (version.ordinal() >= Version.V3.ordinal()) {
			return fromArrayV3(data);
		} else {
			return fromArrayV1(data);
		}
	}

    /**
     * Appends and sets the ordinal to the new list size, so the first step gets 1 and a fourth
     * step gets 4. Earlier steps are not renumbered, so this relies on their ordinals already
     * running 1 to n.
     */
    public void addStep(StepDBO newStep) {
        steps.add(newStep);
        newStep.setProjectUuid(getUuid());
        newStep.setStepOrdinal(steps.size());
    }

    /**
     * An index at or past the end appends, so for 3 steps an index of 10 appends with ordinal 4.
     * An index from 0 to size - 1 inserts there: inserting N at 1 into [A, B, C] gives [A, N, B,
     * C] and renumbers from slot 1, giving N, B, C ordinals 2, 3, 4. A negative index throws
     * badIndex.
     */
    public void addStep(StepDBO newStep, int index) throws APIException {
        if (index >= steps.size()) {
            addStep(newStep);
        } else if (index >= 0) {
            steps.add(index, newStep);
            newStep.setProjectUuid(getUuid());
            updateStepOrdinals(index);
        } else {
            throw APIException.badIndex(index);
        }
    }

    /**
     * Only the steps after the removed one are renumbered; the removed step keeps its old ordinal
     * and project UUID.
     */
    public StepDBO removeStep(int index) throws APIException {
        if (index >= 0 && index < steps.size()) {
            StepDBO dbo = steps.remove(index);
            updateStepOrdinals(index);
            return dbo;
        } else {
            throw APIException.badIndex(index);
        }
    }

    /**
     * Removes only the first step whose UUID matches; a null or empty UID, or no match, returns
     * null instead of throwing.
     */
    public StepDBO removeStep(String stepUid) {
        if (!TextUtils.isEmpty(stepUid)) {
            for (int i = 0; i < steps.size(); i++) {
                if (stepUid.equals(steps.get(i).getUuid())) {
                    StepDBO dbo = steps.remove(i);
                    updateStepOrdinals(i);
                    return dbo;
                }
            }
        }
        return null;
    }

    public void copyStep(int fromIndex, String newStepUid) throws APIException {
        // The copy is appended after the last step.
        copyStep(fromIndex, steps.size(), newStepUid);
    }

    /**
     * fromIndex is checked before toIndex, so a call with both out of range reports fromIndex. The
     * clone gets newStepUid, then addStep places it, appending when toIndex is at or past the end.
     */
    public void copyStep(int fromIndex, int toIndex, String newStepUid) throws APIException {
        if (fromIndex >= 0 && fromIndex < steps.size()) {
            if (toIndex >= 0) {
                StepDBO step = steps.get(fromIndex);
                StepDBO clone = step.clone();
                clone.setUuid(newStepUid);
                addStep(clone, toIndex);
            } else {
                throw APIException.badIndex(toIndex);
            }
        } else {
            throw APIException.badIndex(fromIndex);
        }
    }

    /**
     * toIndex is a position in the list after the step has been taken out. Moving 0 to 2 in [A, B,
     * C, D] removes A to give [B, C, D], then inserts at 2 to give [B, C, A, D]. The insert
     * renumbers from slot 2 only, so the final pass from the smaller index, here 0, fixes B and C
     * to 1 and 2.
     */
    public void moveStep(int fromIndex, int toIndex) throws APIException {
        if (fromIndex >= 0 && fromIndex < steps.size()) {
            if (toIndex >= 0) {
                // Equal indexes return without changes; a toIndex past the end does not take this
                // branch and moves the step to the end.
                if (fromIndex == toIndex) {
                    return;
                }
                StepDBO stepDBO = steps.remove(fromIndex);
                addStep(stepDBO, toIndex);
                updateStepOrdinals(fromIndex <= toIndex ? fromIndex : toIndex);
            } else {
                throw APIException.badIndex(toIndex);
            }
        } else {
            throw APIException.badIndex(fromIndex);
        }
    }

    public List<StepDBO> getSteps() {
        // Returns the live list rather than a copy, so callers can reorder or edit steps without
        // the ordinal and project-UUID upkeep done by the methods above.
        return steps;
    }

    /**
     * Linear scan returning the first step with a matching UUID; a null or empty uid returns null.
     */
    public StepDBO getStep(String uid) {
        if (steps != null && !TextUtils.isEmpty(uid)) {
            for (StepDBO dbo : steps) {
                if (uid.equals(dbo.getUuid())) {
                    return dbo;
                }
            }
        }
        return null;
    }

    public StepDBO getStep(int index) {
        // An out-of-range index gives null here, unlike removeStep, which throws badIndex.
        return (index >= 0 && index < steps.size()) ? steps.get(index) : null;
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not reach this
     * project; null is ignored and keeps the current steps. Ordinals and project UUIDs of the new
     * steps are left as they are.
     */
    public void setSteps(List<StepDBO> newSteps) {
        if (newSteps != null) {
            steps = new ArrayList<>(newSteps);
        }
    }

    /**
     * Sets each step from startingHere to the end to its position plus one; a negative start does
     * nothing, and a start at or past the size does nothing.
     */
    private void updateStepOrdinals(int startingHere) {
        if (startingHere >= 0) {
            for (int i = startingHere; i < steps.size(); i++) {
                steps.get(i).setStepOrdinal(i + 1);
            }
        }
    }
}
