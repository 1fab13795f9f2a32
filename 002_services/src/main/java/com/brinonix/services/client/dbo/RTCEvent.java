/*
 * Client-side wrapper for real-time events that are fetched and created over an
 * APIClientConnection. Each operation uses the same sequence on the connection: request starts a
 * command, writeEntry adds named parameters, and call returns a response whose named arrays are
 * decoded into RTCEventDBO objects. Every RTCEvent keeps the connection it came from, so create
 * can reuse it. The getters read directly from the held DBO.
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

public class RTCEvent {
  public final static Class<RTCEvent> CLASS = RTCEvent.class;
  
  private APIClientConnection conn = null;
  /**
   * Never null after construction, because the constructor substitutes an empty DBO and wrap only
   * replaces it with a non-null one.
   */
  private RTCEventDBO rtcEventDBO = null;
  
  public RTCEvent(APIClientConnection conn) {
    this(conn, null);
  }
  
  private RTCEvent(APIClientConnection conn, RTCEventDBO rtcEventDBO) {
    if (rtcEventDBO == null) {
      rtcEventDBO = new RTCEventDBO();
    }
    this.conn = conn;
    this.rtcEventDBO = rtcEventDBO;
  }

  public static List<RTCEvent> findAll(final APIClientConnection conn) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_ALL);

    // If the response has no list, the result is an empty list, not null. Each element is itself
    // an array and is decoded into a fresh DBO.
    Object[] list = conn.call().getArray("rtc.event.LIST");
    if (list == null)
      return new ArrayList<RTCEvent>();
    
    List<RTCEvent> rtcEvents = new ArrayList<RTCEvent>(list.length);
    for (Object rtcEvent : list) {
      rtcEvents.add(new RTCEvent(conn, new RTCEventDBO().fromArray((Object[])rtcEvent)));
    }
    return rtcEvents;
  }
  
  public static List<RTCEvent> findAllCreatedAfter(final APIClientConnection conn, long created) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_ALL_CREATED_AFTER);
    // The cutoff is sent as a long under rtc.event.created. The client does no filtering of its
    // own, and the returned list is used as received.
    conn.writeEntry("rtc.event.created", created);

    Object[] list = conn.call().getArray("rtc.event.LIST");
    if (list == null)
      return new ArrayList<RTCEvent>();
    
    List<RTCEvent> rtcEvents = new ArrayList<RTCEvent>(list.length);
    for (Object rtcEvent : list) {
      rtcEvents.add(new RTCEvent(conn, new RTCEventDBO().fromArray((Object[])rtcEvent)));
    }
    return rtcEvents;
  }
  
  public static RTCEvent findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_RTC_EVENT_FIND_UUID);
    conn.writeEntry("rtc.event.uuid", uuid);
    
    APIRequest req = conn.call();
    // Returns null when the response carries no rtc.event.DBO array.
    return RTCEvent.readRTCEvent(conn, req);
  }
  
  public RTCEvent create() throws IOException, ServiceException {
    // checkDead runs before any request is started, so if it throws, nothing is written to the
    // connection.
    rtcEventDBO.checkDead();
    conn.request(APIConstants.COMMAND_RTC_EVENT_CREATE);
    conn.writeEntry("rtc.event.DBO", rtcEventDBO);

    APIRequest req = conn.call();
    // The object is updated in place with the DBO from the response. If the response has none, the
    // locally built DBO is kept and this is still returned.
    wrap(RTCEvent.readRTCDBO(req));
    return this;
  }

  private static RTCEvent readRTCEvent(APIClientConnection conn, APIRequest resp) throws APIException {
    RTCEventDBO temp = RTCEvent.readRTCDBO(resp);
    return (temp != null) ? new RTCEvent(conn, temp) : null;
  }
  
  private static RTCEventDBO readRTCDBO(APIRequest resp) throws APIException {
    Object[] data = resp.getArray("rtc.event.DBO");
    return (data == null) ? null : new RTCEventDBO().fromArray(data);
  }
  
  private RTCEvent wrap(RTCEventDBO newDBO) {
    if (newDBO != null) {
      rtcEventDBO = newDBO;
    }
    return this;
  }
  
  public String getUuid() {
    return rtcEventDBO.getUuid();
  }
  
  public String getEventUuid() {
    return rtcEventDBO.getEventUuid();
  }
  
  public long getCreated() {
    return rtcEventDBO.getCreated();
  }
  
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
