/*
 * Models an audit log entry: audit class, type, target and user UUIDs, text, an integer stamp, and
 * a key-sorted map of named detail values held as integer-or-string AuditLogValue objects. The
 * putDetail overloads convert their argument and funnel into the AuditLogValue overload, which
 * rejects keys beginning with "audit." because toMap uses that prefix for the built-in fields.
 * fromMap reverses toMap, routing every unprefixed entry back through putDetail, and serialization
 * wraps that map in a one-element array. Static helpers add empty-string sanity checks, an ordered
 * AuditPolicy and a comparator by stamp.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.annotation.Immutable;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Generalized Audit Log record model.
 */
public final class AuditLogDBO extends UUIDKeyedDBObject<AuditLogDBO> {

    private static final String TYPE_KEY = "AuditLog";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
    public boolean isLive() {
        // A null or empty UUID leaves the entry not live.
        return !TextUtils.isEmpty(getUuid());
    }

    public static final char FLAG_DETAILS = 'D';
    public static final char FLAG_WHITELIST = 'W';

    /**
     * These are message keys handed to APIException by the sanity checks below.
     */
    private static final String MSG_BAD_AUDIT_LOG_ID = "BadAuditLogId";
    private static final String MSG_BAD_AUDIT_LOG_AUDIT_CLASS = "BadAuditLogAuditClass";
    private static final String MSG_BAD_AUDIT_LOG_TARGET = "BadAuditLogTarget";
    private static final String MSG_BAD_AUDIT_LOG_TYPE = "BadAuditLogType";

    /**
     * Each sanity check throws APIException with its own message key when TextUtils.isEmpty
     * accepts the argument, and returns silently otherwise.
     */
    public static void sanityCheckUuid(String uuid) throws APIException {
        if (TextUtils.isEmpty(uuid)) {
            throw new APIException(MSG_BAD_AUDIT_LOG_ID);
        }
    }

    public static void sanityCheckAuditClass(String auditClass) throws APIException {
        if (TextUtils.isEmpty(auditClass)) {
            throw new APIException(MSG_BAD_AUDIT_LOG_AUDIT_CLASS);
        }
    }

    public static void sanityCheckTarget(String targetUuid) throws APIException {
        if (TextUtils.isEmpty(targetUuid)) {
            throw new APIException(MSG_BAD_AUDIT_LOG_TARGET);
        }
    }

    public static void sanityCheckType(String type) throws APIException {
        if (TextUtils.isEmpty(type)) {
            throw new APIException(MSG_BAD_AUDIT_LOG_TYPE);
        }
    }

    // ------------------------------------------------------ Static content

    public static enum AuditPolicy {
        /**
         * Constant order is meaningful because has compares ordinals, so inserting or reordering
         * constants changes which policies include which.
         */
        NONE, SECURITY, BASIC, DETAILED;

        /**
         * For example, DETAILED.has(BASIC) is true (3 >= 2), SECURITY.has(BASIC) is false (1 < 2),
         * and every policy has NONE.
         */
        public final boolean has(AuditPolicy minimum) {
            return ordinal() >= minimum.ordinal();
        }
    }

    // ------------------------------------------------------ Ordering

    /**
     * Comparator implementation for ordering audit log entries
     * chronologically by stamp. Records with the same stamp are
     * arbitrarily ordered by their identity hash codes.
     */
    public static final Comparator<AuditLogDBO> COMPARE_BY_STAMP = new CompareByStamp();

    static class CompareByStamp implements Comparator<AuditLogDBO>, Serializable {
        private static final long serialVersionUID = 1L;

