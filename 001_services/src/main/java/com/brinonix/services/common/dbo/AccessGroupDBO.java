/*
 * Models an access group record, with UUID keying from its base class plus a numeric level, name,
 * default flag, LDAP key, LDAP DN and control level. Identity for equals and hashCode rests on
 * level alone, and a group is live only while its level is positive. diff reports field changes to
 * a callback through a DiffContext. Serialization uses a fixed five-element array in the v1 layout
 * whichever Version is passed, and fromArrayV1 reads back the positions toArrayV1 writes.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Access Group definitions.
 */
public final class AccessGroupDBO extends UUIDKeyedDBObject<AccessGroupDBO>
  implements Diffable<AccessGroupDBO> {

    public static final String TYPE_KEY = "AccessGroup";

    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
   public boolean isLive() {
        // A new group keeps the field default of 0 and is not live; any level of 1 or more makes
        // it live, and negative levels are not live.
        return level > 0;
    }

    public static final char FLAG_DIRECT   = 'D';
    public static final char DEFAULT_YES   = 'Y';
    public static final char DEFAULT_NO    = 'N';

    /**
     * The "ix" prefix passes AuditLogDBO.isPlausibleDetailName, whose check wants 'i' or 's'
     * followed by 'n', 'o' or 'x'.
     */
    public static final String AUDIT_ACCESS_GROUP_LEVEL = "ixLevel";

    private int     level        = 0;
    private String  name         = "";
    private boolean def          = false;
    /**
     * ldapKey starts as null but dn starts as an empty string. On a fresh pair of groups, diff
     * therefore takes the tokenized DN branch, and only a null DN switches it to comparing LDAP
     * keys.
     */
    private String  ldapKey      = null;
    private String  dn           = "";
    private int     controlLevel = 5;

    /**
     * This forms the boundary between the reserved (built in) groups and
     * any user defined groups.
     */
    public static final int FIRST_USER_LEVEL_ID = 7;

    /**
     * Each permission group carries a one-character code for storage, and fromDB maps a code back
     * to its constant.
     */
    public enum PermissionGroup {
        ACCESS    ('A'),
        SERVERS   ('B'),
        CLASSES   ('C'),
        ENVIRONMENT('E'),
        GROUPS    ('G'),
        INTERFACE ('I'),
        SOURCE    ('L'),
        PROJECTS  ('P'),
        REPORTS   ('Q'),
        EXECUTION ('R'),
        TUNING    ('T'),
        SECURITY  ('S'),
        USERS     ('U'),
        SNAPSHOTS ('V');

        public static final Class<PermissionGroup> CLASS = PermissionGroup.class;

        public final char code;
        
        PermissionGroup(char code) { this.code = code; }

        /**
         * Unknown codes, including lowercase letters, fall back to PROJECTS rather than failing,
         * so 'X' and 'P' both yield PROJECTS and the original code cannot be recovered.
         */
        public static PermissionGroup fromDB(char code) {
            switch(code) {
                case 'A': return ACCESS;
                case 'B': return SERVERS;
                case 'C': return CLASSES;
                case 'E': return ENVIRONMENT;
                case 'G': return GROUPS;
                case 'I': return INTERFACE;
                case 'L': return SOURCE;
                case 'P': return PROJECTS;
                case 'Q': return REPORTS;
                case 'R': return EXECUTION;
                case 'T': return TUNING;
                case 'S': return SECURITY;
                case 'U': return USERS;
                case 'V': return SNAPSHOTS;
                default: return PROJECTS;
            }
        }

        /**
         * Null and non-String input return null without reaching TextUtils. A String is converted
         * by TextUtils.toEnum against this enum's class, which is declared to throw APIException.
         */
        public static PermissionGroup fromObject(Object obj) throws APIException {
            if(!(obj instanceof String)) return null;
            return TextUtils.toEnum(CLASS, (String)obj);
        }
    }

    // ------------------------------------------------------ Getters

    public int getControlLevel() {
        return controlLevel;
    }

    public boolean getDefault() {
        return def;
    }

    public String getLdapKey() {
        return ldapKey;
    }

    public String getLdapDN() {
        return dn;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    // ------------------------------------------------------ Setters

    public void setLevel(int newLevel) {
        level = newLevel;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setDefault(boolean isDefault) {
        this.def = isDefault;
    }

    public void setLdapKey(String ldapKey) {
        this.ldapKey = ldapKey;
    }

    public void setLdapDN(String newLdapDN) {
        dn = newLdapDN;
    }

    public void setControlLevel(int newControlLevel) {
        controlLevel = newControlLevel;
    }

    // ------------------------------------------------------ Utility

    @Override
    public boolean equals(Object obj) {
        // Only level is compared, so two groups with different UUIDs or names but the same level
        // are equal. Sets or maps keyed by groups therefore keep just one group per level;
        // hashCode uses the same field to stay consistent.
        return obj instanceof AccessGroupDBO &&
            ((AccessGroupDBO)obj).level == level;
    }

    @Override
    public int hashCode() {
        return level;
    }

    /**
     * This object is the before side and the argument the after side. Each DiffContext call
     * reports one labelled pair, and the labels are what the callback receives.
     */
    public void diff(AccessGroupDBO after, DiffCallback cb) {
        DiffContext diff = new DiffContext(cb);
        diff.diff("Name", getName(), after.getName());
        diff.diff("Default", getDefault(), after.getDefault());
        // Tokenized DN comparison needs both DNs. If either side is null, the LDAP keys are
        // compared instead, still under the "LdapDN" label.
        if(getLdapDN() != null && after.getLdapDN() != null) {
            diff.diffTokenized("LdapDN", getLdapDN(), after.getLdapDN());
        } else {
            diff.diff("LdapDN", getLdapKey(), after.getLdapKey());
        }
        diff.diff("ControlLevel", getControlLevel(), after.getControlLevel());
    }

    @Override
    public String toString() {
        // Strips the package, so a class name of "a.b.AccessGroupDBO" becomes "AccessGroupDBO",
        // and lastIndexOf returning -1 for an unqualified name still yields the whole name.
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return new StringBuilder(name)
            .append('[')
            .append("level=" + getLevel() + ", ")
            .append("name=" + getName() + ", ")
            .append("default=" + getDefault() + ", ")
            .append("ldapDN=" + getLdapDN() + ", ")
            .append("controlLevel=" + getControlLevel() + "]")
            .toString();
    }

    // ------------------------------------------------------ Serialization v1

    private Object[] toArrayV1() {
        // Positions are level, name, default, DN, control level. fromArrayV1 reads the same
        // indexes, so any reorder or addition must change both together.
        return new Object[] { getLevel(),
                              getName(),
                              getDefault(),
                              getLdapDN(),
                              getControlLevel() };
    }

    private AccessGroupDBO fromArrayV1(Object[] data) throws APIException {
        // The count of five given to checkArray matches the entries toArrayV1 writes.
        checkArray(5, data);
        // Each converter is given the field's current value as its second argument along with the
        // raw element, and fields are decoded from indexes 0 to 4 in write order.
        setLevel(TextUtils.toInt(data[0], getLevel()));
        setName(TextUtils.toString(data[1], getName()));
        setDefault(TextUtils.toBoolean(data[2], getDefault()));
        setLdapDN(TextUtils.toString(data[3], getLdapDN()));
        setControlLevel(TextUtils.toInt(data[4], getControlLevel()));
        return this;
    }

    // ------------------------------------------------------ Serialization

    // For writing, always output the latest version
    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * The Version is ignored; every caller gets the v1 layout.
     */
    public Object[] toArray(Version v) throws APIException {
        return toArrayV1();
    }

    public AccessGroupDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    /**
     * Reads every incoming array as v1 regardless of the Version given.
     */
    public AccessGroupDBO fromArray(Object[] data, Version v) throws APIException {
        return fromArrayV1(data);
    }
}
