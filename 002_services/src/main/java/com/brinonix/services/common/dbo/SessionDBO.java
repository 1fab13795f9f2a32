/*
 * Holds a session record keyed by a uid string, with the owning user id and created, modified and
 * expiry values stored as ints. It is live once the uid is non-empty. fromArray and toArray
 * exchange the five fields in the same order.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class SessionDBO extends DBObject {
    public static final String TYPE_KEY = "Session";
    @Override public String getTypeKey() { return TYPE_KEY; }
    @Override public boolean isLive() { return !TextUtils.isEmpty(uid); }

    /**
     * uid and userId have no initializer, so they start as null and 0.
     */
    private String uid;
    private int userId;
    private int created = 0;
    private int modified = 0;
    private int expires = 0;

    public int getCreated() {
        return created;
    }

    public int getExpires() {
        return expires;
    }

    public int getModified() {
        return modified;
    }

    public String getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Declared to return DBObject, so callers get the base type and must cast to reach the session
     * getters.
     */
    @Override
    public DBObject fromArray(Object[] values) throws APIException {
        // Each field passes its current value as the second conversion argument. The slot order
        // must match toArray: uid, userId, created, modified, expires.
        checkArray(5, values);
        setUid(TextUtils.toString(values[0], getUid()));
        setUserId(TextUtils.toInt(values[1], getUserId()));
        setCreated(TextUtils.toInt(values[2], getCreated()));
        setModified(TextUtils.toInt(values[3], getModified()));
        setExpires(TextUtils.toInt(values[4], getExpires()));
        return this;
    }
    @Override
    public Object[] toArray() {
        return new Object[] { getUid(), getUserId(), getCreated(), getModified(), getExpires() };
    }
    /**
     * Prefixes the simple class name, taken after the last dot of the full name.
     */
    public String toString() {
        String cName = getClass().getName();
        StringBuilder outBuffer = new StringBuilder(cName.substring(cName.lastIndexOf('.') + 1));
        outBuffer.append("[uid=" + getUid());
        outBuffer.append(", userId=" + getUserId());
        outBuffer.append(", created=" + getCreated());
        outBuffer.append(", modified=" + getModified());
        outBuffer.append(", expires=" + getExpires() + "]");
        return outBuffer.toString();
    }

}