        /* Compares its two arguments for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than,
         * equal to, or greater than the second.
         */
        public int compare(AuditLogDBO al1, AuditLogDBO al2) {
            int x1 = al1.getStamp();
            int x2 = al2.getStamp();

            // Explicit comparisons avoid the int overflow a subtraction would hit, for example
            // with stamps of Integer.MIN_VALUE and 1.
            if (x1 < x2) {
                return -1;
            }

            if (x1 > x2) {
                return 1;
            }

            // The identity-hash tie-break keeps distinct entries with equal stamps from comparing
            // as 0 in most cases, which matters to sorted sets that drop equal elements. Distinct
            // objects can still share an identity hash and compare as 0, and the tie order can
            // differ between runs.
            x1 = System.identityHashCode(al1);
            x2 = System.identityHashCode(al2);

            if (x1 < x2) {
                return -1;
            }

            if (x1 > x2) {
                return 1;
            }

            return 0;
        }
    }

    // ------------------------------------------------------ Audit types

    public static final String AUDIT_TYPE_CREATE = "Create";
    public static final String AUDIT_TYPE_DELETE = "Delete";
    public static final String AUDIT_TYPE_DISABLE = "Disable";
    public static final String AUDIT_TYPE_ENABLE = "Enable";
    public static final String AUDIT_TYPE_UPDATE = "Update";
    public static final String AUDIT_TYPE_ACQUIRE = "Acquire";
    public static final String AUDIT_TYPE_RELEASE = "Release";
    public static final String AUDIT_TYPE_MEMBER_ADD = "MemberAdd";
    public static final String AUDIT_TYPE_MEMBER_ORDER = "MemberOrder";
    public static final String AUDIT_TYPE_MEMBER_REMOVE = "MemberRemove";
    public static final String AUDIT_TYPE_NOTE_ADD = "NoteAdd";
    public static final String AUDIT_TYPE_NOTE_EDIT = "NoteEdit";
    public static final String AUDIT_TYPE_NOTE_REMOVE = "NoteRemove";

    // ------------------------------------------------------ Audit keys

    public static final String AUDIT_MEMBER_CLASS = "sxMemberClass";
    public static final String AUDIT_MEMBER_UUID = "sxMemberUuid";
    public static final String AUDIT_MEMBER_NAME = "sxMemberName";
    public static final String AUDIT_MEMBER_FROM = "ixMemberFrom";
    public static final String AUDIT_MEMBER_TO = "ixMemberTo";
    public static final String AUDIT_EXCEPTION = "sxException";

    // key prefix for built-in detail keys
    public static final String AUDIT_KEY_PREFIX = "audit.";

    // ------------------------------------------------------ Instance content

    private String auditClass = null;
    private String type = null;
    private String targetUuid = null;
    private String text = null;
    private String userUuid = null;
    private int stamp = 0;

    /**
     * TreeMap keeps details in key order for toString and toMap. With natural ordering it throws
     * on null keys, which is why every accessor screens null keys first.
     */
    private final Map<String, AuditLogValue> details = new TreeMap<String, AuditLogValue>();

    /**
     * An immutable detail value that is either an integer or a string. Both forms carry a string,
     * and the string form also carries a parsed int.
     */
    @Immutable
    public static final class AuditLogValue {

        private final boolean isInteger;
        private final String stringValue;
        private final int intValue;
        private final boolean tokenized;

        /**
         * The string form also fills intValue through TextUtils.toInt with 0 as its second
         * argument, yet isInteger stays false, so toMap still emits the string.
         */
        public AuditLogValue(String value, boolean tokenize) {
            if (value == null) {
                throw new NullPointerException("value");
            }

            isInteger = false;
            stringValue = value;
            tokenized = tokenize;
            intValue = TextUtils.toInt(value, 0);
        }

        /**
         * Integer values are always tokenized and their string form is the decimal text, for
         * example 42 gives "42".
         */
        public AuditLogValue(int value) {
            isInteger = true;
            stringValue = String.valueOf(value);
            intValue = value;
            tokenized = true;
        }

        public boolean isInteger() {
            return isInteger;
        }

        public int getIntValue() {
            return intValue;
        }

        public String getStringValue() {
            return stringValue;
        }

