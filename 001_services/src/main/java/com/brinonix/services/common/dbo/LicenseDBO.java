/*
 * Holds a UUID-keyed record of a service id, a feature name and version, a count, a timestamp, an
 * expiry, a signature and a modification time. It converts the record to and from one 9-slot
 * Object array, and every toArray and fromArray overload ignores the Version and uses that layout.
 * fromArray fills this instance through its setters and returns it.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class LicenseDBO extends UUIDKeyedDBObject<LicenseDBO> {

    public static final String TYPE_KEY = "License";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Live means the UUID is non-empty; no other field is consulted.
     */
    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String serviceId = null;

    private String featureName = null;

    /**
     * Fields that are never set or loaded keep these starting values: featureVersion 7000000,
     * count, timestamp, expires and modified 0, and the strings null.
     */
    private int featureVersion = 7000000;

    private int count = 0;

    private int timestamp = 0;

    private int expires = 0;

    private String signature = null;

    /**
     * modified is a long while timestamp and expires are ints, so slot 8 is read with toLong and
     * slots 5 and 6 with toInt.
     */
    private long modified = 0;

    public String getServiceId() {
        return serviceId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public int getCount() {
        return count;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getExpires() {
        return expires;
    }

    public String getSignature() {
        return signature;
    }

    public long getModified() {
        return modified;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setFeatureVersion(int featureVersion) {
        this.featureVersion = featureVersion;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * Static check on a caller-supplied UUID: an empty one is rejected with APIException.invalid,
     * built from TYPE_KEY and the rejected value.
     */
    public static void sanityCheck(String uuid) throws APIException {
        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid(TYPE_KEY, uuid);
        }

    }

    @Override
    public String toString() {
        return new StringBuilder(128)
                .append(getClass().getSimpleName())
                .append('[')
                .append("uuid=").append(getUuid())
                .append(',').append("serviceId=").append(getServiceId())
                .append(',').append("featureName=").append(getFeatureName())
                .append(',').append("featureVersion=").append(getFeatureVersion())
                .append(',').append("count=").append(getCount())
                .append(',').append("timestamp=").append(getTimestamp())
                .append(',').append("expires=").append(getExpires())
                .append(',').append("signature=").append(getSignature())
                .append(',').append("modified=").append(getModified())
                .append(']').toString();
    }

    /**
     * Slot order is uuid, serviceId, featureName, featureVersion, count, timestamp, expires,
     * signature, modified; fromArrayV1 reads the same indexes, so the two must change together.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getServiceId(), getFeatureName(), getFeatureVersion(), getCount(), getTimestamp(), getExpires(), getSignature(), getModified() };
    }

    /**
     * checkArray is given the length 9 before any slot is read, and each slot's conversion
     * receives the field's current value as its second argument.
     */
    private LicenseDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(9, data);
        setUuid(TextUtils.toString(data[0], getUuid()));
        setServiceId(TextUtils.toString(data[1], getServiceId()));
        setFeatureName(TextUtils.toString(data[2], getFeatureName()));
        setFeatureVersion(TextUtils.toInt(data[3], getFeatureVersion()));
        setCount(TextUtils.toInt(data[4], getCount()));
        setTimestamp(TextUtils.toInt(data[5], getTimestamp()));
        setExpires(TextUtils.toInt(data[6], getExpires()));
        setSignature(TextUtils.toString(data[7], getSignature()));
        setModified(TextUtils.toLong(data[8], getModified()));
        return this;
    }

    @Override
    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * The version argument is not consulted; every version gets the same 9-slot layout.
     */
    @Override
    public Object[] toArray(Version version) {
        return toArrayV1();
    }

    @Override
    public LicenseDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    @Override
    public LicenseDBO fromArray(Object[] data, Version version) throws APIException {
        return fromArrayV1(data);
    }

}
