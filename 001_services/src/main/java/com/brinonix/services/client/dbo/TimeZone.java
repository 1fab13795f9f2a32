/*
 * Read-only client view of time zones fetched from the server: findAll and findById send a
 * command, and the reply is unpacked from "timeZone.LIST" or "timeZone.DBO" into wrappers around a
 * TimeZoneDBO. The create, update, delete and deleteById methods send nothing and return at once.
 * Every setter except setZoneId discards its argument, so changes made here never reach the
 * server. The DST start and end getters return fixed values, while getDstOffset and getGmtOffset
 * read the DBO.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.TimeZoneDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class TimeZone {
	public static final Class<TimeZone> CLASS = TimeZone.class;
	
    private final APIClientConnection conn;
    /**
     * Never null: the private constructor replaces a null argument with an empty DBO.
     */
    private TimeZoneDBO tzone;
    
    public TimeZone(APIClientConnection conn) {
        this(conn, null);
    }
    
    private TimeZone(APIClientConnection conn, TimeZoneDBO tzone) {
        if(tzone == null)
            tzone = new TimeZoneDBO();
        this.conn = conn;
        this.tzone = tzone;
    }

    public static List<TimeZone> findAll(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_TIMEZONE_FIND_ALL);
        // A reply with no list yields an empty list, not null.
        return getList(conn, conn.call());
    }

    public static TimeZone findById(APIClientConnection conn, String zoneId) throws IOException, ServiceException {
        // Null or empty IDs fail locally, before a request is opened.
        if(TextUtils.isEmpty(zoneId)) throw APIException.invalid("TimeZone", "ID");
        conn.request(APIConstants.COMMAND_TIMEZONE_FIND_ID);
        conn.writeEntry("timezone.zoneId", zoneId);
        APIRequest resp = conn.call();
        // Null when the reply has no "timeZone.DBO" array.
        return readTimeZone(conn, resp);
    }

    @Deprecated
    public TimeZone create() throws IOException, ServiceException {
        // Returns this unchanged without contacting the server; update, delete and deleteById
        // likewise do nothing.
        return this;
    }

    @Deprecated
    public TimeZone update() throws IOException, ServiceException {    	
        return this;
    }

    @Deprecated
    public void delete() throws IOException, ServiceException {
    }

    @Deprecated
    public static void deleteById(APIClientConnection conn, String zoneId) throws IOException, ServiceException {
    }    
    
    // Only used internally for client server communication
    private static TimeZone readTimeZone(APIClientConnection conn, APIRequest req) throws APIException {
        TimeZoneDBO reqTimeZone = readDBO(req);
        return reqTimeZone != null ? new TimeZone(conn, reqTimeZone) : null;
    }
    
    // Only used internally for client server communication
    private static TimeZoneDBO readDBO(APIRequest resp) throws APIException {
        Object data[] = resp.getArray("timeZone.DBO");
        return data == null ? null : new TimeZoneDBO().fromArray(data); 
    }
    
    // Only used internally for client server communication
    private static List<TimeZone> getList(APIClientConnection conn, APIRequest resp) throws APIException {    
        Object[] list = resp.getArray("timeZone.LIST");
        if(list == null) return new ArrayList<TimeZone>();        
        List<TimeZone> tzones = new ArrayList<TimeZone>(list.length);
        for(Object tzone : list) 
            tzones.add(new TimeZone(conn, new TimeZoneDBO().fromArray((Object[])tzone)));            
        return tzones;
    }    

    public String getUuid() {
        return tzone.getUuid();
    }

    public String getZoneId() {
        // The zone ID lives in the DBO's UUID field, so this returns the same value as getUuid,
        // and setZoneId writes that same field.
        return tzone.getUuid();
    }

    public String getDescription() {
        return tzone.getDescription();
    }

    @Deprecated
    public int getDstEndDay() {
        // Fixed value, independent of the stored zone: the Day and Mon getters give -1 and the Pos
        // getters give 0.
        return -1;
    }

    @Deprecated
    public int getDstEndMon() {
        return -1;
    }

    @Deprecated
    public int getDstEndPos() {
        return 0;
    }

    public int getDstOffset() {
        return tzone.getDstOffset();
    }

    @Deprecated
    public int getDstStartDay() {
        return -1;
    }

    @Deprecated
    public int getDstStartMon() {
        return -1;
    }

    @Deprecated
    public int getDstStartPos() {
        return 0;
    }

    public int getGmtOffset() {
        return tzone.getGmtOffset();
    }

    public void setZoneId(String newZoneId) {
        tzone.setUuid(newZoneId);
    }

    /**
     * This setter and the eight below it accept a value and drop it; only setZoneId changes the
     * DBO.
     */
    public void setDescription(String description) {}

    public void setDstEndDay(int dstEndDay) {}

    public void setDstEndMon(int dstEndMon) {}

    public void setDstEndPos(int dstEndPos) {}

    public void setDstOffset(int dstOffset) {}

    public void setDstStartDay(int dstStartDay) {}

    public void setDstStartMon(int dstStartMon) {}

    public void setDstStartPos(int dstStartPos) {}

    public void setGmtOffset(int gmtOffset) {}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(tzone.toString()).append("]");
        return builder.toString();
    }
}
