/*
 * Wraps a nested SqlQuery as a condition that has no array form. Both toArray methods and parse
 * always throw, so such conditions can only come from the constructor and never round-trip through
 * arrays.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

/**
 * A class to represent a subquery predicate.
 */
public class CondSubQuery extends SqlCond {
    
    private SqlQuery subquery = null;

    public SqlQuery getSubQuery() {
        return subquery;
    }

    CondSubQuery(CondType cond) throws APIException {
        if (cond.getOpType() != OpType.SUBQUERY) {
            throw invalid(cond);
        }
        setCondType(cond);
    }
    
    CondSubQuery(CondType cond, SqlQuery subquery) throws APIException {
        this(cond);
        if (subquery == null) {
            throw invalid(cond);
        }
        this.subquery = subquery;
    }

    @Override
    public Object[] toArray() {
        // toArray() declares no checked exception, so the APIException is passed through wrap(),
        // and whatever wrap() returns is thrown here.
        throw invalid(getCondType()).wrap();
    }
    
    @Override
    public Object[] toArray(Version version) throws APIException {
        throw invalid(getCondType());
    }

    public static SqlCond parse(CondType cond, @SuppressWarnings("unused") Object[] data) throws APIException {
        throw invalid(cond);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("SqlCond[type=").append(getCondType())
            .append(",subquery=").append(subquery)
            .append(']').toString();
    }
}
