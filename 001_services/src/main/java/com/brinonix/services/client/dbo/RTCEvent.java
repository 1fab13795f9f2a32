/*
 * Client-side wrapper for real-time events fetched over an APIClientConnection. Each static finder
 * starts a command with conn.request, adds any parameters with writeEntry, then sends it with
 * call. It turns the returned object arrays into RTCEventDBO instances wrapped in RTCEvent objects
 * that keep the same connection. Instances delegate their getters to the wrapped DBO, and create
 * sends the current DBO and takes the one in the response in its place.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.RTCEventDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RTCEvent {

    public static final Class<RTCEvent> CLASS = RTCEvent.class;

    /**
     * Connection used by create; each finder passes its own connection to every instance it
     * builds.
     */
    private APIClientConnection conn = null;
    private RTCEventDBO rtcEventDBO = null;

    public RTCEvent(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * A null DBO is replaced by an empty one, so the getters never dereference null.
     */
    private RTCEvent(APIClientConnection conn, RTCEventDBO rtcEventDBO) {
        if (rtcEventDBO == null) {
            rtcEventDBO = new RTCEventDBO();
        }
        this.conn = conn;
        this.rtcEventDBO = rtcEventDBO;
    }

    /**
     * Get all events from the database.
     */
    public static List<RTCEvent> findAll(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_ALL);

        // A missing list entry yields an empty list, never null; each element is itself an object
        // array decoded by fromArray.
        Object[] list = conn.call().getArray("rtc.event.LIST");
        if (list == null) {
            return new ArrayList<RTCEvent>();
        }
        List<RTCEvent> rtcEvents = new ArrayList<RTCEvent>(list.length);
        for (Object rtcEvent : list) {
            rtcEvents.add(new RTCEvent(conn, new RTCEventDBO().fromArray((Object[]) rtcEvent)));
        }
        return rtcEvents;
    }

    /**
     * Get all events that have been created after (newer) than the given time.
     */
    public static List<RTCEvent> findAllCreatedAfter(APIClientConnection conn, long created)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_ALL_CREATED_AFTER);
        // The cutoff travels as a request entry; this method does no filtering of its own and only
        // decodes the returned list.
        conn.writeEntry("rtc.event.created", created);

        Object[] list = conn.call().getArray("rtc.event.LIST");
        if (list == null) {
            return new ArrayList<RTCEvent>();
        }
        List<RTCEvent> rtcEvents = new ArrayList<RTCEvent>(list.length);
        for (Object rtcEvent : list) {
            rtcEvents.add(new RTCEvent(conn, new RTCEventDBO().fromArray((Object[]) rtcEvent)));
        }
        return rtcEvents;
    }

    public static RTCEvent findByUuid(APIClientConnection conn, String uuid)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_UUID);
        conn.writeEntry("rtc.event.uuid", uuid);
        // Returns null, not an empty event, when the response carries no rtc.event.DBO entry.
        APIRequest req = conn.call();
        return readRTCEvent(conn, req);
    }

    @Deprecated
    public RTCEvent create()
            throws IOException, ServiceException {
        // checkDead runs before conn.request, so a failing check leaves no command started on the
        // connection.
        rtcEventDBO.checkDead();
        conn.request(APIConstants.COMMAND_RTC_EVENT_CREATE);
        conn.writeEntry("rtc.event.DBO", rtcEventDBO);
        APIRequest req = conn.call();
        // If the response has no DBO, wrap keeps the existing one, so this object still holds the
        // data it was sent with.
        wrap(readRTCDBO(req));
        return this;
    }

    private static RTCEvent readRTCEvent(APIClientConnection conn, APIRequest resp) throws APIException {
        RTCEventDBO temp = readRTCDBO(resp);
        return (temp != null) ? new RTCEvent(conn, temp) : null;
    }

    private static RTCEventDBO readRTCDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("rtc.event.DBO");
        return (data == null) ? null : new RTCEventDBO().fromArray(data);
    }

    /**
     * A null argument leaves the current DBO in place and still returns this, so callers can chain
     * without a null check.
     */
    private RTCEvent wrap(RTCEventDBO newDBO) {
        if (newDBO != null) {
            rtcEventDBO = newDBO;
        }
        return this;
    }

    /**
     * Get the unique ID of the node that created this event.
     */
    public String getUuid() {
        return rtcEventDBO.getUuid();
    }

    /**
     * Get the unique ID of this event.
     */
    public String getEventUuid() {
        return rtcEventDBO.getEventUuid();
    }

    /**
     * Get the GMT timestamp when the event was created.
     */
    public long getCreated() {
        return rtcEventDBO.getCreated();
    }

    /**
     * Get the time to live for this event.
     */
    public int getTimeout() {
        return rtcEventDBO.getTimeout();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(rtcEventDBO).append("]");
        return builder.toString();
    }

}
