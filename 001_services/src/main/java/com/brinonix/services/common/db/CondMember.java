/*
 * Holds a column and a list of allowed values, kept either as numbers or as strings but never
 * both, and converts it to and from the array {type, column key, value, ...}. Every constructor
 * passes its values to the List form. There the first non-null value picks the list kind, and
 * initNumberList or initStringList converts and checks the rest. A member with no values writes
 * itself as a lone SQL_FALSE. parse turns an array with no values straight into a false condition.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * A class to represent an SQL WHERE clause fragment consisting of an SQL
 * membership condition: (column IN (value1, value2, value3, ...)).
 * @see OpType#MEMBER
 */
public class CondMember extends SqlCond {
    
    private ColumnRef ref;
    
    /**
     * At most one of these lists is non-null. Both stay null when no non-null value was supplied.
     */
    List<Number> numberList;

    List<String> stringList;
    
    CondMember(CondType cond) {
        if (cond.getOpType() != OpType.MEMBER) {
            throw new IllegalArgumentException(cond.name());
        }
        setCondType(cond);
    }
    
    CondMember(CondType cond, ColumnRef ref, BitSet values) throws APIException {
        this(cond, ref, (values != null) ? getNumbers(values) : null);
    }

    CondMember(CondType cond, ColumnRef ref, Number ... values) throws APIException {
        this(cond, ref, (values != null) ? Arrays.asList(values) : null);
    }
    
    CondMember(CondType cond, ColumnRef ref, String ... values) throws APIException {
        this(cond, ref, (values != null) ? Arrays.asList(values) : null);
    }

    /**
     * Creates an instance of this type.
     * @param cond condition type.
     * @param ref column reference
     * @param values numeric or string values.
     * @throws APIException if the column reference is null or a value is
     * neither a number nor a string
     */
    CondMember(CondType cond, ColumnRef ref, List<?> values) throws APIException {
        this(cond);
        if (ref == null) {
            throw invalid(cond);
        }
        this.ref = ref;
        this.numberList = null;
        this.stringList = null;
        if (values != null) {
            // Leading nulls are skipped. The first Number or String decides the list kind, and the
            // loop then stops because the helper handles the remaining entries from that index.
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value instanceof Number) {
                    initNumberList(values, i);
                    break;
                } else if (value instanceof String) {
                    initStringList(values, i);
                    break;
                } else if (value != null) {
                    throw invalid(cond);
                }
            }
        }
    }
    
    /**
     * @return the number of elements in this condition
     */
    public int size() {
        List<?> values = getValue();
        return (values != null) ? values.size() : 0;
    }
    
    private static Number[] getNumbers(BitSet values) {
        List<Number> numbers = new ArrayList<Number>(values.cardinality());
        // Each set bit index becomes an Integer value, so bits 1 and 4 give the values 1 and 4.
        for (int i = values.nextSetBit(0); i >= 0; i = values.nextSetBit(i + 1)) {
             numbers.add(i);
        }
        return numbers.toArray(new Number[numbers.size()]);
    }

    private void initNumberList(List<?> values, int first) throws APIException {
        numberList = new ArrayList<Number>();
        for (int i = first; i < values.size(); i++) {
            // Each entry goes through its string form and Integer.parseInt. A later String "7"
            // therefore becomes 7, while 3.5, a null entry, or a value outside int range fails and
            // throws.
            int n = 0;
            try {
                n = Integer.parseInt(String.valueOf(values.get(i)));
                numberList.add(n);
            } catch (NumberFormatException nfe) {
                throw invalid(getCondType());
            }
        }
    }

    private void initStringList(List<?> values, int first) throws APIException {
        stringList = new ArrayList<String>();
        for (int i = first; i < values.size(); i++) {
            Object value = values.get(i);
            // Null entries are dropped here, unlike in the number list, and any value that is not
            // a String throws.
            if (value instanceof String) {
                stringList.add((String) value);
            } else if (value != null) {
                throw invalid(getCondType());
            }
        }
    }
    
    public ColumnRef getColumnRef() {
        return ref;
    }
    
    public List<?> getValue() {
        // Returns null when neither list was set; size() turns that into 0.
        return isNumberList() ? getNumberList() : getStringList();
    }
    
    public boolean isNumberList() {
        return numberList != null;
    }
    
    public boolean isStringList() {
        return stringList != null;
    }
    
    public List<Number> getNumberList() {
        // The read-only views keep the lists fixed after construction.
        return (numberList != null) ? Collections.unmodifiableList(numberList) : null;
    }
    
    public List<String> getStringList() {
        return (stringList != null) ? Collections.unmodifiableList(stringList) : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append("SqlCond[type=").append(getCondType()).append(",ref=").append(ref);
        
        if (numberList != null) {
            sb.append("list<Number>=").append(numberList);
        } else {
            sb.append("list<String>=").append(stringList);
        }
        return sb.append(']').toString();
    }

    private Object[] toArrayV1() {
        // write either a false condition or a pre-flattened list.
        List<?> list = (numberList != null) ? numberList : stringList;
        // An empty member is written as the same one-slot array that CondBoolean produces,
        // {SQL_FALSE}, because no value can match an empty set.
        if ((list == null) || (list.size() == 0)) {
            return new Object[] { CondType.SQL_FALSE };
        }

        int len = list.size();
        Object[] result = new Object[2 + len];
        result[0] = getCondType();
        result[1] = (ref != null) ? ref.getKey() : null;
        for (int i = 0; i < len; i++) {
            result[i + 2] = list.get(i);
        }
        return result;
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
        // Needs at least the type and the column. For example, {type, "id", 3, 5} builds the
        // number list [3, 5] for column id.
        if (data.length < 2) {
            throw invalid(cond);
        }
        if (data.length == 2) {
            return SqlCond.sqlFalse(); // empty membership clause is always false
        }
        List<Object> list = new ArrayList<Object>(data.length - 2);
        ColumnRef ref = ColumnRef.parse(data[1]);
        for (int i = 2; i < data.length; i++) {
            list.add(data[i]);
        }
        return new CondMember(cond, ref, list);
    }
}
