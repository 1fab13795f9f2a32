/*
 * Holds a named semaphore record with its build id, user id, timestamp, active flag and requestor.
 * It also holds a live name, and a non-empty one marks the record as live. fromArray reads seven
 * values and toArray writes the same seven in the same order, so both must change together.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class SemaphoreDBO extends DBObject {
    public static final String TYPE_KEY = "Semaphore";

    @Override public String getTypeKey() { return TYPE_KEY; }
    @Override
    public boolean isLive() {
        // Live depends only on the live name, not on the active flag.
        return !TextUtils.isEmpty(this.getLiveName());
    }

    private String name = null;
    private String liveName = null;
    private String userId = null;
    private int buildId = 0;
    /**
     * Starts at -1 while buildId starts at 0, so a fresh object shows timestamp=-1 in toString.
     */
    private int timestamp = -1;
    private boolean active = false;
    private String requestor = null;

    ////////////////////////////////////////////
    // public getters
    ////////////////////////////////////////////


    public boolean getActive() {
        return active;
    }

    public int getBuildId() {
        return buildId;
    }

    public String getName() {
        return name;
    }

    public String getRequestor() {
        return requestor;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }
    public String getLiveName() {
        return liveName;
    }

    ////////////////////////////////////////////
    // public setters
    ////////////////////////////////////////////

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBuildId(int buildId) {
        this.buildId = buildId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String uid) {
        this.userId = uid;
    }
    public void setLiveName(String newName) {
        liveName = newName;
    }

    ////////////////////////////////////////////
    // object methods
    ////////////////////////////////////////////

    public static void sanityCheckName(String name) throws APIException {
        // Throws an APIException marking the Semaphore Name invalid when the name is empty.
        if (TextUtils.isEmpty(name)) throw APIException.invalid("Semaphore", "Name");
    }
    public String toString() {
        StringBuilder outBuffer = new StringBuilder("Semaphore[");
        outBuffer.append("name=" + getName() + ", ");
        outBuffer.append("buildId=" + getBuildId() + ", ");
        outBuffer.append("userId=" + getUserId() + ", ");
        outBuffer.append("timestamp=" + getTimestamp() + ", ");
        outBuffer.append("active=" + getActive() + ", ");
        outBuffer.append("requestor=" + getRequestor() + ", ");
		outBuffer.append("liveName=" + getLiveName() + "]");
        return outBuffer.toString();
    }

    @Override
    public SemaphoreDBO fromArray(Object[] values) throws APIException {
        // Every field, the live name included, passes its current value as the second conversion
        // argument. The slot order must match toArray: name, buildId, userId, timestamp, active,
        // requestor, liveName.
        checkArray(7, values);
		setName(TextUtils.toString(values[0], getName()));
		setBuildId(TextUtils.toInt(values[1], getBuildId()));
		setUserId(TextUtils.toString(values[2], getUserId()));
		setTimestamp(TextUtils.toInt(values[3], getTimestamp()));
		setActive(TextUtils.toBoolean(values[4], getActive()));
		setRequestor(TextUtils.toString(values[5], getRequestor()));
		setLiveName(TextUtils.toString(values[6], getLiveName()));
		return this;
    }

    @Override
    public Object[] toArray() {
        return new Object[] { getName(), getBuildId(), getUserId(), getTimestamp(), getActive(), getRequestor(), getLiveName() };
    }
}
