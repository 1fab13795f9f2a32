package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentEntryDBO;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents an environment variable for a build.
 *
 */
public final class BuildEnvironmentEntryDBO
extends AbstractEnvironmentEntryDBO<BuildEnvironmentEntryDBO,BuildEnvironmentEntryOptionDBO> {

    /**
     * The type key for Build Environment Variable objects.
     */
    public static final String TYPE_KEY = "BuildEnvVar";

    /**
     * The <code>Origin</code> enumeration is used to
     * specify where the value of a build environment variable
     * originated from.
     *
     */
    public enum Origin {

        /** The variable is built in. */
        BUILTIN('B'),

        /** The variable was provided from a tag. */
        TAG_VARIABLE('T'),

        /** The variable was defined by the user. */
        USER_DEFINED('U');

        /**
         * The <code>code</code> attribute is used to specify the character value
         * associated with the enumeration value, when it is persisted into the database.
         */
        private final char code;

        /**
         * The code character is what is persisted, so existing letters must not change.
         */
        private Origin(char code) {
            this.code = code;
        }

        /**
         * Retrieves the character representation of this
         * <code>Origin</code>.
         *
         * @return the origin character code.
         */
        public char getCode() {
            return this.code;
        }

        /**
         * Converts a database representation of an <code>Origin</code>
         * enumeration value.
         *
         * @param code the code to be translated into a <code>Origin</code>
         *        enumeration value.
         *
         * @return  the matching <code>Origin</code> value, or <code>BUILTIN</code>
         *          if the code is not recognized.
         */
        public static Origin fromDB(char code) {
            // Unrecognised codes fall back to BUILTIN, so fromDB never returns null.
            Origin result = BUILTIN;

            switch(code) {
                case 'B':
                {
                    result = BUILTIN;
                    break;
                }
                case 'T':
                {
                    result = TAG_VARIABLE;
                    break;
                }
                case 'U':
                {
                    result = USER_DEFINED;
                    break;
                }
            }

            return result;
        }

        /**
         * Converts the string form of an <code>Origin</code> value.
         *
         * @param obj the potential string representation.
         *
         * @return the <code>Origin</code> represented by the supplied <code>obj</code>,
         *         or <code>null</code> if <code>obj</code> is not a string.
         */
        public static Origin fromObject(Object obj)
        throws APIException {
            // Null and any non-string give null, so fromArray can leave an entry with a null
            // origin.
            if (! (obj instanceof String)) {
                return null;
            }

            // This parses the enum constant name, not the single-letter database code.
            return TextUtils.toEnum(Origin.class,(String)obj);
        }
    }

    /**
     * If the state of this object has been persisted, it may be safely
     * assumed that it is live.
     *
     * @return true if it's a live DBO, false if not.
     */
    public boolean isLive() {
        // Liveness depends on this entry's own UUID, not on the parent environment UUID.
        return !TextUtils.isEmpty(this.getUuid());
    }

    private List<BuildEnvironmentEntryOptionDBO> options = new ArrayList<BuildEnvironmentEntryOptionDBO>();
    /**
     * New entries default to BUILTIN until an origin is set.
     */
    private Origin origin = Origin.BUILTIN;
    private String originalEnvironmentEntryUuid = null;

    /**
     * Ensures encapsulation integrity of this environment variable's
     * UUID.
     *
     * @param envEntryUuid to check.
     *
     * @throws APIException if the <code>envEntryUuid</code> is invalid.
     */
    public static void sanityCheckUuid(String envEntryUuid)
    throws APIException {
        if (TextUtils.isEmpty(envEntryUuid)) {
            // Null and empty UUIDs are both rejected.
            throw APIException.invalid(TYPE_KEY,"UUID");
        }
    }

    /**
     * Checks the build environment specified as the owner of this
     * parameter.
     *
     * @param envUuid the UUID to be checked.
     *
     * @throws APIException if the <code>envUuid</code> is invalid.
     */
    public static void sanityCheckEnvironmentUuid(String envUuid)
    throws APIException {
        if (TextUtils.isEmpty(envUuid)) {
            throw APIException.invalid("Env","UUID");
        }
    }

    /**
     * Checks the sequence number specified as the sequential
     * position of this parameter.
     *
     * @param seqNumber the sequence number to be checked.
     *
     * @throws APIException if the <code>seqNumber</code> is invalid.
     */
    public static void sanityCheckSequenceNumber(int seqNumber)
    throws APIException  {
        // Sequences are 1-based, so zero and negatives are rejected.
        if (seqNumber <= 0) {
            throw APIException.invalid(BuildEnvironmentEntryDBO.TYPE_KEY,"Sequence");
        }
    }

    /**
     * Get the uuid of the <code>BuildEnvironmentDBO</code> that this
     * parameter belongs to.
     *
     * @return the uuid of the component run environment
     */
    public String getBuildEnvironmentUuid() {
        // The owning environment's UUID is stored as the generic parent UUID.
        return this.getParentUuid();
    }

    /**
     * Retrieves the source of this environment variable's value.
     *
     * @return the source of this environment variable's value.
     */
    public Origin getOrigin() {
        return this.origin;
    }

    /**
     * Retrieves the original environment entry UUID, if it exists.
     *
     * @return the original environment entry UUID, if it exists.
     */
    public String getOriginalEnvironmentEntryUuid() {
        return this.originalEnvironmentEntryUuid;
    }

    /**
     * Retrieves the list of options for this environment variable.
     *
     * @return the list of options. If there are no options,
     *         this will never return <code>null</code>; it may,
     *         however, return an empty list.
     */
    public List<BuildEnvironmentEntryOptionDBO> getOptions() {
        // A read-only view; changes go through setOptions so each option's parent UUID stays in
        // step.
        return Collections.unmodifiableList(this.options);
    }

    /**
     * Gets the nth option for this variable.
     *
     * @param index the variable option's index in this variable.
     * @return the identified option.
     */
    public BuildEnvironmentEntryOptionDBO getOption(int index) {
        return this.options.get(index);
    }

    /**
     * Retrieves the value option with the specified UUID.
     *
     * @param uuid the option's UUID.
     *
     * @return the var value option with the specified UUID.
     *         If the option cannot be found, <code>null</code>
     *         will be returned.
     */
    public BuildEnvironmentEntryOptionDBO getOption(String uuid) {
        int index = findIndex(uuid);

        // Returns null when no option has that UUID.
        return (index >= 0) ? this.options.get(index) : null;
    }

    /** {@inheritDoc} */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Sets the UUID of the build environment that this entry is part of.
     *
     * @param newEnvUuid the new build environment parent UUID.
     */
    public void setBuildEnvironmentUuid(String newEnvUuid) {
        // The environment's setUuid and addEntry call this to keep the parent link current.
        this.setParentUuid(newEnvUuid);
    }

    /**
     * Sets the origin of this environment variable's value.
     *
     * @param newOrigin the origin of this variable
     */
    public void setOrigin(Origin newOrigin) {
        this.origin = newOrigin;
    }

    /**
     * Sets the UUID of the original environment entry.
     *
     * @param newEnvironmentEntryUuid the UUID of the original environment entry.
     */
    public void setOriginalEnvironmentEntryUuid(String newEnvironmentEntryUuid) {
        this.originalEnvironmentEntryUuid= newEnvironmentEntryUuid;
    }

    /**
     * Sets the list of options for this variable. Existing options will be cleared.
     *
     * @param newOptionList the list of variable options to add. If null is set,
     *                      any existing options will be cleared.
     */
    public void setOptions(List<BuildEnvironmentEntryOptionDBO> newOptionList) {
        // Clearing first means a null argument leaves the entry with no options.
        this.options.clear();
        if (newOptionList != null) {
            // Options are copied into this entry's own list and keep their supplied sequence
            // values.
            this.options.addAll(newOptionList);
            updateOptionEntryUuids();
        }
    }

    /**
     * Updates the environment entry UUID of the options associated
     * with this variable.
     */
    private void updateOptionEntryUuids() {
        for (int i=0; i < options.size(); i++) {
            // Options are stamped with this entry's current UUID, which is null for an unsaved
            // entry.
            options.get(i).setBuildEnvEntryUuid(getUuid());
        }
    }

    /**
     * Perform a case sensitive lookup for the variable option
     * with the supplied <code>uuid</code>.
     *
     * @param uuid the uuid of the desired option.
     *
     * @return the index of the desired option. If the option cannot
     *         be found, -1 will be returned.
     */
    private int findIndex(String uuid) {
        for (int i = 0; i < options.size(); i++) {
            BuildEnvironmentEntryOptionDBO option = options.get(i);
            // The lookup compares option UUIDs with case-sensitive equals and returns the first
            // match.
            if (option.getUuid().equals(uuid)) {
                return i;
            }
        }

        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public BuildEnvironmentEntryDBO clone() {
        // The copy is a new unsaved record. Its UUID and default option UUID are null, and options
        // are not copied.
        BuildEnvironmentEntryDBO newEntry = new BuildEnvironmentEntryDBO();

        newEntry.setAction(this.getAction());
        // The parent UUID is copied, but BuildEnvironmentDBO.addEntry overwrites it when the copy
        // is added to an environment.
        newEntry.setBuildEnvironmentUuid(this.getBuildEnvironmentUuid());
        newEntry.setSequence(this.getSequence());
        newEntry.setMode(this.getMode());
        newEntry.setParameterName(this.getParameterName());
        newEntry.setParameterValue(this.getParameterValue());
        newEntry.setIncludedUuid(this.getIncludedUuid());
        newEntry.setVariableType(this.getVariableType());
        // The default option is cleared because the copy carries no options for it to refer to.
        newEntry.setDefaultOptionUuid(null);
        newEntry.setOrigin(this.getOrigin());
        newEntry.setOriginalEnvironmentEntryUuid(this.getOriginalEnvironmentEntryUuid());
        // A null UUID leaves the copy not yet identified.
        newEntry.setUuid(null);

        return newEntry;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return new StringBuilder(128)
            .append(getClass().getSimpleName())
            .append("[uuid=").append(this.getUuid())
            .append(",envUuid=").append(this.getBuildEnvironmentUuid())
            .append(",sequence=").append(this.getSequence())
            .append(",paramName=").append(this.getParameterName())
            .append(",paramValue=").append(this.getParameterValue())
            .append(",action=").append(this.getAction())
            .append(",mode=").append(this.getMode())
            .append(",includedEnvUuid=").append(this.getIncludedUuid())
            .append(",type=").append(this.getVariableType())
            .append(",defaultOptionUuid=").append(this.getDefaultOptionUuid())
            .append(",origin=").append(this.getOrigin())
            .append(",originalEnvEntryUuid=").append(this.getOriginalEnvironmentEntryUuid())
            .append(']')
            .toString();
    }


    /**
     * Twelve slots are written in this order, and fromArrayV1 reads the same indices. Options are
     * not included.
     */
    private Object[] toArrayV1() {
        return new Object[] {
            this.getUuid(),
            this.getBuildEnvironmentUuid(),
            this.getSequence(),
            this.getParameterName(),
            this.getParameterValue(),
            this.getAction(),
            this.getMode(),
            this.getIncludedUuid(),
            this.getVariableType(),
            this.getDefaultOptionUuid(),
            this.getOrigin(),
            this.getOriginalEnvironmentEntryUuid()
        };
    }

    private BuildEnvironmentEntryDBO fromArrayV1(Object[] data)
    throws APIException {
        // Exactly twelve slots are expected, matching toArrayV1.
        checkArray(12,data);
        this.setUuid(TextUtils.toString(data[0],this.getUuid()));
        this.setBuildEnvironmentUuid(TextUtils.toString(data[1],this.getBuildEnvironmentUuid()));
        this.setSequence(TextUtils.toInt(data[2],this.getSequence()));
        this.setParameterName(TextUtils.toString(data[3],this.getParameterName()));
        this.setParameterValue(TextUtils.toString(data[4],this.getParameterValue()));
        // Action, mode, type and origin are replaced outright by the converted value, with no
        // fallback to the current one as string fields have.
        this.setAction(EnvironmentEntryDBO.Action.fromObject(data[5]));
        this.setMode(EnvironmentEntryDBO.Mode.fromObject(data[6]));
        this.setIncludedUuid(TextUtils.toString(data[7],this.getIncludedUuid()));
        this.setVariableType(EnvironmentEntryDBO.VariableType.fromObject(data[8]));
        // The default option UUID and original entry UUID fall back to null, so a missing slot
        // clears them instead of keeping the old value.
        this.setDefaultOptionUuid(TextUtils.toString(data[9],null));
        this.setOrigin(Origin.fromObject(data[10]));
        this.setOriginalEnvironmentEntryUuid(TextUtils.toString(data[11],null));
        return this;
    }

    /** {@inheritDoc} */
    public Object[] toArray() {
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public Object[] toArray(Version version)
    throws APIException {
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public BuildEnvironmentEntryDBO fromArray(Object[] data)
    throws APIException {
        return fromArrayV1(data);
    }

    /** {@inheritDoc} */
    public BuildEnvironmentEntryDBO fromArray(Object[] data,Version oldestVersion)
    throws APIException {
        return fromArrayV1(data);
    }
}
