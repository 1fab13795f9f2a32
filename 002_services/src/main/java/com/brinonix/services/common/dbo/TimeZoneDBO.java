package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * A class to store {@link TimeZone} records 
 *
 */
public class TimeZoneDBO extends DBObject {

    public static final String TYPE_KEY = "TimeZone";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
    public boolean isLive() {
        // A zone counts as live only when it names a non-empty live zone ID; a null or empty
        // liveZoneId means it is not live.
        return ! TextUtils.isEmpty(liveZoneId);
    }

    /**
     * The ID of the zone in the timezone table.
     */
    private String zoneId = null;
    
    /**
     * The ID of the live zone, if any, that corresponds to this zone.
     */
    private String liveZoneId = null;

    /**
     * description of time zone 
     */
    private String description = null;

    /**
     * offset of this time zone from GMT time (in milliseconds) 
     */
    private int gmtOffset = 0;

    /**
     * position within month to start daylight savings (0 = first, 1 = second,
     * -1 = last) 
     */
    private int dstStartPos = 0;

    /**
     * day of week to start daylight savings (0 = sunday, 1, 2, ...) 
     */
    private int dstStartDay = - 1;

    /**
     * month to start daylight savings (0 = jan, 1 = feb, ...) 
     */
    private int dstStartMon = - 1;

    /**
     * position within month to end daylight savings (0 = first, 1 = second, -1 =
     * last) 
     */
    private int dstEndPos = 0;

    /**
     * day of week to end daylight savings (0 = sunday, 1, 2, ...) 
     */
    private int dstEndDay = - 1;

    /**
     * month to end daylight savings (0 = jan, 1 = feb, ...) 
     */
    private int dstEndMon = - 1;

    /**
     * offset of daylight savings time in milliseconds (ie, 3600000) 
     */
    private int dstOffset;
    
    public TimeZoneDBO() {

    }

    /**
     * time zone description
     * 
     * @return  time zone description
     */
    public String getDescription() {
        return description;
    }

    /**
     * day of week to end daylight savings (0 = sunday, 1, 2, ...)
     * 
     * @return day of week to end daylight savings
     */
    public int getDstEndDay() {
        return dstEndDay;
    }

    /**
     * month to end daylight savings (0 = jan, 1 = feb, ...)
     * 
     * @return month to end daylight savings
     */
    public int getDstEndMon() {
        return dstEndMon;
    }

    /**
     * position within month to end daylight savings (0 = first, 1 = second, -1 =
     * last)
     * 
     * @return position within month to end daylight savings
     */
    public int getDstEndPos() {
        return dstEndPos;
    }

    /**
     * offset of daylight savings time in milliseconds (ie, 3600000)
     * 
     * @return  offset of daylight savings
     */
    public int getDstOffset() {
        return dstOffset;
    }

    /**
     * day of week to start daylight savings (0 = sunday, 1, 2, ...)
     * 
     * @return  day of week to start daylight savings
     */
    public int getDstStartDay() {
        return dstStartDay;
    }

    /**
     * month to start daylight savings (0 = jan, 1 = feb, ...)
     * 
     * @return  month to start daylight savings
     */
    public int getDstStartMon() {
        return dstStartMon;
    }

    /**
     * position within month to start daylight savings (0 = first, 1 = second,
     * -1 = last)
     * 
     * @return  position within month to start daylight savings
     */
    public int getDstStartPos() {
        return dstStartPos;
    }

    /**
     * offset of this time zone from GMT time (in milliseconds)
     * @return  offset of this time zone
     */
    public int getGmtOffset() {
        return gmtOffset;
    }

    /**
     * The ID of this zone (from the TIMEZONE table)
     * 
     * @return  time zone identifier
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Get the ID of the live zone that corresponds to this base zone
     * @return the ID of the live zone that corresponds to this base zone
     */
    public String getLiveZoneId() {
        return liveZoneId;
    }

    /**
     * Set the description of this time zone
     *
     * @param description the description of this time zone
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Set the day of week to end daylight savings (0 = sunday, 1, 2, ...)
     *
     * @param dstEndDay the day of week to end daylight savings
     */
    public void setDstEndDay(final int dstEndDay) {
        this.dstEndDay = dstEndDay;
    }

    /**
     * Set the month to end daylight savings (0 = jan, 1 = feb, ...)
     * 
     * @param dstEndMon the month to end daylight savings
     */
    public void setDstEndMon(final int dstEndMon) {
        this.dstEndMon = dstEndMon;
    }

    /**
     * Set the position within month to end daylight savings (0 = first,
     * 1= second, -1 = last)
     *
     * @param dstEndPos the position within month to end daylight savings
     */
    public void setDstEndPos(final int dstEndPos) {
        this.dstEndPos = dstEndPos;
    }

    /**
     * Set the offset of daylight savings time in milliseconds (ie, 3600000)
     * 
     * @param dstOffset the offset of daylight savings time
     */
    public void setDstOffset(final int dstOffset) {
        this.dstOffset = dstOffset;
    }

