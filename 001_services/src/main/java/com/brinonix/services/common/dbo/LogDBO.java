/*
 * Holds one UUID-keyed log record made of a result UUID, a type, a line sequence, a stamp, message
 * text and key, a filter action and a step part. It converts the record to and from an 8-slot
 * Object array, and every overload uses that layout regardless of Version. The nested LogType enum
 * marks each constant as filtered or not, and answers by name from a set built once when the enum
 * class initialises.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class LogDBO extends UUIDKeyedDBObject<LogDBO> {

    public static final String TYPE_KEY = "Log";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String resultUuid = null;

    private String type = null;

    private int sequence = 0;

    private int stamp = 0;

    private String messageText = null;

    /**
     * messageKey has no slot in the array layout and is left out of toString, so it does not
     * survive a pass through toArray and fromArray.
     */
    private String messageKey = null;

    /**
     * May stay null, and a null slot 6 on read sets it back to null.
     */
    private FilterPatternDBO.Action filterAction = null;

    private int stepPart = 0;

    public String getResultUuid() {
        return resultUuid;
    }

    public String getType() {
        return type;
    }

    public int getLineSequence() {
        return sequence;
    }

    public int getStamp() {
        return stamp;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getMessageText() {
        return messageText;
    }

    public FilterPatternDBO.Action getFilterAction() {
        return filterAction;
    }

    public int getStepPart() {
        return stepPart;
    }

    public void setResultUuid(String newResultUuid) {
        this.resultUuid = newResultUuid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLineSequence(int newLineSequence) {
        this.sequence = newLineSequence;
    }

    public void setStamp(int stamp) {
        this.stamp = stamp;
    }

    public void setMessageKey(String newMessageKey) {
        this.messageKey = newMessageKey;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setFilterAction(FilterPatternDBO.Action filterAction) {
        this.filterAction = filterAction;
    }

    public void setStepPart(int stepPart) {
        this.stepPart = stepPart;
    }

    @Override
    public String toString() {
        return new StringBuilder(1024)
                .append(getClass().getSimpleName())
                .append('[')
                .append("uuid=").append(getUuid())
                .append(',').append("resultUuid=").append(getResultUuid())
                .append(',').append("type=").append(getType())
                .append(',').append("lineSequence=").append(getLineSequence())
                .append(',').append("stamp=").append(getStamp())
                .append(',').append("filterAction=").append(getFilterAction())
                .append(',').append("stepPart=").append(getStepPart())
                .append(',').append("messageText=").append(getMessageText())
                .append(']').toString();
    }

    /**
     * Slot order is uuid, resultUuid, type, lineSequence, stamp, messageText, filterAction,
     * stepPart; slot 6 holds the FilterPatternDBO.Action value itself rather than a string.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getResultUuid(), getType(), getLineSequence(), getStamp(), getMessageText(), getFilterAction(), getStepPart() };
    }

    private LogDBO fromArrayV1(Object[] data) throws APIException {
        checkArray(8, data);
        setUuid(TextUtils.toString(data[0], getUuid()));
        setResultUuid(TextUtils.toString(data[1], getResultUuid()));
        setType(TextUtils.toString(data[2], getType()));
        setLineSequence(TextUtils.toInt(data[3], getLineSequence()));
        setStamp(TextUtils.toInt(data[4], getStamp()));
        setMessageText(TextUtils.toString(data[5], getMessageText()));
        // Unlike the other slots, this one does not fall back on the current value: a null slot
        // clears the action, and any other value is handed to Action.fromObject.
        setFilterAction(data[6] == null ? null : FilterPatternDBO.Action.fromObject(data[6]));
        setStepPart(TextUtils.toInt(data[7], getStepPart()));
        return this;
    }

    @Override
    public Object[] toArray() {
        return toArrayV1();
    }

    @Override
    public Object[] toArray(Version version) {
        return toArrayV1();
    }

    @Override
    public LogDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    @Override
    public LogDBO fromArray(Object[] data, Version version) throws APIException {
        return fromArrayV1(data);
    }

    /**
     * Constants declared without an argument are filtered; the 15 declared with false are not, out
     * of 32 constants in all.
     */
    public enum LogType {

        API, AUTH, BLOCK(false), BOM(false), CLEARQUEST,

        COND, DEBUG, ENV(false), ERROR, EXEC,

        FILT(false), INT, ITR(false), LOG(false), MANIFEST,

        MAP(false), MKDIR(false), POP, PTY(false), PUSH,

        READ, REG, REGEX(false), RESULT, RMDIR(false),

        SCRIPT(false), SEM(false), SET(false), SSL(false), STEP,

        STRSUB, WARNING;

        /**
         * Filled once, in the static block below, with the names of the unfiltered constants after
         * all constants exist, so isFiltered(String) can answer without calling valueOf.
         */
        private static final Set<String> UNFILTERED = new HashSet<>();

        static {
            for (LogType type : values()) {
                if (!type.isFiltered()) {
                    UNFILTERED.add(type.name());
                }
            }
        }

        /**
         * Matches by exact constant name, so it returns true for any string that is not an
         * unfiltered constant's name, including unknown names, differently cased names and null.
         * For example, "ENV" gives false, "STEP" gives true, and "env" also gives true.
         */
        public static boolean isFiltered(String type) {
            return !UNFILTERED.contains(type);
        }

        private final boolean filtered;

        /**
         * The no-argument constructor delegates with true, which is what makes filtering the
         * default.
         */
        LogType() {
            this(true);
        }

        LogType(boolean _filtered) {
            this.filtered = _filtered;
        }

        public final boolean isFiltered() {
            return filtered;
        }

    }

}
