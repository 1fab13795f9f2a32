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

/**
 * Use this class to access and manipulate 
 * {@link com.brinonix.services.common.dbo.TimeZoneDBO} objects on the
 * server from a remote machine.
 * 
 * @deprecated This class should not be used.
 */
@Deprecated
public class TimeZone {

    @SuppressWarnings("unused")
    public static final Class<TimeZone> CLASS = TimeZone.class;
    private final APIClientConnection conn;
    private TimeZoneDBO tzone;

    /**
     * Constructs a new TimeZone without initializing any field values.
     * This is equivalent to constructing a TimeZone with a null
     * {@link TimeZoneDBO}
     * 
     * @param conn Open connection to an API server
     */
    public TimeZone(APIClientConnection conn) {
        this(conn, null);
    }

    private TimeZone(APIClientConnection conn, TimeZoneDBO tzone) {
        // A null DBO is replaced with an empty one, so a TimeZone never holds a null tzone and the
        // getters return defaults before any server read.
        if (tzone == null) tzone = new TimeZoneDBO();
        this.conn = conn;
        this.tzone = tzone;
    }

    /**
     * Keeps the current DBO when the server returns none, so create and update never lose the
     * local values because of an empty reply.
     */
    private TimeZone wrap(TimeZoneDBO tzone) {
        if (tzone != null) this.tzone = tzone;
        return this;
    }

    /**
     * Static method that returns a list of time zones defined for this database
     * instance 
     * 
     * @param conn Open connection to an API server
     * @return An empty list if field in APIRequest is empty, otherwise a List of
     *         TimeZone objects.
     * 
     * @throws IOException
     * @throws ServiceException
     */
    public static List<TimeZone> findAll(APIClientConnection conn) throws
            IOException, ServiceException {
        conn.request(APIConstants.COMMAND_TIMEZONE_FIND_ALL);
        APIRequest resp = conn.call();
        return getList(conn, resp);
    }
    
    /**
     * Static method that returns a TimeZone object based on the
     * {@link TimeZone#getZoneId}.
     * 
     * @param conn Open connection to an API server
     * @param zoneId Arbitrary string that uniquely identifies the information
     *               required to accurately map local time
     * @return {@link TimeZone} object with the specified zoneId, or null if
     *         the server returned none
     */
    public static TimeZone findById(APIClientConnection conn, String zoneId)
            throws IOException, ServiceException {
        // Rejects a null or empty ID before opening a request, so no empty lookup reaches the
        // server.
        if (TextUtils.isEmpty(zoneId))
            throw APIException.invalid("TimeZone", "ID");
        conn.request(APIConstants.COMMAND_TIMEZONE_FIND_ID);
        // Write the ID to the connection
        conn.writeEntry("timezone.zoneId", zoneId);
        APIRequest resp = conn.call();
        // Returns null, not an empty TimeZone, when the response carries no DBO.
        return readTimeZone(conn, resp);
    }

