/*
 * Client-side wrapper around one EventRegistrationDBO that records which listener class is told
 * about which event type, plus filters that narrow the matching events. The setters and addFilter
 * create the DBO on first use, but the getters and toString dereference it directly, so an
 * instance built with no DBO must be given one before it is read. create, update and delete each
 * write the whole DBO under "event.reg.DBO"; create and update then replace it from the response.
 * findByListenerClass builds new wrappers from the server's list. Filters are stored in the DBO as
 * EventFilterDBO objects, and EventFilter is the public, equality-only view of them.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EventFilterDBO;
import com.brinonix.services.common.dbo.EventRegistrationDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventRegistration {

    /**
     * A filter is a way to narrow down the events a registration cares about.
     * An example of a filter to match an event's target would be.
     *
     * addFilter("target.uuid", "c6a6750c-cbde-4b44-b0d5-b33a0c7a754d");
     *
     */
    public static class EventFilter {
        /**
         * The field to be compared, such as "target.uuid" in the example above.
         */
        private String lhs;             //left hand side
        /**
         * Only ever '=': the sole public constructor passes it, and setOp is private.
         */
        private char   op;
        private String rhs;             //right hand side

        public EventFilter(String left, String right) {
            this(left, '=', right);
        }

        private EventFilter(String left, char op, String right) {
            setLeftHandSide(left);
            setRightHandSide(right);
            setOp(op);
        }

        public void setLeftHandSide(String left)   { this.lhs = left;  }

        public void setRightHandSide(String right) { this.rhs = right; }

        private void setOp(char op)                { this.op = op;  }

        public String getLeftHandSide()            { return lhs; }

        public String getRightHandSide()           { return rhs; }

        public char getOp()                        { return op;  }

        /**
         * Copies only the two sides; the DBO's uuid and op are not carried over, so the result's
         * op is '='.
         */
        static EventFilter fromEventFilterDBO(final EventFilterDBO dbo){
            return new EventFilter(dbo.getLeftHandSide(), dbo.getRightHandSide());
        }

        /**
         * Builds a new filter DBO with no UUID of its own, tied to the given registration UUID; op
         * is written as '=' whatever the filter holds.
         */
        static EventFilterDBO toEventFilterDBO(final String eventRegUuid, final EventFilter filter){
            EventFilterDBO dbo = new EventFilterDBO() ;
            dbo.setUuid(null) ;
            dbo.setEventRegistrationUuid(eventRegUuid) ;
            dbo.setLeftHandSide(filter.getLeftHandSide()) ;
            dbo.setOp('=') ;
            dbo.setRightHandSide(filter.getRightHandSide()) ;
            return dbo ;
        }
    }

    private APIClientConnection conn;
    private EventRegistrationDBO dbo;

    /**
     * Starts with no DBO; the setters create one lazily, but getters throw
     * NullPointerException until one exists.
     */
    public EventRegistration(APIClientConnection conn) { this(conn, null);}

    /**
     * Package-private. findByListenerClass uses it to wrap each DBO decoded from the server, and a
     * null dbo gives the lazily filled state that the public constructor starts in.
     */
    EventRegistration(APIClientConnection conn, EventRegistrationDBO dbo) {
        this.conn = conn;
        this.dbo = dbo;
    }

    public EventRegistration create() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_EVENT_REG_CREATE);
        // Sends the DBO as set through the setters; if the response has no DBO, read returns null
        // and wrap keeps the local one.
        write();
        return wrap(read(conn.call()));
    }

    public EventRegistration update() throws  IOException, ServiceException{
        conn.request(APIConstants.COMMAND_EVENT_REG_UPDATE);
        write();
        return wrap(read(conn.call()));

    }

    public void delete()throws  IOException, ServiceException {
        // The full DBO is written, not only its UUID; the response is not read, so this wrapper
        // keeps its values afterwards.
        conn.request(APIConstants.COMMAND_EVENT_REG_DELETE);
        write();
        conn.call();
    }

    public static List<EventRegistration> findByListenerClass(APIClientConnection conn, String fqcn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_EVENT_REG_FIND);
        conn.writeEntry("event.reg.fqcn", fqcn);
        APIRequest resp = conn.call();
        // Each element is itself an Object[] holding one registration's fields; a missing key
        // yields an empty list rather than null.
        Object[] data = resp.getArray("event.reg.registration.LIST");
        List<EventRegistration> regs = new ArrayList<EventRegistration>();
        if (data != null) {
            EventRegistrationDBO dbo;
            EventRegistration reg;
            for (Object o : data) {
                dbo = new EventRegistrationDBO().fromArray((Object[]) o);
                reg = new EventRegistration(conn, dbo);
                regs.add(reg);
            }
        }
        return regs;
    }

    /**
     * Sets the class name of the listener registered to receive notification of events.
     *
     * @param fqcn Fully qualified class name of the listener to notify.
     */
    public void setListenerClassName(String fqcn) {
        if (dbo == null) {
            dbo = new  EventRegistrationDBO();
        }
        dbo.setListenerClass(fqcn);
    }


    public void setEventType(String eventType){
        if (dbo == null) {
            dbo = new  EventRegistrationDBO();
        }
        dbo.setEventType(eventType);
    }


    public void setRegistrationType(char regType) {
        if (dbo == null) {
            dbo = new  EventRegistrationDBO();
        }
        dbo.setRegistrationType(regType);
    }

    public void setLocation(char location) {
        if (dbo == null) {
            dbo = new  EventRegistrationDBO();
        }
        dbo.setLocation(location);
    }

    public void addFilter(String leftSide, String rightSide)throws APIException {
        if (dbo == null) {
            dbo = new  EventRegistrationDBO();
        }
        if (dbo.getFilters() == null) {
            dbo.setFilters(new ArrayList<EventFilterDBO>());
        }
        // Appends rather than replaces, unlike setFilters. The positional array holds no filter
        // UUID, then whatever UUID the registration DBO has at this moment, the left side, '=' and
        // the right side. Adding the same pair twice stores it twice.
        dbo.getFilters().add(new EventFilterDBO().fromArray(new Object[]{ null, dbo.getUuid(), leftSide, '=', rightSide }));
    }

    public List<EventFilter> getFilters(){
        // Throws NullPointerException if no DBO has been created yet.
        List<EventFilterDBO> dboFilters = this.dbo.getFilters();
        if (dboFilters != null && dboFilters.size() > 0) {
            List<EventFilter> eFilters = new ArrayList<EventFilter>(dboFilters.size());
            for (EventFilterDBO dbo : dboFilters) {
                eFilters.add(EventFilter.fromEventFilterDBO(dbo));
            }
            // Returns null, not an empty list, when there are no filters; for example, two stored
            // filter DBOs give two EventFilters, each with op '='.
            return (eFilters.size() > 0) ? eFilters : null;
        }
        return null;
    }

    /**
     * Replaces the whole filter list; a null or empty argument clears it to null.
     */
    public void setFilters(List<EventFilter> filters) {
        if (dbo == null) dbo = new EventRegistrationDBO();
        List<EventFilterDBO> dboFilters = null;
        if (filters != null && filters.size() > 0) {
            dboFilters = new ArrayList<EventFilterDBO>(filters.size());
            // Each new filter DBO takes the registration UUID held right now, so filters set
            // before create carry whatever UUID the DBO had at that point.
            String eventRegUuid = dbo.getUuid();
            for (EventFilter filter : filters) {
                dboFilters.add(EventFilter.toEventFilterDBO(eventRegUuid, filter));
            }
        }
        dbo.setFilters((dboFilters != null) && (dboFilters.size() > 0) ? dboFilters : null);
    }
    public String getListenerClass() {
        return dbo.getListenerClassName();
    }

    public String getEventType() {
        return dbo.getEventType();
    }

    public char getRegistrationType() {
        return dbo.getRegistrationType();
    }

    public char getLocation() {
        return dbo.getLocation();
    }

    private EventRegistration wrap(EventRegistrationDBO newDBO) {
        // A null response DBO leaves the current one in place, so a response without the
        // registration entry does not wipe the local settings.
        this.dbo = (newDBO != null)? newDBO: this.dbo;
        return this;
    }

    private void write() throws IOException {
        conn.writeEntry("event.reg.DBO", dbo);
    }

    private static EventRegistrationDBO read(APIRequest response) throws APIException, IOException {
        Object[] array = response.getArray("event.reg.DBO");
        // Both a missing array and a zero-length array count as no DBO.
        return (array != null && array.length > 0)
                                ? new EventRegistrationDBO().fromArray(array)
                                : null;
    }

    public String toString(){
        // Filters print through the list's own toString inside extra brackets; for example, a null
        // list shows as "filters=[null]".
        return new StringBuilder(this.getClass().getSimpleName())
                            .append("[")
                            .append("uuid=").append(dbo.getUuid()).append(", ")
                            .append("eventType=").append(dbo.getEventType()).append(", ")
                            .append("fqcn=").append(dbo.getListenerClassName()).append(", ")
                            .append("execLocation=").append(dbo.getLocation()).append(", ")
                            .append("regType=").append(dbo.getRegistrationType()).append(", ")
                            .append("filters=").append("[").append(dbo.getFilters()).append("]")
                            .append("]")
                            .toString();
    }
}
