/*
 * Holds one property condition for a selector: a property name, a value, a comparison operator and
 * a required flag. It also holds a live property name, and a non-empty one marks the record as
 * live. The object is filled through the constructor and setters, or from a six-slot array in
 * fromArray. toArray writes the same six values back in the same order, so the two methods must
 * change together. Equality covers the selector, name, value, operator and required flag, while
 * hashing uses only the selector and name.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class SelectorPropertyDBO extends DBObject {
    public final static String TYPE_KEY = "SelectorProperty";
    /**
     * Each comparison operator carries a short text code; fromDB matches on that code, while
     * fromObject hands conversion to TextUtils.toEnum.
     */
    public enum Operator {
        EQ("=="),
        NE("!="),
        GT(">"),
        GE(">="),
        LT("<"),
        LE("<="),
        CONTAINS("><")
        ;
        public final static Class<Operator> CLASS = Operator.class;

        public final String code;
        Operator(String dbValue) { this.code = dbValue; }
        /**
         * Scans the constants in declaration order and returns the first whose code equals
         * dbValue. Any unmatched or null input falls back to EQ, so ">=" gives GE but "=>" gives
         * EQ.
         */
        public static Operator fromDB(String dbValue) {
            for (Operator oper : Operator.values()) {
                if (oper.code.equals(dbValue)) return oper;
            }
            return EQ;
        }
        public static Operator fromObject(Object obj) throws APIException {
            return TextUtils.toEnum(CLASS, obj);
        }
    }
    @Override public String getTypeKey() { return TYPE_KEY; }
    /**
     * A record is live once a non-empty live property name is set, which fromArray does from its
     * sixth slot.
     */
    @Override public boolean isLive() { return !TextUtils.isEmpty(livePropertyName); }
    private String selectorId = null;
    private String propertyName = null;
    private String livePropertyName = null;
    private String propertyValue = null;
    /**
     * Stays null after the no-argument constructor until a non-null operator is set; the
     * five-argument constructor always fills it.
     */
    private Operator operator = null;
    private boolean required = true;

    public SelectorPropertyDBO() {
    }
    public SelectorPropertyDBO(String newSelectorId, String newPropertyName, String newPropertyValue, Operator newOperator, boolean newRequired) {
        setSelectorId(newSelectorId);
        setPropertyName(newPropertyName);
        setPropertyValue(newPropertyValue);
        // A null operator is replaced with EQ here because setOperator ignores null and would
        // otherwise leave the field null.
        setOperator(newOperator != null ? newOperator : Operator.EQ);
        setRequired(newRequired);
    }

    public Operator getOperator() {
        return operator;
    }
    public String getPropertyName() {
        return this.propertyName;
    }

    public String getPropertyValue() {
        return this.propertyValue;
    }

    public boolean getRequired() {
        return required;
    }
    public String getSelectorId() {
        return selectorId;
    }
    public String getLivePropertyName() {
        return livePropertyName;
    }
    /**
     * Null is ignored and the previous operator kept, so this setter can never clear the field.
     */
    public void setOperator(Operator operator) {
        if (operator != null) {
            this.operator = operator;
        }
    }

    public void setPropertyName(String newName) {
        this.propertyName = newName;
    }

    public void setPropertyValue(String newValue) {
        this.propertyValue = newValue;
    }

    public void setRequired(boolean newValue) {
        this.required = newValue;
    }

    public void setSelectorId(String selectorId) {
        this.selectorId = selectorId;
    }
    public void setLivePropertyName(String newValue) {
        livePropertyName = newValue;
    }

    @Override
    public int hashCode() {
        // Concatenates the two strings before hashing, so a null selector id adds the text "null".
        // Both fields are also compared by equals, so equal objects always get equal hashes.
        return (getSelectorId() + getPropertyName()).hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        // The live property name is not compared, so two records that differ only in it are equal.
        if (!(obj instanceof SelectorPropertyDBO)) return false;
        SelectorPropertyDBO other = (SelectorPropertyDBO)obj;
        return
            (getSelectorId() == null ? other.getSelectorId() == null : getSelectorId().equals(other.getSelectorId()))
            && (getPropertyName() == null ? other.getPropertyName() == null : getPropertyName().equals(other.getPropertyName()))
            && (getPropertyValue() == null ? other.getPropertyValue() == null : getPropertyValue().equals(other.getPropertyValue()))
            && getOperator() == other.getOperator()
            && getRequired() == other.getRequired();
    }

    @Override
    public SelectorPropertyDBO fromArray(Object[] values) throws APIException {
        // The expected slot count is checked before any index is read, and the order below must
        // match toArray.
        checkArray(6, values);
        // Each text field passes its current value as the second argument to TextUtils.toString.
        setSelectorId(TextUtils.toString(values[0], getSelectorId()));
        setPropertyName(TextUtils.toString(values[1], getPropertyName()));
        setPropertyValue(TextUtils.toString(values[2], getPropertyValue()));
        // The operator gets no current-value argument; if fromObject returns null, setOperator
        // drops it and the operator stays unchanged.
        setOperator(Operator.fromObject(values[3]));
        setRequired(TextUtils.toBoolean(values[4], getRequired()));
        // The live name gets null as the second argument rather than its current value.
        setLivePropertyName(TextUtils.toString(values[5], null));

        return this;
    }
    @Override
    public Object[] toArray() {
        return new Object[] { getSelectorId(), getPropertyName(), getPropertyValue(), getOperator(), getRequired(), getLivePropertyName() };
    }

    /**
     * Rejects an empty selector id with an APIException that marks the Selector ID as invalid.
     */
    public static void sanityCheckSelector(String selector) throws APIException {
        if (TextUtils.isEmpty(selector)) throw APIException.invalid("Selector", "ID");
    }
    public static void sanityCheckPropertyName(String name) throws APIException {
        if (TextUtils.isEmpty(name)) throw APIException.invalid("SelectorProperty", "Name");
    }
    public String toString() {
        StringBuilder outBuffer = new StringBuilder(getClass().getName() + "[");
        outBuffer.append("SelectorId='" + getSelectorId() + "',");
        outBuffer.append("PropertyName='" + propertyName + "',");
        outBuffer.append("PropertyValue='" + propertyValue + "',");
        outBuffer.append("Operator='" + operator + "',");
        outBuffer.append("Required='" + required + "']");
        return outBuffer.toString();
    }
    @Override
    public SelectorPropertyDBO clone() {
        SelectorPropertyDBO newProp = new SelectorPropertyDBO();
        newProp.setOperator(getOperator());
        newProp.setPropertyName(getPropertyName());
        newProp.setPropertyValue(getPropertyValue());
        newProp.setRequired(getRequired());
        newProp.setSelectorId(getSelectorId());
        return newProp;
    }

}
