package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EventArgumentDBO;
import com.brinonix.services.common.dbo.EventDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  The Event class is a wrapper around the {@link EventDBO}.
 */
public class Event {

    public static final Class<Event> CLASS = Event.class ;

    private APIClientConnection conn = null ;

    private EventDBO eventDBO ;
    private List<EventArgumentDBO> args = new ArrayList<EventArgumentDBO>() ;

    /**
     * Constructor that takes the type of event to be created.
     *
     * @param conn  Server connection
     * @param type of event
     */
    public Event(APIClientConnection conn, String type) {
        this.conn = conn ;
        eventDBO = new EventDBO() ;
        eventDBO.setType(type);
    }

    /**
     * Constructor that wraps a {@link EventDBO}.
     * @param conn Server connection
     * @param newEvent {EventDBO}
     */
    private Event(APIClientConnection conn, EventDBO newEvent) {

        // A null DBO is replaced by an empty one so getters never hit a null eventDBO.
        if (newEvent == null) {
            newEvent = new EventDBO() ;
        }
        this.conn = conn ;
        this.eventDBO = newEvent ;
    }

    /**
     * Finds an Event based on the provided UUID of the event.
     *
     * @param conn Server connection
     * @param eventUuid UUID of the event
     * @return an Event matching the event UUID or null
     * @throws java.io.IOException  If an I/O error occurred during communication with the server or while marshaling
     * arguments and return values.
     * @throws com.brinonix.services.common.ServiceException  when an error occurred on the server during execution of
     * the request.
     */
    public static Event findByUuid(APIClientConnection conn, String eventUuid)
                                                            throws IOException,ServiceException{


        conn.request(APIConstants.COMMAND_EVENT_FIND_UUID) ;
        conn.writeEntry("event.uuid",eventUuid);
        APIRequest req = conn.call() ;
        Event event = readEvent(conn, req) ;
        if (event != null) {
            // Clears before reading so the argument list mirrors the server response exactly.
            event.args.clear();
            readArgList(req, event.args);
        }

        return event ;
    }

    /**
     *  Creates the event and its arguments on the server and wraps the returned data.
     *
     * @return this Event, updated from the server's response
     * @throws java.io.IOException If an I/O error occurred during communication with the server or while marshaling
     * arguments and return values.
     * @throws com.brinonix.services.common.ServiceException  when an error occurred on the server during execution of
     * the request.
     */
    public Event create() throws IOException, ServiceException {
        // Runs before any request is started, so a failed check leaves the connection untouched.
        eventDBO.checkDead();
        conn.request(APIConstants.COMMAND_EVENT_CREATE) ;
        conn.writeEntry("event.DBO", this.eventDBO);
        // Arguments travel with the event in the same request; an empty list writes no argument
        // entry at all.
        writeArgList(conn, args);
        APIRequest req = conn.call() ;
        wrap(readDBO(req));
        // Local arguments are replaced by the server's copy; if the response has no argument list,
        // the event ends up with none.
        args.clear();
        readArgList(req, args);
        return this ;
    }

    /**
     * Marks the Event as completed on the server.
     *
     * @param conn Server connection
     * @param eventUuid UUID of the event
     * @throws com.brinonix.services.common.ServiceException  when an error occurred on the server during execution of
     * the request.
     * @throws java.io.IOException If an I/O error occurred during communication with the server or while marshaling
     * arguments and return values.
     */
    public static void complete(APIClientConnection conn, String eventUuid)
                                                            throws ServiceException, IOException{
        // Rejects empty or null UUIDs locally before opening a request.
        if (TextUtils.isEmpty(eventUuid)) {
            throw APIException.invalid("Event","UUID");
        }
        conn.request(APIConstants.COMMAND_EVENT_COMPLETE);
        conn.writeEntry("event.uuid",eventUuid);
        conn.call();
    }

    /**
     * Marks the Event as failed on the server. The UUID must not be empty.
     *
     * @param conn the server connection
     * @param eventUuid UUID of the event to set to an error state
     * @param errorMessage Provides a short error message to be held with the failed event. (optional)
     * @throws com.brinonix.services.common.ServiceException  when an error occurred on the server during execution of
     * the request.
     * @throws java.io.IOException If an I/O error occurred during communication with the server or while marshaling
     * values.
     */
    public static void error(APIClientConnection conn, String eventUuid, String errorMessage)
            throws ServiceException, IOException{
        if (TextUtils.isEmpty(eventUuid)) {
            throw APIException.invalid("Event","UUID");
        }
        conn.request(APIConstants.COMMAND_EVENT_ERROR);
        conn.writeEntry("event.uuid", eventUuid);
        // The message entry is optional and left out when empty, so the server sees no message
        // rather than an empty one.
        if (!TextUtils.isEmpty(errorMessage)) {
            conn.writeEntry("event.error.message", errorMessage);
        }
        conn.call();
    }

    /**
     * Helper method to create the Event from the response.
     * @param resp  the APIRequest response object
     * @return  an Event
     * @throws APIException
     */
    private static Event readEvent(APIClientConnection conn, APIRequest resp) throws APIException{
        EventDBO temp = readDBO(resp);
        return (temp != null)? new Event(conn, temp): null;
    }

