package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentEntryOptionDBO;
import com.brinonix.services.common.text.TextUtils;

/**
 * An option of a build environment variable. Its parent UUID is the owning entry's UUID.
 */
public final class BuildEnvironmentEntryOptionDBO
    extends AbstractEnvironmentEntryOptionDBO<BuildEnvironmentEntryOptionDBO>
    implements Cloneable
{
    
    /**
     * The type key for Build Environment Entry Option objects.
     */
    public static final String TYPE_KEY = "BuildEnvOpt";

    /** {@inheritDoc} */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }
    
    public String getBuildEnvEntryUuid() {
        // The owning entry's UUID is stored as the generic parent UUID.
        return getParentUuid();
    }

    public void setBuildEnvEntryUuid(String newEnvEntryUuid) {
        // BuildEnvironmentEntryDBO.setOptions calls this to stamp its own UUID onto each option.
        setParentUuid(newEnvEntryUuid);
    }

    public static void sanityCheckUuid(String uuid)
        throws APIException
    {
        if (TextUtils.isEmpty(uuid)) {
            // Null and empty UUIDs are both rejected.
            throw APIException.invalid(TYPE_KEY,"UUID");
        }
    }
    
    /**
     * Checks the env var specified as the owner of this
     * option.
     *
     * @param envEntryUuid the uuid to be checked.
     *
     * @throws APIException if the <code>envEntryUuid</code> is invalid.
     */
    public static void sanityCheckBuildEnvEntryUuid(String envEntryUuid) 
        throws APIException
    {
        if (TextUtils.isEmpty(envEntryUuid)) {
            // The error names the entry type because the UUID checked is the owning entry's.
            throw APIException.invalid(BuildEnvironmentEntryDBO.TYPE_KEY,"UUID");
        }
    }

    /**
     * Checks the env specified as the owner of this
     * parameter.
     *
     * @param envUuid the UUID to be checked.
     *
     * @throws APIException if the <code>envUuid</code> is invalid.
     */
    public static void sanityCheckEnvUuid(String envUuid) throws APIException {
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
    public static void sanityCheckSequenceNumber(int seqNumber) throws APIException {
        // Option sequences are 1-based, so zero and negatives are rejected.
        if (seqNumber <= 0) {
            throw APIException.invalid(BuildEnvironmentEntryOptionDBO.TYPE_KEY,"Sequence");
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder(128)
                .append(getClass().getSimpleName())
                .append("[uuid=").append(this.getUuid())
                .append(",envEntryUuid=").append(this.getBuildEnvEntryUuid())
                .append(",sequence=").append(this.getSequence())
                .append(",name=").append(this.getName())
                .append(",value").append(this.getValue())
                .toString();
    }

    private BuildEnvironmentEntryOptionDBO fromArrayV1(Object[] data)
            throws APIException 
    {
        // Exactly five slots are expected, in the order written by toArrayV1.
        checkArray(5, data);
        // Each conversion is given the current value as its fallback.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setBuildEnvEntryUuid(TextUtils.toString(data[1], getBuildEnvEntryUuid()));
        setSequence(TextUtils.toInt(data[2], getSequence()));
        setName(TextUtils.toString(data[3], getName()));
        setValue(TextUtils.toString(data[4], getValue()));
        
        return this;
    }

    /**
     * The slot order is the wire layout and must match the indices read in fromArrayV1.
     */
    private Object[] toArrayV1() {
        return new Object[]{
                    getUuid(),
                    getBuildEnvEntryUuid(),
                    getSequence(),
                    getName(),
                    getValue()
                };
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
    public BuildEnvironmentEntryOptionDBO fromArray(Object[] data)
    throws APIException {
        return fromArrayV1(data);
    }
    
    public BuildEnvironmentEntryOptionDBO fromArray(Object[] data,Version oldestVersion)
    throws APIException {
        return fromArrayV1(data);
    }
}