    /**
     * Create a TimeZone object in the database.
     * 
     * @return TimeZone object
     * @throws IOException
     * @throws ServiceException
     * 
     * @deprecated This method should not be used.
     */
    @Deprecated
    public TimeZone create() throws IOException, ServiceException {
        String zoneId = tzone.getZoneId();
        // Unlike the other wrappers this checks only that a zone ID is set, not the DBO's live
        // state; an unset ID is reported as a live-state error.
        if (TextUtils.isEmpty(zoneId))
            throw APIException.live("TimeZone");
        conn.request(APIConstants.COMMAND_TIMEZONE_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Update a TimeZone object in the database.
     * 
     * @return TimeZone object
     * @throws IOException
     * @throws ServiceException
     * 
     * @deprecated This method should not be used.
     */
    @Deprecated
    public TimeZone update() throws IOException, ServiceException {
        // No precondition is checked here; whatever the local DBO holds, including an empty one,
        // is sent as the update.
        conn.request(APIConstants.COMMAND_TIMEZONE_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Deletes a TimeZone object in the database.
     * 
     * @throws IOException
     * @throws ServiceException
     * 
     * @deprecated This method should not be used.
     */
    @Deprecated
    public void delete() throws IOException, ServiceException {
        // Uses the locally held zone ID; if it was never set, deleteById throws before contacting
        // the server. The local DBO keeps its values afterwards.
        deleteById(conn, getZoneId());
    }
    
    /**
     * Deletes a TimeZone object in the database.
     * 
     * @param conn Open APIConnection
     * @param zoneId the zone ID
     * 
     * @throws IOException
     * @throws ServiceException
     * 
     * @deprecated This method should not be used.
     */
    @Deprecated
    public static void deleteById(APIClientConnection conn, String zoneId) throws
            IOException, ServiceException {
        // The same empty-ID guard as findById, so both the instance and the static delete fail
        // early on a blank ID.
        if (TextUtils.isEmpty(zoneId))
            throw APIException.invalid("TimeZone", "ID");
        conn.request(APIConstants.COMMAND_TIMEZONE_DEL);
        conn.writeEntry("timezone.zoneId", zoneId);
        conn.call();
    }

    private static TimeZone readTimeZone(APIClientConnection conn,
            APIRequest req) throws APIException {
        TimeZoneDBO reqTimeZone = readDBO(req);
        return reqTimeZone != null ? new TimeZone(conn, reqTimeZone) : null;
    }

    private static TimeZoneDBO readDBO(APIRequest resp) throws APIException {
        // The DBO key here starts with "timeZone" in camel case, while the lookup and delete
        // entries use "timezone.zoneId"; each key must match what the server expects exactly.
        Object[] data = resp.getArray("timeZone.DBO");
        return data == null ? null : new TimeZoneDBO().fromArray(data);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("timeZone.DBO", tzone);
    }

    private static List<TimeZone> getList(APIClientConnection conn,
            APIRequest resp) throws APIException {
        Object[] list = resp.getArray("timeZone.LIST");
        // A missing list becomes an empty list, so findAll never returns null.
        if (list == null) {
            return new ArrayList<TimeZone>();
        }
        List<TimeZone> tzones = new ArrayList<TimeZone>(list.length);
        for (Object tzone : list) {
            // Each element is assumed to be an Object[] of DBO fields; any other element type
            // fails with ClassCastException.
            tzones.add(new TimeZone(conn,
                    new TimeZoneDBO().fromArray((Object[]) tzone)));
        }
        return tzones;
    }

    /**
     * Returns the UUID of the timezone
     * @return A String representation of the timezone's UUID.
     */
    public String getUuid() {
        return tzone.getUuid();
    }
    
    /**
     * Returns the name of the timezone
     * @return A String representation of the timezone's name.
     */
    public String getZoneId() {
        return tzone.getZoneId();
    }
    
    /**
     * Returns the description of the timezone
     * @return A String representation of the timezone's description.
     */
    public String getDescription() {
        return tzone.getDescription();
    }
    
    /**
     * Returns the day that DST ends for the timezone.
     * @return An int representation of the day that DST ends.
     */
    public int getDstEndDay() {
        return tzone.getDstEndDay();
    }
    
    /**
     * Returns the month that DST ends for the timezone.
     * @return An int representation of the month that DST ends.
     */
    public int getDstEndMon() {
        return tzone.getDstEndMon();
    }
    /**
     * Returns the position of the month that DST ends for the timezone.
     * @return An int representation of the position of the month that DST
   * ends.
     */
    public int getDstEndPos() {
        return tzone.getDstEndPos();
    }
    
    /**
     * Returns the offset of DST for the timezone.
     * @return An int representation of the DST offset for the timezone.
     */
    public int getDstOffset() {
        return tzone.getDstOffset();
    }
    
    /**
     * Returns the day that DST starts for the timezone.
     * @return An int representation of the day that DST starts.
     */
    public int getDstStartDay() {
        return tzone.getDstStartDay();
    }
    
    /**
     * Returns the month that DST starts for the timezone.
     * @return An int representation of the month that DST starts 
     */
    public int getDstStartMon() {
        return tzone.getDstStartMon();
    }
    
    /**
     * Returns the position of the month in the year
     * during which DST begins
     * @return An int representation of the month in the year that DST begins.
     */
    public int getDstStartPos() {
        return tzone.getDstStartPos();
    }
    
    /**
     * Returns the local offset of the timezone from GMT.
     * @return An int representation of the local offset of the timezone from
     * GMT
     */
    public int getGmtOffset() {
        return tzone.getGmtOffset();
    }

    /**
     * If you wish to create or update a TimeZone object, set the name.
     * @param newZoneId Name to change the newZoneId occurrence to.
     */
    public void setZoneId(String newZoneId) {
        tzone.setZoneId(newZoneId);
    }
    
    /**
     * Sets the description of the timezone
     * @param description Description to change the description occurrence to.
     */
    public void setDescription(String description) {
        tzone.setDescription(description);
    }    

    /**
     * Sets the day that DST ends for the timezone
     * @param dstEndDay An int representation of the day that DST ends.
     */
    public void setDstEndDay(int dstEndDay) {
        tzone.setDstEndDay(dstEndDay);
    }
    
    /**
     * Sets the month that DST ends in for the timezone
     * @param dstEndMon An int representation of month that DST ends in.
     */
    public void setDstEndMon(int dstEndMon) {
        tzone.setDstEndMon(dstEndMon);
    }
    
    /**
     * Sets the position of the day in month that DST ends for the
     * timezone
     * @param dstEndPos An int representation of the position of the day
     * in month that DST ends.
     */
    public void setDstEndPos(int dstEndPos) {
        tzone.setDstEndPos(dstEndPos);
    }
    
    /**
     * Sets the DST offset for the timezone
     * @param dstOffset An int representation of the DST offset for the
     * timezone
     */
    public void setDstOffset(int dstOffset) {
        tzone.setDstOffset(dstOffset);
    }
    
    /**
     * Sets the day that DST starts for the timezone
     * @param dstStartDay An int representation of the day that DST starts.
     */
    public void setDstStartDay(int dstStartDay) {
        tzone.setDstStartDay(dstStartDay);
    }
    
    /**
     * Sets the month that DST begins for the timezone
     * @param dstStartMon An int representation of the month that DST begins.
     */
    public void setDstStartMon(int dstStartMon) {
        tzone.setDstStartMon(dstStartMon);
    }
    
    /**
     * Sets the position of the day in month that DST begins for the timezone
     * @param dstStartPos An int representation of the position of the day in month
     * that DST begins.
     */
    public void setDstStartPos(int dstStartPos) {
        tzone.setDstStartPos(dstStartPos);
    }
    
    /**
     * Sets the local GMT offset for the timezone
     * @param gmtOffset An int representation of the local GMT offset of the
     * timezone.
     */
    public void setGmtOffset(int gmtOffset) {
        tzone.setGmtOffset(gmtOffset);
    }

    /**
     * Returns a human readable string representation of the TimeZone.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(tzone.toString()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.toString();
    }
}
