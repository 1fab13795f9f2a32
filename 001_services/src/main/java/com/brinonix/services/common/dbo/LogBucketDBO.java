/*
 * Holds a small UUID-keyed record that ties a result UUID to a type and a first line number. It
 * converts the record to and from a 4-slot Object array in the order uuid, resultUuid, type, first
 * line number. No method consults the Version argument, so all versions share that layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class LogBucketDBO extends UUIDKeyedDBObject<LogBucketDBO> {

    public static final String TYPE_KEY = "LogBucket";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Live only when the UUID is non-empty.
     */
    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String resultUuid = null;

    /**
     * Stored under this name but exposed only as type, through getType and setType, and labelled
     * type in toString.
     */
    private String category = null;

    /**
     * Stays 0 until it is set or loaded from slot 3.
     */
    private int firstOccurringLogLineNumber = 0;

    public String getResultUuid() {
        return resultUuid;
    }

    public String getType() {
        return category;
    }

    public int getFirstOccurringLogLineNumber() {
        return firstOccurringLogLineNumber;
    }

    public void setResultUuid(String newResultUuid) {
        this.resultUuid = newResultUuid;
    }

    public void setType(String type) {
        this.category = type;
    }

    public void setFirstOccurringLogLineNumber(int newLineSequence) {
        this.firstOccurringLogLineNumber = newLineSequence;
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
                .append(getClass().getSimpleName())
                .append('[')
                .append("uuid=").append(getUuid())
                .append(',').append("resultUuid=").append(getResultUuid())
                .append(',').append("type=").append(getType())
                .append(',').append("firstOccurringLogLineNumber=").append(getFirstOccurringLogLineNumber())
                .append(']').toString();
    }

    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getResultUuid(), getType(), getFirstOccurringLogLineNumber() };
    }

    /**
     * checkArray is given 4 before any slot is read. Each slot is converted with TextUtils,
     * receiving the field's current value as the second argument, and the instance is filled in
     * place and returned.
     */
    private LogBucketDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(4, data);
        setUuid(TextUtils.toString(data[0], getUuid()));
        setResultUuid(TextUtils.toString(data[1], getResultUuid()));
        setType(TextUtils.toString(data[2], getType()));
        setFirstOccurringLogLineNumber(TextUtils.toInt(data[3], getFirstOccurringLogLineNumber()));
        return this;
    }

    @Override
    public Object[] toArray() {
        return toArrayV1();
    }

    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    @Override
    public LogBucketDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    @Override
    public LogBucketDBO fromArray(Object[] data, Version version) throws APIException {
        return fromArrayV1(data);
    }

}
