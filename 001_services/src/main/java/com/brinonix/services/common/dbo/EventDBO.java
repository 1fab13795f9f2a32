package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a single event
 */
public final class EventDBO extends UUIDKeyedDBObject<EventDBO> {

    public static final String TYPE_KEY = "Event";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    public @Override boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    /**
     * Without a call to setTimeout, every new event starts with this timeout.
     */
    public static final int DEFAULT_MAX_WAIT_AGE      = 60;             // Default timeout of an event
    /**
     * This is 24 * 60 * 60 = 86400, which is one day if the unit is seconds.
     */
    public static final int DEFAULT_MAX_PROCESSED_AGE = 24 * 60 * 60;

    private String          type              = null,
                            targetIdentifier  = null,
                            targetGeoUuid     = null;
    private EventState      state             = EventState.WAITING;
    private String          errorMessage      = null;
    /**
     * -1 marks a creation time that has not been set yet.
     */
    private long            created           = -1;
    private int             timeout           = DEFAULT_MAX_WAIT_AGE;
    /**
     * Arguments are not part of the array form, so they are lost on a toArray/fromArray round
     * trip.
     */
    private List<EventArgumentDBO>   arguments = new ArrayList<EventArgumentDBO>();
    
    /**
     * Represents the states an event can be in.
     */
    public enum EventState {
        WAITING('W'),
        ACCEPTED('A'),
        RUNNING('R'),
        COMPLETE('C'),
        ERROR('E');

        public final char code;

        EventState(char newCode) {
            this.code = newCode;
        }

        /**
         * This maps a single-character database code back to a state; any character not in the
         * table throws instead of defaulting.
         */
        public static EventState fromDB(char code) throws APIException {
            switch (code) {
                case 'W':
                    return WAITING;
                case 'A':
                    return ACCEPTED;
                case 'C':
                    return COMPLETE;
                case 'E':
                    return ERROR;
                case 'R':
                    return RUNNING;
                default:
                    throw APIException.badEnum(EventState.class, ""+ code);
            }
        }

        /**
         * Non-string input gives null rather than an exception; strings are matched by constant
         * name, not by the one-character code.
         */
        public static EventState fromObject(Object obj) throws APIException {
            if (!(obj instanceof String))
                return null;
            return TextUtils.toEnum(EventState.class, (String) obj);
        }
    }

    /**
     * Gets the list of the event's arguments
     * 
     * @return list of event arguments
     */
    public List<EventArgumentDBO> getArguments() {
        return arguments;
    }

    /**
     * Gets the time that this event was created at
     * 
     * @return The creation time of this event
     */
    public long getCreated() {
        return created;
    }

    /**
     * Gets the error message set for this event
     * 
     * @return The error message set for this event
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public EventState getState() {
        return state;
    }

    /**
     * @return the targetGeoUuid
     */
    public String getTargetGeoUuid() {
        return targetGeoUuid;
    }

    /**
     * @return the targetIdentifier
     */
    public String getTargetIdentifier() {
        return targetIdentifier;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Gets the type of the event
     * 
     * @return The type of the event
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the list of arguments associated with the event
     * 
     * @param newArgs the list of arguments to use
     */
    public void setArguments(List<EventArgumentDBO> newArgs) {
        // The list is kept by reference, so changes made by the caller afterwards show up here.
        this.arguments = newArgs;
    }

    /**
     * Sets the time that this event was created
     * 
     * @param newCreated The time to assign to this event as being
     *            created
     */
    public void setCreated(long newCreated) {
        this.created = newCreated;
    }

    /**
     * Sets the error message for this event
     * 
     * @param newErrorMessage
     *            The error message to set for this event
     */
    public void setErrorMessage(String newErrorMessage) {
        this.errorMessage = newErrorMessage;
    }

    public void setState(EventState state) {
        this.state = state;
    }

    /**
     * Sets the UUID for the target Geo object of this event
     * 
     * @param newTargetGeoUuid
     *            The target Geo for this event
     */
    public void setTargetGeoUuid(String newTargetGeoUuid) {
        this.targetGeoUuid = newTargetGeoUuid;
    }

    /**
     * Sets the identifier for the remote target object of this event
     * 
     * @param newTargetIdentifier
     *            The identifier of the remote target
     */
    public void setTargetIdentifier(String newTargetIdentifier) {
        this.targetIdentifier = newTargetIdentifier;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the type for the event
     * 
     * @param type
     *            The type of the event
     */
    public void setType(String type) {
        this.type = type;
    }

    public @Override String toString() {
        return new StringBuilder(256)
                        .append(TYPE_KEY)
                        .append('[').append("uuid").append('=').append(getUuid())
                        .append(',').append("type").append('=').append(getType())
                        .append(',').append("state").append("=").append(getState())
                        .append(',').append("timeout").append('=').append(getTimeout())
                        .append(',').append("targetGeoUuid").append('=').append(getTargetGeoUuid())
                        .append(',').append("targetIdentifier").append('=').append(getTargetIdentifier())
                        .append(',').append("errorMessage").append('=').append(getErrorMessage())
                        .append(',').append("created").append('=').append(getCreated())
                        .append(',').append("args").append('=').append(getArguments())
                        .append(']')
                        .toString();
    }

    /**
     * The state goes into slot 2 as the enum itself, not as its character code; fromArrayV1 reads
     * that slot back through toEnum.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getType(), getState(), getTimeout(),
                              getTargetGeoUuid(), getTargetIdentifier(), getErrorMessage(), getCreated() };
    }

    private EventDBO fromArrayV1(Object[] data) throws APIException {
        // Eight slots are required; arguments have no slot.
        checkArray(8, data);
        setUuid( TextUtils.toString(data[0], getUuid()) );
        setType( TextUtils.toString(data[1], getType()) );
        // Unlike the other fields, the state has no fallback to the current value, so the result
        // depends only on what toEnum makes of data[2].
        setState( TextUtils.toEnum(EventState.class, data[2]) );
        setTimeout( TextUtils.toInt(data[3], getTimeout()) );
        setTargetGeoUuid( TextUtils.toString(data[4], getTargetGeoUuid()) );
        setTargetIdentifier( TextUtils.toString(data[5], getTargetIdentifier()) );
        setErrorMessage( TextUtils.toString(data[6], getErrorMessage()) );
        setCreated( TextUtils.toLong(data[7], getCreated()) );
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    public Object[] toArray(Version version) {
        return toArrayV1();
    }

    public EventDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    public EventDBO fromArray(Object[] data, Version version) throws APIException {
        return fromArrayV1(data);
    }
}
