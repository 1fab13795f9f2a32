/*
 * Holds a single column used as a condition on its own, and converts it to and from the two-slot
 * array {type, column key}. The checked constructor rejects a null column, and parse requires
 * exactly two slots before it builds one.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

/**
 * A class to represent a boolean SQL WHERE clause fragment consisting
 * of a boolean column and implicit COL_NAME = TRUE.
 * @see OpType#IMPLICIT
 */
public class CondImplicit extends SqlCond {

    private ColumnRef ref = null;

    CondImplicit(CondType cond) {
        if (cond.getOpType() != OpType.IMPLICIT) {
            throw new IllegalArgumentException(cond.name());
        }
        setCondType(cond);
    }
    
    CondImplicit(CondType cond, ColumnRef ref) throws APIException {
        this(cond);
        if (ref == null) {
            throw invalid(cond);
        }
        this.ref = ref;
    }
    
    /**
     * Gets the operand column reference.
     */
    public ColumnRef getColumnRef() {
        return ref;
    }

    private Object[] toArrayV1() {
        // This needs ref to be set, which the two-argument constructor guarantees. A condition
        // built from the type alone leaves ref null.
        return new Object[] { getCondType(), ref.getKey() };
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
        // Slot 0 is the type and slot 1 the column, so {type, "active"} tests column active.
        if (data.length != 2) {
            throw invalid(cond);
        }
        ColumnRef ref = ColumnRef.parse(data[1]);
        return new CondImplicit(cond, ref);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("SqlCondition[type=").append(getCondType())
            .append(",ref=").append(ref)
            .append(']').toString();
    }
}
