/*
 * Applies a transform type to one inner condition and converts it to and from the nested array
 * {type, inner array}. In both directions it recurses into SqlCond for the inner part.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

/**
 * A class to represent an SQL WHERE clause fragment consisting of a
 * transformation applied to an inner SqlCond.
 * @see OpType#TRANSFORM
 */
public class CondTransform extends SqlCond {
    
    private SqlCond inner = null;

    public SqlCond getInner() {
        return inner;
    }

    CondTransform(CondType cond) throws APIException {
        if (cond.getOpType() != OpType.TRANSFORM) {
            throw invalid(cond);
        }
        setCondType(cond);
    }
    
    CondTransform(CondType cond, SqlCond inner) throws APIException {
        this(cond);
        if (inner == null) {
            throw invalid(cond);
        }
        this.inner = inner;
    }

    private Object[] toArrayV1() {
        // This needs inner to be set, which the two-argument constructor enforces.
        return new Object[] { getCondType(), inner.toArray() };
    }
    
    @Override
    public Object[] toArray() {
        return toArrayV1();
    }
    
    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("SqlCond[type=").append(getCondType())
            .append(",inner=").append(inner)
            .append(']').toString();
    }

    public static SqlCond parse(CondType cond, Object[] data) throws APIException {
        // Slot 1 must hold the whole inner condition in array form, as in {type, {innerType,
        // ...}}. If SqlCond.parse gives back null, the constructor rejects it.
        if (data.length != 2) {
            throw invalid(cond);
        }
        SqlCond inner = SqlCond.parse(data[1]);
        return new CondTransform(cond, inner);
    }
}
