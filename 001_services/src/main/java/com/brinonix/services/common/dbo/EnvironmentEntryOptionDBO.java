package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentEntryOptionDBO;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.text.TextUtils;

/**
 * Class representing a single environment entry option
 */
public final class  EnvironmentEntryOptionDBO
                extends AbstractEnvironmentEntryOptionDBO<EnvironmentEntryOptionDBO>
                implements Cloneable, Diffable<EnvironmentEntryOptionDBO> {

    public static final String TYPE_KEY = "EnvOpt";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Returns the unique identifier for the owning environment entry
     * 
     * @return The unique identifier for the owning environment entry
     */
    public String getEnvEntryUuid() {
        // The owning entry's UUID is stored as the generic parent UUID, so these two accessors and
        // the parent accessors always agree.
        return getParentUuid();
    }

    /**
     * Sets the unique identifier for the owning environment entry
     * 
     * @param newEnvEntryUuid The unique identifier for the owning environment entry
     */
    public void setEnvEntryUuid(String newEnvEntryUuid) {
        setParentUuid(newEnvEntryUuid);
    }

    /**
     * Verifies that the UUID is a valid UUID (it's not null / empty).
     * 
     * @param uuid
     *            The UUID to check
     * @throws APIException
     *             Thrown if the UUID is not a valid UUID object
     */
    public static void sanityCheckUuid(String uuid) throws APIException {
        // Only null or empty is rejected; the text is not checked against any UUID format.
        if (TextUtils.isEmpty(uuid))
            throw APIException.invalid(TYPE_KEY, "UUID");
    }

    /**
     * Verifies that the UUID is a valid environment entry UUID (it's not null
     * / empty).
     * 
     * @param envEntryUuid
     *            The UUID to check
     * @throws APIException
     *             Thrown if the UUID is not a valid UUID object
     */
    public static void sanityCheckEnvEntryUuid(String envEntryUuid) throws APIException {
        // The error is reported under the "EnvVar" type key rather than this class's key, because
        // the UUID belongs to the owning entry.
        if (TextUtils.isEmpty(envEntryUuid))
            throw APIException.invalid("EnvVar", "UUID");
    }

    /**
     * Verifies that the UUID is a valid environment UUID (it's not null /
     * empty).
     * 
     * @param envUuid
     *            The UUID to check
     * @throws APIException
     *             Thrown if the UUID is not a valid UUID object
     */
    public static void sanityCheckEnvUuid(String envUuid) throws APIException {
        if (TextUtils.isEmpty(envUuid))
            throw APIException.invalid("Env", "UUID");
    }

    /**
     * Verifies that the sequence number is valid. It checks that the sequence
     * number is not less than 1
     * 
     * @param seqNumber
     *            The sequence number to check
     * @throws APIException
     *             Thrown if the sequence number is less than 1
     */
    public static void sanityCheckSequenceNumber(int seqNumber) throws APIException {
        // Zero is rejected along with negatives, so valid sequence numbers start at 1.
        if (seqNumber <= 0) {
            throw APIException.invalid(TYPE_KEY, "Sequence");
        }
    }

    /**
     * Only name and value are compared; UUID, owner and sequence changes are not reported as
     * differences.
     */
    public void diff(EnvironmentEntryOptionDBO after, DiffCallback cb) {
        DiffContext diff = new DiffContext(cb);
        diff.diff("Name", this.getName(), after.getName());
        diff.diff("Value", this.getValue(), after.getValue());
    }

    public @Override String toString() {
        return new StringBuilder(128)
                        .append(getClass().getSimpleName())
                        .append('[').append("uuid").append('=').append(getUuid())
                        .append(',').append("envEntryUuid").append('=').append(getEnvEntryUuid())
                        .append(',').append("sequence").append('=').append(getSequence())
                        .append(',').append("name").append('=').append(getName())
                        .append(',').append("value").append('=').append(getValue())
                        .append(']')
                        .toString();
    }

    /**
     * The position order here must match fromArrayV1: uuid, entry UUID, sequence, name, value.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getEnvEntryUuid(), getSequence(), getName(), getValue() };
    }

    private EnvironmentEntryOptionDBO fromArrayV1(Object[] data) throws APIException {
        // Exactly five slots are expected; each missing or unconvertible slot keeps the field's
        // current value.
        checkArray(5, data);
        setUuid( TextUtils.toString(data[0], getUuid()) );
        setEnvEntryUuid( TextUtils.toString(data[1], getEnvEntryUuid()) );
        setSequence(TextUtils.toInt(data[2], getSequence()));
        setName( TextUtils.toString(data[3], getName()) );
        setValue( TextUtils.toString(data[4], getValue()) );
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * Every version uses the same layout, so the version argument is ignored.
     */
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public EnvironmentEntryOptionDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    public EnvironmentEntryOptionDBO fromArray(Object[] data, Version version) throws APIException {
        return fromArrayV1(data);
    }
}
