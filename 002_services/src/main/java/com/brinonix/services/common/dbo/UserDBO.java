/*
 * Holds one user account's profile, password and preference fields, and converts them to and from
 * a flat positional Object array through toArray and fromArray, which share one index order. The
 * user's uuid, kept by the parent class, also decides the user's role. The static helpers classify
 * a uuid as none, system or root, isLive counts only a non-empty uuid as live, and getIsRoot
 * derives root status from the uuid rather than from a stored flag. Boolean fields are written out
 * as the Y and N strings, and toString masks the password.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class UserDBO extends UUIDKeyedDBObject {

    public static final String TYPE_KEY = "User";
    public static final Class<UserDBO> CLASS = UserDBO.class;

    /**
     * Markers that toArray writes for each boolean field: Y for true and N for false.
     */
    public static final String YES = "Y";
    public static final String NO = "N";

    /**
     * Reserved uuids: null means no user, the empty string the system user and "1" the root user.
     * The helpers below test against these exact values.
     */
    public static final String UID_NONE =  null;
    public static final String UID_SYSTEM = "";
    public static final String UID_ROOT =  "1";

    public static boolean isNone(String uuid) {
        return uuid == null;
    }

    /**
     * The null check comes first because UID_NONE is null, so a null uuid counts as none and never
     * as system.
     */
    public static boolean isSystem(String uuid) {
        return uuid != null && uuid.length() == 0;
    }

    /**
     * Calling equals on the constant makes a null uuid give false instead of throwing.
     */
    public static boolean isRoot(String uuid) {
        return UID_ROOT.equals(uuid);
    }



    /**
     * These defaults apply to a fresh object. fromArray also passes most current values as
     * fallbacks when it converts an array slot, so these defaults can survive a load.
     */
    private int levelHint = 0;
    private String name = "";
    private String domain = "";
    private String email = "";
    private String login = "";
    private String password = null;
    private int maxbuilds = 0;
    private int pupdate = 0;
    private boolean pexpire = false;
    private boolean pwexpired = false;
    private String tzone = null;
    private String datefmt = "";
    private boolean priority = false;
    private String lang  = "";
    /**
     * dataKey is neither written by toArray nor read by fromArray, so it lives only on the
     * in-memory object.
     */
    private String dataKey =  null;
    private String data =  null;
    private boolean ldap = false;




    public int getLevelHint() {
        return this.levelHint;
    }

    public String getName() {
        return this.name;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getEmail() {
        return this.email;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPassword() {
        return this.password;
    }

    public int getMaxBuilds() {
        return this.maxbuilds;
    }

    public int getPasswordUpdated() {
        return this.pupdate;
    }

    public boolean getPasswordExpires() {
        return this.pexpire;
    }

    public boolean getPasswordExpired() {
        return this.pwexpired;
    }

    public String getTimeZone() {
        return this.tzone;
    }

    public String getDateFormat() {
        return this.datefmt;
    }

    public boolean getPriority() {
        return this.priority;
    }

    public String getLocale() {
        return this.lang;
    }

    public String getDataKey() {
        return this.dataKey;
    }

    public String getData() {
        return this.data;
    }

    public boolean getLdap() {
        return this.ldap;
    }

    /**
     * Root status comes from the inherited uuid only, and setIsRoot below changes nothing. A user
     * is root exactly when its uuid equals UID_ROOT.
     */
    public boolean getIsRoot() {
        return (isRoot(uuid));
    }

    public void setLevelHint(int hint) {
        this.levelHint = hint;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setDomain(String value) {
        this.domain = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setMaxBuilds(int value) {
        this.maxbuilds = value;
    }

    public void setPasswordUpdated(int value) {
        this.pupdate = value;
    }

    public void setPasswordExpires(boolean value) {
        this.pexpire = value;
    }

    public void setPasswordExpired(boolean value) {
        this.pwexpired = value;
    }

    public void setTimeZone(String value) {
        this.tzone = value;
    }

    public void setDateFormat(String value) {
        this.datefmt = value;
    }

    public void setPriority(boolean value) {
        this.priority = value;
    }

    public void setLocale(String value) {
        this.lang = value;
    }

    public void setDataKey(String value) {
        this.dataKey = value;
    }

    public void setData(String value) {
        this.data = value;
    }

    public void setLdap(boolean value) {
        this.ldap = value;
    }

    public void setIsRoot(boolean value) {
        // Empty - defined by UUID
    }



    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Liveness is judged by TextUtils.isEmpty on the uuid. A system user, whose uuid is the empty
     * string, is therefore not live.
     */
    public boolean isLive() {
        return !TextUtils.isEmpty(uuid);
    }

    /**
     * The slot order here must match fromArray: 18 entries, indices 0 to 17, with booleans written
     * as YES or NO and dataKey left out. Index 17 carries the derived root flag, which fromArray
     * does not read back.
     */
    public Object[] toArray() {
        return new Object[] {
            this.getUuid(),                     // 0
            this.getLevelHint(),                // 1
            this.getName(),                     // 2
            this.getDomain(),                   // 3
            this.getEmail(),                    // 4
            this.getLogin(),                    // 5
            this.getPassword(),                 // 6
            this.getMaxBuilds(),                // 7
            this.getPasswordUpdated(),          // 8
            this.getPasswordExpires() ? YES : NO, // 9
            this.getPasswordExpired() ? YES : NO, // 10
            this.getTimeZone(),                 // 11
            this.getDateFormat(),               // 12
            this.getPriority() ? YES : NO,      // 13
            this.getLocale(),                   // 14
            this.getData(),                     // 15
            this.getLdap() ? YES : NO,          // 16
            this.getIsRoot() ? YES : NO         // 17
        };
    }

    /**
     * Overwrites this object in place and returns it, after checkArray is asked for the same 18
     * entries that toArray produces. Each slot is converted with the field's current value as its
     * fallback. Password and data are the exceptions: their fallback is null, so an earlier value
     * is not kept. Index 17 is skipped because root status follows the uuid.
     */
    public UserDBO fromArray(Object[] data) throws APIException {
        checkArray(18, data);
        setUuid(TextUtils.toString(data[0], getUuid()));
        setLevelHint(TextUtils.toInt(data[1], getLevelHint()));
        setName(TextUtils.toString(data[2], getName()));
        setDomain(TextUtils.toString(data[3], getDomain()));
        setEmail(TextUtils.toString(data[4], getEmail()));
        setLogin(TextUtils.toString(data[5], getLogin()));
        setPassword(TextUtils.toString(data[6], null));
        setMaxBuilds(TextUtils.toInt(data[7], getMaxBuilds()));
        setPasswordUpdated(TextUtils.toInt(data[8], getPasswordUpdated()));
        setPasswordExpires(TextUtils.toBoolean(data[9], getPasswordExpires()));
        setPasswordExpired(TextUtils.toBoolean(data[10], getPasswordExpired()));
        setTimeZone(TextUtils.toString(data[11], getTimeZone()));
        setDateFormat(TextUtils.toString(data[12], getDateFormat()));
        setPriority(TextUtils.toBoolean(data[13], getPriority()));
        setLocale(TextUtils.toString(data[14], getLocale()));
        setData(TextUtils.toString(data[15], null));
        setLdap(TextUtils.toBoolean(data[16], getLdap()));
        return this;
    }

    /**
     * Lists every field, including dataKey, which the array form omits.
     */
    public String toString() {
        String name = this.getClass().getName();
        name = name.substring(name.lastIndexOf('.')+1);
        StringBuilder sb = new StringBuilder(TYPE_KEY + "[");
        sb.append("uuid=").append(this.getUuid()).append(',');
        sb.append("levelHint=").append(this.getLevelHint()).append(',');
        sb.append("name=").append(this.getName()).append(',');
        sb.append("domain=").append(this.getDomain()).append(',');
        sb.append("email=").append(this.getEmail()).append(',');
        sb.append("login=").append(this.getLogin()).append(',');
        // Shows only whether a password is set: null prints as null, and any other value prints as
        // four asterisks.
        sb.append("password=").append(this.getPassword() == null ? null : "****").append(',');
        sb.append("maxBuilds=").append(this.getMaxBuilds()).append(',');
        sb.append("passwordUpdated=").append(this.getPasswordUpdated()).append(',');
        sb.append("passwordExpires=").append(this.getPasswordExpires()).append(',');
        sb.append("passwordExpired=").append(this.getPasswordExpired()).append(',');
        sb.append("timeZone=").append(this.getTimeZone()).append(',');
        sb.append("dateFormat=").append(this.getDateFormat()).append(',');
        sb.append("priority=").append(this.getPriority()).append(',');
        sb.append("locale=").append(this.getLocale()).append(',');
        sb.append("dataKey=").append(this.getDataKey()).append(',');
        sb.append("data=").append(this.getData()).append(',');
        sb.append("ldap=").append(this.getLdap()).append(',');
        sb.append("isRoot=").append(this.getIsRoot()).append(']');
        return sb.toString();
    }

}
