/*
 * Holds a record with its own UUID that refers to another event's UUID, together with a creation
 * value and a timeout. The three fields are written to and read from a 4-slot Object array, and
 * every Version uses that same single layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class RTCEventDBO extends UUIDKeyedDBObject<RTCEventDBO>
{
	public static final String TYPE_KEY = "RTCEvent";
	/**
	 * Timeout given to every new object until setTimeout or fromArray replaces it.
	 */
	public static final int DEFAULT_MAX_WAIT_AGE = 3600;

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
    public boolean isLive()
    {
        return !TextUtils.isEmpty(getUuid());
    }
    
    private String eventUuid   = null;
    /**
     * Stays -1 until set, so -1 marks a record whose creation value was never supplied.
     */
    private long created       = -1;
    private int timeout        = DEFAULT_MAX_WAIT_AGE;
        
    public String getEventUuid() { return eventUuid; }
    public long getCreated() { return created; }
    public int getTimeout() { return timeout; }
    
    public void setEventUuid(String _eventUuid) { eventUuid = _eventUuid; }
    public void setCreated(long _created) { created = _created; }
    public void setTimeout(int _timeout) { timeout = _timeout; }
      
    public String toString()
    {
        return new StringBuilder(128)
            .append(TYPE_KEY).append('[')
            .append("uuid=").append(getUuid()).append(',')
            .append("eventUuid=").append(getEventUuid()).append(',')
            .append("created=").append(getCreated()).append(',')
            .append("timeout=").append(getTimeout())
            .append(']')
            .toString();
    }

    private Object[] toArrayV1()
    {
        // Slot order is UUID, event UUID, created, timeout, and fromArrayV1 reads the same
        // indexes.
        return new Object[] {
            getUuid(), getEventUuid(), getCreated(), getTimeout() };
    }

    private RTCEventDBO fromArrayV1(Object[] data) throws APIException
    {
    	// The array is checked against the 4-slot layout before reading; each conversion receives
    	// the field's current value as its fallback argument.
    	checkArray(4, data);
        setUuid(TextUtils.toString(data[0], getUuid()));    
        setEventUuid(TextUtils.toString(data[1], getEventUuid()));
        setCreated(TextUtils.toLong(data[2], getCreated()));
        setTimeout(TextUtils.toInt(data[3], getTimeout()));
        return this;
    }

    public Object[] toArray()
    {
        return toArrayV1();
    }

    public Object[] toArray(Version version) throws APIException
    {
        // The version is not consulted, so callers on any Version get the 4-slot layout.
        return toArrayV1();
    }

    public RTCEventDBO fromArray(Object[] data) throws APIException
    {
        return fromArrayV1(data);
    }

    public RTCEventDBO fromArray(Object[] data, Version version) throws APIException
    {
        return fromArrayV1(data);
    }
}
