/*
 * Holds a server authentication record: an auth id, username, password and level. It also holds a
 * live auth id, and a non-empty one marks the record as live. fromArray and toArray exchange the
 * same five values in the same order, and toString hides the password.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class ServerAuthDBO extends DBObject {
    public static final String TYPE_KEY = "ServerAuth";
    public static final Class<ServerAuthDBO> CLASS = ServerAuthDBO.class;
    @Override public String getTypeKey() { return TYPE_KEY; }
    @Override public boolean isLive() { return !TextUtils.isEmpty(liveAuthId); }
    private String liveAuthId = null;
    /**
     * authId and username start as empty strings, unlike the live id and password, which start
     * null.
     */
    private String authId = "";
    private String username = "";
    public String password = null;
    private int level = 0;

    public String getLiveAuthId() {
        return liveAuthId;
    }
    public String getAuthId() {
        return authId;
    }
    public int getLevel() {
        return level;
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public void setLiveAuthId(String authId) {
        this.liveAuthId = authId;
    }
    public void setAuthId(String authId) {
        this.authId = authId;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public ServerAuthDBO fromArray(Object[] values) throws APIException {
        checkArray(5, values);
        // The live auth id and password get null as the second conversion argument instead of
        // their current values, while authId, username and level pass their current values.
        setLiveAuthId(TextUtils.toString(values[0], null));
        setAuthId(TextUtils.toString(values[1], getAuthId()));
        setUsername(TextUtils.toString(values[2], getUsername()));
        setPassword(TextUtils.toString(values[3], null));
        setLevel(TextUtils.toInt(values[4], getLevel()));
        return this;
    }
    @Override
    public Object[] toArray() {
        // Slot order matches fromArray: live id, auth id, username, password, level.
        return new Object[] { getLiveAuthId(), getAuthId(), getUsername(), getPassword(), getLevel() };
    }
    /**
     * Prints the class name without its package, as "ServerAuthDBO[...]", and masks the
     * password field.
     */
    public String toString() {
        String cName = getClass().getName();
        cName = cName.substring(cName.lastIndexOf('.') + 1);
        return new StringBuilder(cName)
                .append('[')
                .append("id=" + getLiveAuthId() + ", ")
                .append("authId=" + getAuthId() + ", ")
                .append("username=" + getUsername() + ", ")
                .append("password=" + (getPassword() == null ? null : "***") + ", ")
                .append("level=" + getLevel() + "]")
                .toString();
    }

}
