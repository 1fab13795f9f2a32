package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * Java representation of BrinoNix data that corresponds to a single Environment entry parameter.
 */
public class EnvironmentEntryDBO extends DBObject {

    /** The BrinoNix Environment entry type key. */
    public static final String TYPE_KEY = "EnvVar";
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
     */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#isLive()
     */
    @Override
    public boolean isLive() {
        // An entry counts as live only when it belongs to a group with a positive ID.
        return envGroupId > 0;
    }

    private int envGroupId = 0;
    private int entryId = 0;
    private String parameterName = "";
    private String parameterValue = "";
    private Action action = Action.SET;
    private Mode mode = Mode.NORMAL;

    /** Creates a new Environment entry instance. */
    public EnvironmentEntryDBO() {
        // No action; variable initialization only
    }

    /**
     * Creates a new Environment entry instance.
     * @param newEnvironmentId the Environment group ID
     * @param newEntryId the Environment entry ID
     * @param newParameterName the new parameter name
     * @param newParameterValue the parameter value
     * @param newAction the Environment extension option
     * @param newMode the Environment entry mode option
     */
    public EnvironmentEntryDBO(int newEnvironmentId, int newEntryId, String newParameterName, String newParameterValue, Action newAction,
            Mode newMode) {
        envGroupId = newEnvironmentId;
        entryId = newEntryId;
        parameterName = newParameterName;
        parameterValue = newParameterValue;
        // A null action or mode falls back to the same defaults as the field initialisers, so
        // neither field is ever left null.
        action = newAction != null ? newAction : Action.SET;
        mode = newMode != null ? newMode : Mode.NORMAL;
    }

    /** Returns the Environment extension option to apply for this Environment entry. */
    public Action getAction() {
        return action;
    }

    /** Returns the ID of this entry within its owning Environment. */
    public int getEntryId() {
        return entryId;
    }

    /** Returns the Environment group ID for the Environment entry. */
    public int getEnvGroupId() {
        return envGroupId;
    }

    /** Returns the Mode option for the Environment entry. */
    public Mode getMode() {
        return mode;
    }

    /** Returns the parameter's name. */
    public String getParameterName() {
        return parameterName;
    }

    /** Returns the parameter's value. */
    public String getParameterValue() {
        return parameterValue;
    }

    /** Sets the Environment extension option to apply for this Environment entry. */
    public void setAction(Action action) {
        // A null argument is ignored and the current value is kept; fromArray relies on this when
        // fromObject returns null.
        if (action != null) {
            this.action = action;
        }
    }

    /** Sets the ID of this entry within its owning Environment. */
    public void setEntryId(int envEntryId) {
        this.entryId = envEntryId;
    }
    
    /** Sets the ID of the Environment group that owns this entry. */
    public void setEnvGroupId(int envGroupId) {
        this.envGroupId = envGroupId;
    }

