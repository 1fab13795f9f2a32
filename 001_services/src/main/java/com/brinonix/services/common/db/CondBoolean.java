package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

/**
 * A class to represent an SQL WHERE clause fragment consisting of a single
 * boolean operator such as TRUE.
 * @see OpType#BOOLEAN
 */
public class CondBoolean extends SqlCond {

    /**
     * Only condition types whose op type is BOOLEAN are accepted. Anything else fails fast with
     * IllegalArgumentException.
     */
    CondBoolean(CondType cond) {
        if (cond.getOpType() != OpType.BOOLEAN) {
            throw new IllegalArgumentException(cond.name());
        }
        setCondType(cond);
    }
    
    /**
     * Any BOOLEAN type other than SQL_TRUE reads as false.
     */
    public boolean getValue() {
        return (getCondType() == CondType.SQL_TRUE);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("SqlCond[type=").append(getCondType())
            .append(']').toString();
    }

    private Object[] toArrayV1() {
        return new Object[] { getCondType() };
    }
    
    @Override
    public Object[] toArray() {
        return toArrayV1();
    }
    
    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }
}