    /**
     * Set the day of week to start daylight savings (0 = sunday, 1, 2, ...)
     * 
     * @param dstStartDay the day of week to start daylight savings
     */
    public void setDstStartDay(final int dstStartDay) {
        this.dstStartDay = dstStartDay;
    }

    /**
     * Set the month to start daylight savings (0 = jan, 1 = feb, ...)
     * 
     * @param dstStartMon the month to start daylight savings
     */
    public void setDstStartMon(final int dstStartMon) {
        this.dstStartMon = dstStartMon;
    }

    /**
     * Set the position within month to start daylight savings (0 = first,
     *    1= second, -1 = last)
     * 
     * @param dstStartPos position within month to start daylight savings
     */
    public void setDstStartPos(final int dstStartPos) {
        this.dstStartPos = dstStartPos;
    }

    /**
     * Set The offset of this time zone from GMT time (in milliseconds)
     * 
     * @param gmtOffset The offset of this time zone from GMT time
     */
    public void setGmtOffset(final int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    /**
     * Set the ID of this zone (from the TIMEZONE table)
     * 
     * @param zoneId the ID of this zone (from the TIMEZONE table)
     */
    public void setZoneId(final String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Set the ID of the live zone that corresponds to this base zone.
     *
     * @param liveZoneId the ID of the live zone corresponding to this base zone
     */
    public void setLiveZoneId(final String liveZoneId) {
        this.liveZoneId = liveZoneId;
    }
    
    /**
     * Rejects a zone with a null or empty zone ID, reporting the field as "Name"; no other field
     * is checked.
     */
    public static void sanityCheck(TimeZoneDBO zone) throws APIException {
        if ( TextUtils.isEmpty(zone.getZoneId()) ) {
            throw APIException.invalid(TYPE_KEY, "Name");
        }
    }

    @Override
    public String toString() {
        // Lists the same fields as toArray in the same order, ending with liveZoneId.
        StringBuilder sb = new StringBuilder();

        sb.append("TimeZone[")
          .append("zoneId=" + getZoneId() + ", ")
          .append("desc=" + getDescription() + ", ")
          .append("gmtOffset=" + getGmtOffset() + ", ")
          .append("dstStartPos=" + getDstStartPos() + ", ")
          .append("dstStartDay=" + getDstStartDay() + ", ")
          .append("dstStartMon=" + getDstStartMon() + ", ")
          .append("dstEndPos=" + getDstEndPos() + ", ")
          .append("dstEndDay=" + getDstEndDay() + ", ")
          .append("dstEndMon=" + getDstEndMon() + ", ")
          .append("dstOffset=" + getDstOffset() + ", ")
          .append("liveZoneId=" + getLiveZoneId() + "]");

        return sb.toString();
    }
    
    @Override
    public Object [] toArray() {
        // Field order here is the wire layout that fromArray reads back by index: 0 zoneId, 1
        // description, 2 gmtOffset, 3 to 5 DST start position, day and month, 6 to 8 DST end
        // position, day and month, 9 dstOffset, 10 liveZoneId. Reordering either method alone
        // breaks the round trip.
        return new Object [] {
            getZoneId(),
            getDescription(),
            Integer.valueOf(getGmtOffset()),
            Integer.valueOf(getDstStartPos()),
            Integer.valueOf(getDstStartDay()),
            Integer.valueOf(getDstStartMon()),
            Integer.valueOf(getDstEndPos()),
            Integer.valueOf(getDstEndDay()),
            Integer.valueOf(getDstEndMon()),
            Integer.valueOf(getDstOffset()),
            getLiveZoneId(),
        };
    }
    
    @Override
    public TimeZoneDBO fromArray(Object [] data) throws APIException {
        // The array must hold 11 entries to match toArray.
        checkArray(11, data);
        // Each field falls back to its current value when the entry cannot be converted, so
        // fromArray overlays data onto this object instead of resetting it.
        setZoneId(TextUtils.toString(data[0], getZoneId()));
        setDescription(TextUtils.toString(data[1], getDescription()));
        // Offsets are milliseconds held in an int, so one hour is 3600000 and the widest real
        // offsets fit easily.
        setGmtOffset(TextUtils.toInt(data[2], getGmtOffset()));
        setDstStartPos(TextUtils.toInt(data[3], getDstStartPos()));
        setDstStartDay(TextUtils.toInt(data[4], getDstStartDay()));
        setDstStartMon(TextUtils.toInt(data[5], getDstStartMon()));
        setDstEndPos(TextUtils.toInt(data[6], getDstEndPos()));
        setDstEndDay(TextUtils.toInt(data[7], getDstEndDay()));
        setDstEndMon(TextUtils.toInt(data[8], getDstEndMon()));
        setDstOffset(TextUtils.toInt(data[9], getDstOffset()));
        setLiveZoneId(TextUtils.toString(data[10], getLiveZoneId()));
        // Returns this object so the call can be chained.
        return this;
    }
}