        public boolean isTokenized() {
            return tokenized;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    // ------------------------------------------------------ Content Access

    public String getAuditClass() {
        return auditClass;
    }

    public String getType() {
        return type;
    }

    public String getTargetUuid() {
        return targetUuid;
    }

    public String getText() {
        return text;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public int getStamp() {
        return stamp;
    }

    /**
     * Returns a read-only view of the live map, so later detail changes show through it.
     */
    public Map<String, AuditLogValue> getDetails() {
        return Collections.unmodifiableMap(details);
    }

    // ------------------------------------------------------ Content Update

    public void setAuditClass(String _auditClass) {
        auditClass = _auditClass;
    }

    public void setType(String _type) {
        type = _type;
    }

    public void setTargetUuid(String _targetUuid) {
        targetUuid = _targetUuid;
    }

    public void setText(String _text) {
        text = _text;
    }

    public void setUserUuid(String _userUuid) {
        userUuid = _userUuid;
    }

    public void setStamp(int _stamp) {
        stamp = _stamp;
    }

    public void clearDetails() {
        details.clear();
    }

    /**
     * Replaces all details with copies of the given entries, skipping any with a null key or
     * value; a null map just clears.
     */
    public void setDetails(Map<String, AuditLogValue> _details) {
        details.clear();

        if (_details != null) {
            for (Map.Entry<String, AuditLogValue> entry : _details.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    details.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * A null key answers false before TreeMap is consulted.
     */
    public boolean hasDetail(String key) {
        return key != null && details.containsKey(key);
    }

    public AuditLogValue getDetail(String key) {
        if (key == null) {
            return null;
        }

        // A reserved key such as "audit.stamp" throws IllegalArgumentException.
        if (key.startsWith(AUDIT_KEY_PREFIX)) {
            throw new IllegalArgumentException("Reserved key: " + key);
        }

        return details.get(key);
    }

    public AuditLogValue removeDetail(String key) {
        if (key == null) {
            return null;
        }

        if (key.startsWith(AUDIT_KEY_PREFIX)) {
            throw new IllegalArgumentException("Reserved key: " + key);
        }

        return details.remove(key);
    }

    public AuditLogValue putDetail(String key, AuditLogValue value) {
        if (key == null) {
            return null;
        }

        if (key.startsWith(AUDIT_KEY_PREFIX)) {
            throw new IllegalArgumentException("Reserved key: " + key);
        }

        // A null value removes the key instead and returns whatever was stored there.
        return value != null ? details.put(key, value) : removeDetail(key);
    }

    public AuditLogValue putDetail(String key, String value, boolean tokenize) {
        return value != null ? putDetail(key, new AuditLogValue(value, tokenize)) : removeDetail(key);
    }

    public AuditLogValue putDetail(String key, Number value) {
        // Non-integer numbers are truncated by intValue, so 3.9 is stored as 3, and a long beyond
        // int range wraps.
        return value != null ? putDetail(key, new AuditLogValue(value.intValue())) : removeDetail(key);
    }

    public AuditLogValue putDetail(String key, int value) {
        // The null-key check comes before an AuditLogValue is built and returns null without
        // touching the map.
        return key != null ? putDetail(key, new AuditLogValue(value)) : null;
    }

    public AuditLogValue putDetail(String key, Boolean value) {
        // Booleans are stored as integers, with true as 1 and false as 0; a null Boolean removes
        // the key.
        return value != null ? putDetail(key, value ? 1 : 0) : removeDetail(key);
    }

    public AuditLogValue putDetail(String key, boolean value) {
        return putDetail(key, value ? 1 : 0);
    }

    public AuditLogValue putDetail(String key, ServiceException ex) {
        // Stores the exception's message rendered by the generic Localizer rather than the
        // exception itself.
        return putDetail(key, Localizer.Generic.getInstance().render(ex.getMessageObject()));
    }

    public AuditLogValue putDetail(String key, Throwable ex) {
        // A ServiceException gets its localized message. Any other Throwable is stored as its
        // toString text, which overload resolution routes to the Object overload as an untokenized
        // string.
        return (ex instanceof ServiceException) ? putDetail(key, (ServiceException) ex) : putDetail(key, ex.toString());
    }

    public AuditLogValue putDetail(String key, Enum<?> value) {
        // Enums are stored by name() as untokenized strings, so renaming a constant changes what
        // is recorded.
        return value != null ? putDetail(key, new AuditLogValue(value.name(), false)) : removeDetail(key);
    }

    public AuditLogValue putDetail(String key, ExtensibleEnum<?> value) {
        return value != null ? putDetail(key, new AuditLogValue(value.name(), false)) : removeDetail(key);
    }

    /**
     * Dispatches on runtime type: strings are stored untokenized, Numbers are truncated to int,
     * Booleans become 1 or 0, enums become their names, and ready-made AuditLogValue objects pass
     * through. Any other type throws IllegalArgumentException. fromMap relies on this overload.
     */
    public AuditLogValue putDetail(String key, Object value) {
        if (value == null) {
            return removeDetail(key);
        }

        if (value instanceof String) {
            return putDetail(key, new AuditLogValue((String) value, false));
        } else if (value instanceof Number) {
            return putDetail(key, new AuditLogValue(((Number) value).intValue()));
        } else if (value instanceof AuditLogValue) {
            return putDetail(key, (AuditLogValue) value);
        } else if (value instanceof Boolean) {
            return putDetail(key, new AuditLogValue(((Boolean) value) ? 1 : 0));
        } else if (value instanceof Enum<?>) {
            return putDetail(key, new AuditLogValue(((Enum<?>) value).name(), false));
        } else if (value instanceof ExtensibleEnum<?>) {
            return putDetail(key, new AuditLogValue(((ExtensibleEnum<?>)value).name(), false));
        } else {
            throw new IllegalArgumentException("Can not use object of class [" + value.getClass().getName() + "] as an audit log detail");
        }
    }

    /**
     * Accepts any "audit."-prefixed built-in name; everything else must pass the detail-name rule.
     */
    public static boolean isPlausibleFieldName(String fieldName) {
        if (fieldName != null && fieldName.startsWith(AUDIT_KEY_PREFIX)) {
            return true;
        }

        return isPlausibleDetailName(fieldName);
    }

    /**
     * Requires at least three characters, 's' or 'i' first and 'n', 'o' or 'x' second. For
     * example, "sxMemberClass" and "ixLevel" pass, "name" fails on its first character and "ix" is
     * too short.
     */
    public static boolean isPlausibleDetailName(String fieldName) {
        if (fieldName == null || fieldName.length() < 3) {
            return false;
        }

        switch (fieldName.charAt(0)) {
            case 'i':
            case 's':
                break;
            default:
                return false;
        }

        switch (fieldName.charAt(1)) {
            case 'n':
            case 'o':
            case 'x':
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------ String output

    @Override
    public String toString() {
        // Details print through the TreeMap's own toString in key order, with each value shown as
        // its string form.
        return new StringBuilder(256).append(getClass().getSimpleName()).append("[uuid=").append(getUuid()).append(",auditClass=").append(getAuditClass()).append(",type=").append(getType()).append(",userUuid=").append(getUserUuid()).append(",targetUuid=").append(getTargetUuid()).append(",stamp=").append(getStamp()).append(",text=").append(getText()).append(",details=").append(details).append(']').toString();
    }

    public String toString(boolean pretty) {
        if (!pretty) {
            return toString();
        }

        StringBuilder sb = new StringBuilder(256);
        sb.append(getClass().getSimpleName()).append("[\n").append("\tuuid=").append(getUuid()).append("\n").append("\tauditClass=").append(getAuditClass()).append("\n").append("\ttype=").append(getType()).append("\n").append("\tuserUuid=").append(getUserUuid()).append("\n").append("\ttargetUuid=").append(getTargetUuid()).append("\n").append("\tstamp=").append(getStamp()).append("\n").append("\ttext=").append(getText()).append("\n").append("\tdetails=").append("{");

        // With no details the brace closes on the same line, giving "details={}" before the final
        // bracket.
        if (details.isEmpty()) {
            return sb.append("}\n]").toString();
        }

        sb.append('\n');
        for (Map.Entry<String, AuditLogValue> entry : details.entrySet()) {
            sb.append("\t\t").append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }

        return sb.append("\t}\n]").toString();
    }

    // ------------------------------------------------------ Map conversion

    public Map<String, Object> toMap() {
        // Built-in fields that are null are left out, but stamp is always written. Integer details
        // become Integer objects and the rest become Strings; the tokenized flag is not part of
        // the map.
        Map<String, Object> map = new HashMap<String, Object>();

        if (getUuid() != null) {
            map.put(AUDIT_KEY_PREFIX + "uuid", getUuid());
        }

        if (auditClass != null) {
            map.put(AUDIT_KEY_PREFIX + "class", auditClass);
        }

        if (type != null) {
            map.put(AUDIT_KEY_PREFIX + "type", type);
        }

        if (userUuid != null) {
            map.put(AUDIT_KEY_PREFIX + "user", userUuid);
        }

        if (targetUuid != null) {
            map.put(AUDIT_KEY_PREFIX + "target", targetUuid);
        }

        if (text != null) {
            map.put(AUDIT_KEY_PREFIX + "text", text);
        }

        map.put(AUDIT_KEY_PREFIX + "stamp", stamp);

        for (Map.Entry<String, AuditLogValue> entry : details.entrySet()) {
            AuditLogValue value = entry.getValue();

            if (value.isInteger()) {
                map.put(entry.getKey(), value.getIntValue());
            } else {
                map.put(entry.getKey(), value.getStringValue());
            }
        }

        return map;
    }

    /**
     * Missing built-in keys set their fields to null, and stamp falls back to 0 through
     * TextUtils.toInt. A non-String value under a built-in key, or a non-String map key, throws
     * ClassCastException.
     */
    public void fromMap(Map<?, ?> map) {
        setUuid((String) map.get(AUDIT_KEY_PREFIX + "uuid"));
        auditClass = (String) map.get(AUDIT_KEY_PREFIX + "class");
        type = (String) map.get(AUDIT_KEY_PREFIX + "type");
        userUuid = (String) map.get(AUDIT_KEY_PREFIX + "user");
        targetUuid = (String) map.get(AUDIT_KEY_PREFIX + "target");
        text = (String) map.get(AUDIT_KEY_PREFIX + "text");
        stamp = TextUtils.toInt(map.get(AUDIT_KEY_PREFIX + "stamp"), 0);

        // Clearing first ensures details from a previous load do not survive into this one.
        details.clear();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();

            // Prefixed keys are skipped because they were consumed above and putDetail would
            // reject them. The remaining entries go through the Object overload, so String values
            // come back untokenized and Integer values as integers.
            if (key != null && !key.startsWith(AUDIT_KEY_PREFIX)) {
                putDetail(key, entry.getValue());
            }
        }
    }

    // ------------------------------------------------------ Serialization v1

    private Object[] toArrayV1() {
        // The whole record travels as one map element, so the array is always one long.
        return new Object[]{toMap()};
    }

    private AuditLogDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(1, data);
        // Element 0 must be a Map laid out as toMap produces it.
        fromMap((Map<?, ?>) data[0]);
        return this;
    }

    // ------------------------------------------------------ Serialization

    // For writing, always output the latest version
    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * The Version is ignored; every caller gets the single-map v1 form.
     */
    public Object[] toArray(Version v) {
        return toArrayV1();
    }

    public AuditLogDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    public AuditLogDBO fromArray(Object[] data, Version v) throws APIException {
        return fromArrayV1(data);
    }
}
