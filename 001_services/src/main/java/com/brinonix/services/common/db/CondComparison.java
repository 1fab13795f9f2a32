/*
 * Holds one comparison between a column and a value, where the value is exactly one of a Boolean,
 * a Number, a String or another column, and converts it to and from the array form used for
 * conditions. Each value constructor checks the operator kind through the single-argument
 * constructor, rejects a null column or value, and fills one of the four value fields. The is*
 * checks and getValue find the value by seeing which field is non-null. parse reads a three-slot
 * array of type, column and value, and toArray writes the same three slots back.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

/**
 * A class to represent an SQL comparison.
 * @see OpType#COMPARISON
 */
@SuppressWarnings("boxing")
public class CondComparison extends SqlCond {
    
    private ColumnRef col;

    /**
     * The value constructors set only one of these four fields. A comparison built from the type
     * alone leaves all four null; then getValue returns null and toString prints a null
     * columnValue.
     */
    Boolean booleanValue;
    Number numberValue;
    String stringValue;
    ColumnRef columnValue;
    
    CondComparison(CondType cond) {
        if (cond.getOpType() != OpType.COMPARISON) {
            throw new IllegalArgumentException(cond.name());
        }
        setCondType(cond);
    }

    CondComparison(CondType cond, ColumnRef col, Boolean value) throws APIException {
        this(cond);
        if ((col == null) || (value == null)) {
            throw invalid(cond);
        }
        this.col = col;
        booleanValue = value;
    }

    CondComparison(CondType cond, ColumnRef col, Number value) throws APIException {
        this(cond);
        if ((col == null) || (value == null)) {
            throw invalid(cond);
        }
        this.col = col;
        numberValue = value;
    }

    CondComparison(CondType cond, ColumnRef col, String value) throws APIException {
        this(cond);
        if ((col == null) || (value == null)) {
            throw invalid(cond);
        }
        this.col = col;
        stringValue = value;
    }

    CondComparison(CondType cond, ColumnRef col, ColumnRef value) throws APIException {
        this(cond);
        if ((col == null) || (value == null)) {
            throw invalid(cond);
        }
        this.col = col;
        columnValue = value;
    }
    
    public ColumnRef getColumnRef() {
        return col;
    }

    /**
     * @return <code>Boolean</code>, <code>Number</code>, <code>String</code>
     * or <code>ColumnRef</code>
     */
    public Object getValue() {
        // The checks run number, then string, then boolean, and fall back to the column field, so
        // the result is the one field the constructor set.
        return isNumber() ?
            numberValue : isString() ?
                stringValue : isBoolean() ?
                    booleanValue : columnValue;
    }
    
    public boolean isBoolean() {
        return booleanValue != null;
    }
    
    public boolean isNumber() {
        return numberValue != null;
    }
    
    public boolean isString() {
        return stringValue != null;
    }
    
    /**
     * @return <code>true</code> if the value is another column
     */
    public boolean isColumn() {
        return (columnValue != null);
    }
    
    public Boolean getBooleanValue() {
        return booleanValue;
    }
    
    public Number getNumberValue() {
        return numberValue;
    }
    
    public String getStringValue() {
        return stringValue;
    }
    
    public ColumnRef getColumnValue() {
        return columnValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append("SqlCond[type=").append(getCondType()).append(",col=").append(col);
        if (isNumber()) {
            sb.append(",numberValue=").append(numberValue);
        } else if (isString()) {
            sb.append(",stringValue=").append(stringValue);
        } else if (isBoolean()) {
            sb.append(",booleanValue=").append(booleanValue);
        } else {
            sb.append(",columnValue=").append(columnValue);
        }
        return sb.append(']').toString();
    }

    private Object[] toArrayV1() {
        // Writes {type, column key, value}. getValue hands back the value object as it is, so a
        // column comparison puts the ColumnRef itself in the third slot. This needs col to be set,
        // which every value constructor ensures.
        return new Object[] { getCondType(), getColumnRef().getKey(), getValue() };
    }
    
    @Override
    public Object[] toArray() {
        return toArrayV1();
    }

    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public static SqlCond parse(CondType cond, Object[] data) throws APIException {
        // data[0] carries the type already given as cond, so only slots 1 and 2 are read here. For
        // example, {type, "age", 30} yields a Number comparison of column age with 30.
        if (data.length != 3) {
            throw invalid(cond);
        }
        ColumnRef col = ColumnRef.parse(data[1]);
        // An array in the value slot means the right-hand side is another column, so {type, "a",
        // {"b"}} compares column a with column b.
        if (data[2] instanceof Object[]) {
            ColumnRef value = ColumnRef.parse(data[2]);
            return new CondComparison(cond, col, value);
        }
        
        if (data[2] instanceof Number) {
            // Numbers are kept as given, so 3.7 or a long beyond int range survives unchanged.
            Number value = (Number) data[2];
            return new CondComparison(cond, col, value);
        }
        
        if (data[2] instanceof Boolean) {
            boolean value = TextUtils.toBoolean(data[2], false);
            return new CondComparison(cond, col, value);
        }

        // Any value that is not an array, Number or Boolean becomes a String value through
        // TextUtils.
        String value = TextUtils.toString(data[2], null);
        return new CondComparison(cond, col, value);
    }
}
