/*
 * Holds one filter of an event registration, a left-hand side, a one-character operator and a
 * right-hand side, tied to its registration by UUID. It is written as a five-element array ordered
 * uuid, registration uuid, left, op, right, and EventRegistrationDBO nests these arrays to carry
 * its filter list. Unlike the other records, fromArrayV1 uses fixed defaults instead of the
 * fields' current values, so a read replaces every field. For example, a filter holding left "a"
 * and op '<' becomes left "" and op '=' when those slots give no value.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Represents the definition of a single event filter.
 */
public final class EventFilterDBO extends UUIDKeyedDBObject<EventFilterDBO> {

    public static final String TYPE_KEY = "EventFilter";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    public @Override boolean isLive() {
        // Reads the uuid field directly instead of getUuid(); an absent or empty UUID means not
        // live.
        return !TextUtils.isEmpty(uuid);
    }

    private String eventRegistrationUuid = null;
    /**
     * No initializer, so both sides stay null until set or read from an array.
     */
    private String left, right;
    private char op;

    /** Retrieves the uuid for the event registration this filter applies to. */
    public String getEventRegistrationUuid() {
        return eventRegistrationUuid;
    }

    public String getLeftHandSide() {
        return left;
    }

    public String getRightHandSide() {
        return right;
    }

    public char getOp() {
        return op;
    }

    /** Sets the uuid for the event registration this filter applies to. */
    public void setEventRegistrationUuid(String newUuid) {
        eventRegistrationUuid = newUuid;
    }

    public void setLeftHandSide(String left) {
        this.left = left;
    }

    public void setRightHandSide(String right) {
        this.right = right;
    }

    public void setOp(char op) {
        this.op = op;
    }

    public @Override String toString() {
        return new StringBuilder(128)
            .append(getClass().getSimpleName())
            .append('[').append("uuid").append('=').append(getUuid())
            .append(',').append("eventRegistrationUuid").append('=').append(getEventRegistrationUuid())
            .append(',').append("left").append('=').append(getLeftHandSide())
            .append(',').append("op").append('=').append(getOp())
            .append(',').append("right").append('=').append(getRightHandSide())
            .append(']')
            .toString();
    }

    private Object[] toArrayV1() {
        // The char op is boxed to a Character here; the order must match the indices in
        // fromArrayV1.
        return new Object[] { getUuid(), getEventRegistrationUuid(), getLeftHandSide(), getOp(), getRightHandSide() };
    }

    private EventFilterDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(5, data);
        // The UUID and registration UUID fall back to null, not to their current values.
        setUuid(TextUtils.toString(data[0], null));
        setEventRegistrationUuid(TextUtils.toString(data[1], null));
        setLeftHandSide(TextUtils.toString(data[2], ""));
        // Falls back to '=' when the slot gives no character.
        setOp(TextUtils.toChar(data[3], '='));
        setRightHandSide(TextUtils.toString(data[4], ""));
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public EventFilterDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    /**
     * The version is ignored; both overloads read the same V1 layout.
     */
    public EventFilterDBO fromArray(Object[] arr, Version version) throws APIException {
        return fromArrayV1(arr);
    }
}
