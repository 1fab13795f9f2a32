package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the definition of a single event registration.
 */
public final class EventRegistrationDBO extends UUIDKeyedDBObject<EventRegistrationDBO> {

    public static final String TYPE_KEY = "EventRegistration";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    public @Override boolean isLive() {
        return !TextUtils.isEmpty(uuid);
    }

    /** Execution type for the event listener */
    public static final char EXECUTE_LOCALLY = 'L';
    public static final char EXECUTE_REMOTE  = 'R';

    /** Type of registration */
    public static final char NOTIFY  = 'N';
    public static final char EXECUTE = 'E';

    private String deploymentDirectory, eventType, listenerClass;
    /**
     * The default is remote execution; fromArrayV1 always overwrites it with a validated value.
     */
    private char   location = EXECUTE_REMOTE;

    private char registrationType;

    private List<EventFilterDBO> filters;

    /**
     * The modified time is not in the array form, so it never survives serialisation.
     */
    private long modified;

    /** Retrieves the deployment directory used by this event registration */
    public String getDeploymentDirectory() {
        return deploymentDirectory;
    }

    /** Retrieves the fully-qualified class name of the event listener */
    public String getListenerClassName() {
        return listenerClass;
    }

    /** Retrieves the execution type to be used when executing this event. */
    public char getLocation() {
        return location;
    }

    /** Retrieves the last modified date for this event registration. */
    public long getModified() {
        return modified;
    }

    /** Retrieves the registration type of this event registration definition */
    public char getRegistrationType() {
        return registrationType;
    }

    /** Retrieves the event type this event listener applies to */
    public String getEventType() {
        return eventType;
    }

    public List<EventFilterDBO> getFilters() {
        return filters;
    }

    /** Sets the deployment directory for this event registration */
    public void setDeploymentDirectory(String newDeployDir) {
        deploymentDirectory = newDeployDir;
    }

    /** Sets the fully-qualified listener class name for this registration */
    public void setListenerClass(String fqcn) {
        listenerClass = fqcn;
    }

    /** Sets the execution type to be used when executing this event */
    public void setLocation(char newLocation) {
        location = newLocation;
    }

    /** Sets the modified time for this event registration */
    public void setModified(long modified) {
        this.modified = modified;
    }

    /** Sets the registration type for this event registration */
    public void setRegistrationType(char type) {
        registrationType = type;
    }

    /** Sets the registration event type for this event registration */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFilters(List<EventFilterDBO> filters) {
        this.filters = filters;
    }

    /**
     * A null list gives a null array rather than an empty one, so a missing list and an empty list
     * stay distinct on the wire.
     */
    private static Object[][] filtersToArray(List<EventFilterDBO> filters) {
        Object[][] filterDefs = null;
        if (null != filters) {
            filterDefs = new Object[ filters.size() ][];
            for (int i = 0 ; i < filters.size() ; i++) {
                filterDefs[i] = filters.get(i).toArray();
            }
        }
        return filterDefs;
    }

    private Object[] toArrayV1() {
        final Object[][] filterDefs = filtersToArray(filters);
        // The slot order must match fromArrayV1; slot 6 holds nested filter arrays, each in
        // EventFilterDBO's own layout.
        return new Object[] { uuid, listenerClass, eventType, registrationType, location, deploymentDirectory, filterDefs };
    }

    private EventRegistrationDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(7, data);
        this.setUuid(TextUtils.toString(data[0], null));
        setListenerClass(TextUtils.toString(data[1], null));
        setEventType(TextUtils.toString(data[2], null));

        // A space is the fallback for a missing value, so the check after it rejects missing codes
        // as well as unknown ones.
        final char regType = TextUtils.toChar(data[3], ' ');
        // Only NOTIFY and EXECUTE are accepted; anything else fails the whole read.
        if (' ' == regType || (EventRegistrationDBO.NOTIFY != regType && EventRegistrationDBO.EXECUTE != regType)) {
            throw APIException.invalid(TYPE_KEY, "EventRegistrationType");
        }
        setRegistrationType(regType);

        final char execLocation = TextUtils.toChar(data[4], ' ');
        // Only the local and remote codes are accepted, even though the field has a remote
        // default.
        if (' ' == execLocation || (EventRegistrationDBO.EXECUTE_LOCALLY != execLocation && EventRegistrationDBO.EXECUTE_REMOTE != execLocation)) {
            throw APIException.invalid(TYPE_KEY, "EventExecutionType");
        }

        setLocation(execLocation);
        setDeploymentDirectory(TextUtils.toString(data[5], null));

        // If slot 6 is not an array, the current filter list is left as it is rather than cleared.
        final Object filterDefs = data[6];
        if (filterDefs instanceof Object[]) {
            final List<EventFilterDBO> filters = new ArrayList<EventFilterDBO>();
            for (Object filterDef : (Object[])filterDefs) {
                // Each element is cast to Object[], so a non-array element throws
                // ClassCastException rather than APIException.
                filters.add(new EventFilterDBO().fromArray((Object[])filterDef));
            }
            setFilters(filters);
        }
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public EventRegistrationDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    public EventRegistrationDBO fromArray(Object[] arr, Version version) throws APIException {
        return fromArrayV1(arr);
    }
}
