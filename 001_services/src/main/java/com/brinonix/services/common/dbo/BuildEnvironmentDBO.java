package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentDBO;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>The <code>BuildEnvironmentDBO</code> class represents an environment for a build run.</p>
 *
 */
public final class BuildEnvironmentDBO
extends AbstractEnvironmentDBO<BuildEnvironmentDBO,BuildEnvironmentEntryDBO,BuildEnvironmentEntryOptionDBO> {

    /**
     * The type key for Build Environment objects.
     */
    public static final String TYPE_KEY = "BuildEnv";

    /** {@inheritDoc} */
    public String getTypeKey() {
        // The type key tags serialized and audited objects of this class and must not change
        // independently of stored data.
        return TYPE_KEY;
    }

    /** {@inheritDoc} */
    public boolean isLive() {
        // An environment counts as live once it has a non-empty UUID; an unsaved environment has
        // none.
        return !TextUtils.isEmpty(this.getUuid());
    }

    private String originalEnvironmentUuid = null;
    private String rootBuildEnvironmentUuid = null;
    /**
     * The list is created once and never replaced, so getEntries always has a list to wrap;
     * setEntries empties and refills it.
     */
    private List<BuildEnvironmentEntryDBO> entries = new ArrayList<BuildEnvironmentEntryDBO>();

    /**
     * Retrieves UUID of the original object of this updated copy.
     *
     * @return the original object's UUID.
     */
    public String getOriginalEnvironmentUuid() {
        return this.originalEnvironmentUuid;
    }

    /**
     * Returns the uuid of the environment for the root run of this component run.
     *
     * @return the uuid of the environment for the root run of this component run.
     */
    public String getRootBuildEnvironmentUuid() {
        return this.rootBuildEnvironmentUuid;
    }

    /**
     * Retrieves the list of environment entries for this environment.
     *
     * @return the list of environment entries for this environment.
     *         Never <code>null</code>.
     */
    public List<BuildEnvironmentEntryDBO> getEntries() {
        // Callers get a read-only view, so every change goes through addEntry, removeEntry or
        // setEntries, which keep each entry's parent UUID and sequence in step with this
        // environment.
        return Collections.unmodifiableList(this.entries);
    }

    public BuildEnvironmentDBO() {
        super();
    }

    /**
     * Retrieves a specific entry for a variable defined in this environment.
     *
     * @param parameterName the name of the variable.
     * @return the entry. <code>null</code> if no such entry was found.
     */
    public BuildEnvironmentEntryDBO getEntry(String parameterName) {
        // A name match is case sensitive and the first matching entry wins.
        int index = findIndex(parameterName);
        return index >= 0 ? entries.get(index) : null;
    }
    /**
     * Sets the uuid of the original object that this object is an
     *        updated copy of.
     *
     * @param newEnvironmentUuid the original object's uuid.
     */
    public void setOriginalEnvironmentUuid(String newEnvironmentUuid) {
        this.originalEnvironmentUuid = newEnvironmentUuid;
    }

    /**
     * Sets the UUID identifying the environment for this run or one of its parent runs.
     *
     * @param rootBuildEnvironmentUuid the UUID identifying the environment for this run or one of
     *        its parent runs.
     */
    public void setRootBuildEnvironmentUuid(String rootBuildEnvironmentUuid) {
        this.rootBuildEnvironmentUuid = rootBuildEnvironmentUuid;
    }

    /**
     * Sets the list of environment entries defined for this environment.
     *
     * @param newEntryList  the list of environment entries for this environment. If this is null,
     *                      the list of environment entries will be cleared.
     */
    public void setEntries(List<BuildEnvironmentEntryDBO> newEntryList) {
        // Clearing first means a null argument leaves the environment with no entries.
        this.entries.clear();
        if (newEntryList != null) {
            // The entries are copied into this object's own list, so later changes to the caller's
            // list are not seen here. Their sequence values are kept as supplied.
            this.entries.addAll(newEntryList);
            // Each added entry is stamped with this environment's current UUID, which may still be
            // null for an unsaved environment.
            updateEntryEnvironmentUuids();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setUuid(String newUuid) {
        super.setUuid(newUuid);
        // The field can still be null if setUuid is reached before this class's field initializers
        // have run.
        if (this.entries != null) {
            for (BuildEnvironmentEntryDBO entry : entries) {
                // Every entry follows the environment's UUID, so assigning a UUID after saving
                // updates the entries added earlier.
                entry.setBuildEnvironmentUuid(newUuid);
            }
        }
    }

    /**
     * Adds an entry at the end of the list of entries.
     *
     * @param newEntry the entry to be added.
     */
    public void addEntry(BuildEnvironmentEntryDBO newEntry) {
        // The entry takes the current UUID, which is null until the environment is saved; setUuid
        // fixes it up later.
        newEntry.setBuildEnvironmentUuid(this.getUuid());
        // Sequences are 1-based and follow list position, so the third entry added gets sequence
        // 3.
        newEntry.setSequence(entries.size() + 1);
        entries.add(newEntry);
    }

    /**
     * Removes the specified entry from the list of entries.
     *
     * @param index the index of the entry to be removed.
     * @return the removed entry.
     */
    public BuildEnvironmentEntryDBO removeEntry(int index) {
        // An out-of-range index makes List.remove throw rather than return null.
        BuildEnvironmentEntryDBO entry = this.entries.remove(index);
        if (entry != null) {
            // Renumbering starts at the removed slot. Removing index 1 of four entries turns the
            // old sequences 3 and 4 into 2 and 3.
            updateIndices(index);
        }

        return entry;
    }

    /**
     * Performs a case sensitive lookup for the index of the entry associated with
     * <code>parameterName</code>.
     */
    private int findIndex(String parameterName) {
        for (int i=0; i < entries.size(); i++) {
            BuildEnvironmentEntryDBO entry = entries.get(i);
            if (entry.getParameterName().equals(parameterName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set the UUID of this environment for all environment entries of this environment.
     */
    private void updateEntryEnvironmentUuids() {
        for (int i=0; i < entries.size(); i++) {
            entries.get(i).setBuildEnvironmentUuid(this.getUuid());
        }
    }

    /**
     * This resets the index of environment entries from the <code>startingHere</code>
     * to the end of the environment entry list.
     */
    private void updateIndices(int startingHere) {
        for (int i=startingHere; i < entries.size(); i++) {
            // The sequence is always position plus one, matching addEntry.
            entries.get(i).setSequence(i + 1);
        }
    }

    /** {@inheritDoc} */
    @Override
    public BuildEnvironmentDBO clone() {
        // Unlike an entry clone, the environment copy keeps this UUID, and its entries are fresh
        // clones.
        BuildEnvironmentDBO newEnv = new BuildEnvironmentDBO();

        // The UUID is set before entries are added so addEntry stamps it onto each cloned entry,
        // replacing the parent UUID the clone copied.
        newEnv.setUuid(this.getUuid());
        newEnv.setLevel(this.getLevel());
        newEnv.setName(this.getName());
        newEnv.setOriginalEnvironmentUuid(this.getOriginalEnvironmentUuid());
        newEnv.setRootBuildEnvironmentUuid(this.getRootBuildEnvironmentUuid());

        List<BuildEnvironmentEntryDBO> entries = this.getEntries();
        if (entries != null) {
            for (BuildEnvironmentEntryDBO entry : entries) {
                // addEntry renumbers the copies 1..n in list order.
                newEnv.addEntry(entry.clone());
            }
        }

        return newEnv;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder(1024)
            .append(getClass().getSimpleName())
            .append("[uuid=").append(this.getUuid())
            .append(",level=").append(this.getLevel())
            .append(",name=").append(this.getName())
            .append(",originalEnvUuid=").append(this.getOriginalEnvironmentUuid())
            .append(",rootBuildEnvironmentUuid=").append(this.getRootBuildEnvironmentUuid());

        for (BuildEnvironmentEntryDBO entry : getEntries()) {
            sb.append(' ').append(entry);
        }

        sb.append(']');

        return sb.toString();
    }

    /**
     * The slot order is the wire layout and must match the indices read in fromArrayV1. Entries
     * are not part of this array.
     */
    private Object[] toArrayV1() {
        return new Object[] {
            this.getUuid(),
            this.getLevel(),
            this.getName(),
            this.getOriginalEnvironmentUuid(),
            this.getRootBuildEnvironmentUuid()
        };
    }

    private BuildEnvironmentDBO fromArrayV1(Object[] data) throws APIException {
        // Exactly five slots are expected, matching toArrayV1.
        checkArray(5,data);
        // Each conversion is given the current value as its fallback.
        this.setUuid(TextUtils.toString(data[0],this.getUuid()));
        this.setLevel(TextUtils.toInt(data[1],this.getLevel()));
        this.setName(TextUtils.toString(data[2],this.getName()));
        this.setOriginalEnvironmentUuid(TextUtils.toString(data[3],this.getOriginalEnvironmentUuid()));
        this.setRootBuildEnvironmentUuid(TextUtils.toString(data[4],this.getRootBuildEnvironmentUuid()));
        return this;
    }

    /** {@inheritDoc} */
    public Object[] toArray() {
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public Object[] toArray(Version version)
    throws APIException {
        // The version is ignored; every version uses the single V1 layout.
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public BuildEnvironmentDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    /** {@inheritDoc} */
    public BuildEnvironmentDBO fromArray(Object[] data,Version oldestVersion)
    throws APIException {
        // The oldest version is ignored; the V1 layout is always read.
        return fromArrayV1(data);
    }
}
