/*
 * Holds one named argument value that belongs to an event, linked by the event's UUID, and turns
 * it to and from a flat four-element array ordered uuid, eventUuid, name, value. Every toArray and
 * fromArray overload goes to the same V1 layout, so the Version argument has no effect.
 * fromArrayV1 fills this object in place and returns it, so a read can be chained straight off a
 * new instance.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class EventArgumentDBO extends UUIDKeyedDBObject<EventArgumentDBO> {

    public static final String TYPE_KEY = "EventArgument";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Liveness rests only on the UUID, so an argument with no UUID, or an empty one, counts as not
     * live whatever its other fields hold.
     */
    public @Override boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String eventUuid = null;
    private String name      = null;
    private String value     = null;

    public String getEventUuid() {
        return eventUuid;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setEventUuid(String newEventUuid) {
        eventUuid = newEventUuid;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public @Override String toString() {
        return new StringBuilder(128)
                        .append(TYPE_KEY)
                        .append('[').append("uuid").append('=').append(getUuid())
                        .append(',').append("eventUuid").append('=').append(getEventUuid())
                        .append(',').append("name").append('=').append(getName())
                        .append(',').append("value").append('=').append(getValue())
                        .append(']')
                        .toString();
    }

    /**
     * The element order here must match the indices read in fromArrayV1; changing one without the
     * other would shift every later field.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getEventUuid(), getName(), getValue() };
    }

    private EventArgumentDBO fromArrayV1(Object[] data) throws APIException {
        // The array is checked against four elements before any index is read.
        checkArray(4, data);
        // Each slot passes the field's current value as the default, so a slot that gives no
        // string leaves the existing value in place rather than clearing it.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setEventUuid(TextUtils.toString(data[1], getEventUuid()));
        setName(TextUtils.toString(data[2], getName()));
        setValue(TextUtils.toString(data[3], getValue()));
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public EventArgumentDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    /**
     * The version is ignored; the V1 layout is the only one.
     */
    public EventArgumentDBO fromArray(Object[] arr, Version version) throws APIException {
        return fromArrayV1(arr);
    }
}