    /** Sets the MODE option for this Environment entry. */
    public void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    /** Sets the name for this entry. */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /** Sets the value for this entry. */
    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EnvironmentEntryDBO)) {
            return false;
        }
        EnvironmentEntryDBO e = (EnvironmentEntryDBO) o;
        return 
            (getEnvGroupId() == e.getEnvGroupId())
            && (getEntryId() == e.getEntryId())
            && (getMode() == e.getMode())
            && (getAction() == e.getAction()) 
            && ((getParameterName() == null) ? getParameterName() == e.getParameterName() 
            : getParameterName().equals(e.getParameterName()))
            && ((getParameterValue() == null) ? getParameterValue() == e.getParameterValue() 
            : getParameterValue().equals(e.getParameterValue()));
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the group and entry IDs feed the hash, so entries that are equal always share a
        // hash, but entries in the same slot with different content collide.
        return getEnvGroupId() * 17 + getEntryId();
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
     */
    @Override
    public EnvironmentEntryDBO fromArray(Object[] data) throws APIException {
        checkArray(6, data);
        setEnvGroupId(TextUtils.toInt(data[0], getEnvGroupId()));
        setEntryId(TextUtils.toInt(data[1], getEntryId()));
        setParameterName(TextUtils.toString(data[2], getParameterName()));
        setParameterValue(TextUtils.toString(data[3], getParameterValue()));
        // Only a String slot is converted, by enum constant name such as "APPEND", not by the
        // one-letter code; any other type yields null and the action stays as it was.
        setAction(Action.fromObject(data[4]));
        setMode(Mode.fromObject(data[5]));
        return this;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#toArray()
     */
    @Override
    public Object[] toArray() {
        // Action and mode go out as enum objects, while fromArray reads back only Strings, so
        // feeding this array straight into fromArray keeps the existing action and mode.
        return new Object[]{ getEnvGroupId(), getEntryId(), getParameterName(), getParameterValue(),
                getAction(), getMode() };
    }

    /** Validates a specified Environment group ID to ensure it is greater than zero. */
    public static void sanityCheckGroupId(int groupId) throws APIException {
        if (groupId <= 0) {
            throw APIException.invalid("Env", "ID");
        }
    }
    
    /** Validates a specified Environment entry ID to ensure it is greater than zero. */
    public static void sanityCheckEntryId(int entryId) throws APIException {
        if (entryId <= 0) {
            throw APIException.invalid("EnvVar", "ID");
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unlike the other classes, this prints the fully qualified class name.
        StringBuilder builder = new StringBuilder(getClass().getName() + "[");
        builder.append("envGroupId" + "=" + getEnvGroupId() + ", ");
        builder.append("entryId" + "=" + getEntryId() + ", ");
        builder.append("paramName" + "=" + getParameterName() + ", ");
        builder.append("paramValue" + "=" + getParameterValue() + ", ");
        builder.append("action" + "=" + getAction() + ", ");
        builder.append("mode" + "=" + getMode() + "]");
        
        return builder.toString();
    }

    /**
     * Returns a duplicate Environment entry in its own object instance.  This cloned entry will start 
     * out with the same groupId and entryId as the original entry.
     */
    @Override
    public EnvironmentEntryDBO clone() {
        EnvironmentEntryDBO newEntry = new EnvironmentEntryDBO();
        newEntry.setAction(getAction());
        // Keeping the same IDs makes the clone equal to the original under equals until the clone
        // is added somewhere that renumbers it.
        newEntry.setEntryId(getEntryId());
        newEntry.setEnvGroupId(getEnvGroupId());
        newEntry.setMode(getMode());
        newEntry.setParameterName(getParameterName());
        newEntry.setParameterValue(getParameterValue());
        return newEntry;
    }
    
    /** Represents an Environment entry's action extension option. */
    public enum Action {
        SET('S'), // Sets the value, overwriting one already set
        SET_IF_NOT_SET('N'), // Set the value only if the name is NOT in use already
        APPEND('A'), // Append the value to the variable
        PREPEND('P'), // Prepend the value to the variable
        CLEAR('C'),
        UNSET('U'),
        HIDDEN('H');

        /** Converts from a database character code to the appropriate option. */
        public static Action fromDB(char code) {
            // Any code not listed, including a blank, falls back to SET and raises no error.
            switch(code) {
            case 'A': return APPEND;
            case 'C': return CLEAR;
            case 'H': return HIDDEN;
            case 'N': return SET_IF_NOT_SET;
            case 'P': return PREPEND;
            case 'S': return SET;
            case 'U': return UNSET;
            default:
                return SET;
            }
        }

        /** The Action enum class, used for name conversion. */
        public static final Class<Action> CLASS = Action.class;
        
        public static Action fromObject(Object o) throws APIException {
            if (!(o instanceof String)) {
                return null;
            }
            return TextUtils.toEnum(CLASS, (String) o);
        }
        
        /** The database character code for this action. */
        public final char code;

        /** Creates a new action ENUM instance with the specified character code. */
        Action(char code) {
            this.code = code;
        }
    }
    
    /** Represents an Environment entry's mode option. */
    public enum Mode {
        MUST_CHANGE('C'),
        NORMAL('N'), // Represents a regular mode option state (no options selected)
        READ_ONLY('O'),
        REQUIRED('R'),
        SUPPRESS_DISPLAY('S');

        /** Converts from a database character code to the appropriate option. */
        public static Mode fromDB(char code) {
            // Any code not listed falls back to NORMAL and raises no error.
            switch(code) {
            case 'C': return MUST_CHANGE;
            case 'N': return NORMAL;
            case 'O': return READ_ONLY;
            case 'R': return REQUIRED;
            case 'S': return SUPPRESS_DISPLAY;
            default:
                return NORMAL;
            }
        }

        /** The Mode enum class, used for name conversion. */
        public static final Class<Mode> CLASS = Mode.class;
        
        public static Mode fromObject(Object o) throws APIException {
            if (!(o instanceof String)) {
                return null;
            }
            return TextUtils.toEnum(CLASS, (String) o);
        }

        /** The database character code for this mode. */
        public final char code;

        /** Creates a new mode ENUM instance with the specified character code. */
        Mode(char code) {
            this.code = code;
        }
    }
}