    /**
     * Reads an {@link EventDBO} from the response.
     *
     * @param resp  the APIRequest response object
     * @return  the {@link EventDBO} as found in the response
     * @throws APIException
     */
    private static EventDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("event.DBO");
        return(data == null)? null: (new EventDBO().fromArray(data));
    }

    /**
     * @param conn  server connection
     * @param args  a list of {@link EventArgumentDBO}s
     * @throws IOException
     * @throws ServiceException
     */
    private static void writeArgList(APIClientConnection conn, List<EventArgumentDBO> args)
            throws IOException, ServiceException {

        // Null or empty lists send nothing; the server then reads no argument entry.
        if (args != null && args.size() > 0) {
            Object[][] argArrays = new Object[args.size()][] ;
            int index = 0 ;
            for (EventArgumentDBO arg : args) {
                argArrays[index++] = arg.toArray() ;
            }
            conn.writeEntry("event.argument.LIST",argArrays);
        }
    }

    /**
     * @param req server response object
     * @param readInto list of EventArgumentDBOs
     * @throws APIException
     */
    private static void readArgList(APIRequest req, List<EventArgumentDBO> readInto) throws APIException {
        Object[] argArrays = req.getArray("event.argument.LIST");
        if (argArrays != null && argArrays.length > 0) {
            for (int i = 0; i < argArrays.length; i++) {
                // Each element is expected to be an Object[] row; any other type throws
                // ClassCastException.
                readInto.add(new EventArgumentDBO().fromArray((Object[]) argArrays[i]));
            }
        }
    }

    public String getUuid() { return eventDBO.getUuid() ; }

    public String getType() { return eventDBO.getType() ; }

    public EventDBO.EventState getState() { return eventDBO.getState() ; }

    public long getCreated() { return eventDBO.getCreated() ; }

    public String getErrorMessage() { return eventDBO.getErrorMessage() ; }

    public String getTargetGeoUuid() { return eventDBO.getTargetGeoUuid() ; }

    public String getTargetUuid() { return eventDBO.getTargetIdentifier() ; }

    public int getTimeout() { return eventDBO.getTimeout() ; }

    /** @param newTargetGeoUuid  Set the UUID of the intended target geo in which the event is meant to be executed. */
    public void setTargetGeoUuid(String newTargetGeoUuid) {
        eventDBO.setTargetGeoUuid(newTargetGeoUuid) ;
    }

    /** @param newTargetUuid Set the UUID of the intended target in which the event is meant to be executed. */
    public void setTargetUuid(String newTargetUuid) {
        eventDBO.setTargetIdentifier(newTargetUuid) ;
    }

    /**
     * @param newTimeout  Sets the timeout value for the Event.
     */
    public void setTimeout(int newTimeout) {
        eventDBO.setTimeout(newTimeout) ;
    }

    /**
     * Retrieves the Map of EventArguments.
     * @return Map<String,String>, or null if there are no arguments
     */
    public Map<String,String> getArguments() {
        // Returns null rather than an empty map when there are no arguments. Duplicate names keep
        // the last value.
        if (args != null && args.size() > 0) {
            Map<String,String> argMap = new HashMap<String, String>() ;
            for (EventArgumentDBO dbo :args) {
                argMap.put(dbo.getName(),dbo.getValue());
            }
            return argMap ;
        } else {
            return null ;
        }
    }

    /**
     * Retrieves the value for the specified argument name from the Event.
     * @param name Name of the argument
     * @return String value of the argument
     */
    public String getArgumentValue(String name) {
        EventArgumentDBO dbo = findArgumentObject(name);
        return (dbo != null)? dbo.getValue(): null ;
    }

    /**
     * Adds a new argument with the provided name and value or sets the value
     * if an argument with the provided name already exists.
     *
     * @param name the name of the arguement
     * @param value the value of the argument
     */
    public void addArgument(String name, String value) {
        EventArgumentDBO dbo = findArgumentObject(name);
        if (dbo != null) {
            dbo.setValue(value);
        } else {
            EventArgumentDBO arg = new EventArgumentDBO();
            // The event UUID is taken at call time, so arguments added before create() carry
            // whatever UUID the event has then, possibly null.
            arg.setEventUuid(getUuid());
            arg.setName(name) ;
            arg.setValue(value) ;
            args.add(arg);
        }
    }

    /**
     * Removes an argument based on the argument name if it exists.
     *
     * @param name the name of the argument to remove.
     */
    public void removeArgument(String name) {
        int index = findArgument(name);
        if (index >= 0) {
            args.remove(index) ;
        }
    }

    /**
     * A debug version of this {@link Event}
     * @return String
     */
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName()) ;
        builder.append("[").append(eventDBO.toString()).append("]") ;
        return builder.toString();
    }

    /**
     * Finds the index of the argument with the provided name.
     *
     * @param name the name of the argument to find
     * @return The index of the argument or -1
     */
    private int findArgument(String name) {
        if (name != null && args != null) {
            for (int i = 0; i < args.size(); i++) {
                // Assumes every argument has a non-null name; a null name throws
                // NullPointerException.
                if (args.get(i).getName().equals(name)) {
                    return i ;
                }
            }
        }
        return -1 ;
    }

    private EventArgumentDBO findArgumentObject(String name) {
        if (name != null && args != null) {
            for (int i = 0; i < args.size(); i++) {
                if (args.get(i).getName().equals(name)) {
                    return args.get(i);
                }
            }
        }
        return null ;
    }

    private Event wrap(EventDBO newDBO){
        // Ignores null so a response without an event payload keeps the current data.
        if(newDBO != null) {
            this.eventDBO = newDBO;
        }
        return this;
    }
}
