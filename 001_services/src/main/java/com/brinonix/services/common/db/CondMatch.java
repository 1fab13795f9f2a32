package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

/**
 * A class to represent an SQL regular expression match.
 * @see OpType#MATCH
 */
public class CondMatch extends SqlCond {
    
    private ColumnRef ref;
    /**
     * Both ref and pattern are non-null after the three-argument constructor. The one-argument
     * constructor leaves both null.
     */
    String pattern;

    CondMatch(CondType cond) {
        if (cond.getOpType() != OpType.MATCH) {
            throw new IllegalArgumentException(cond.name());
        }
        setCondType(cond);
    }

    /**
     * Creates a regular expression match condition.
     * @param cond the condition type
     * @param ref the column to check
     * @param pattern the regular expression pattern.
     * @throws APIException if ref or pattern is null
     */
    CondMatch(CondType cond, ColumnRef ref, String pattern) throws APIException {
        this(cond);
        if ((ref == null) || (pattern == null)) {
            throw invalid(cond);
        }
        this.ref = ref;
        this.pattern = pattern;
    }
    
    public ColumnRef getColumnRef() {
        return ref;
    }
    
    public String getPattern() {
        return pattern;
    }

    private Object[] toArrayV1() {
        return new Object[] {
            getCondType(),
            (ref != null) ? ref.getKey() : null,
            pattern
        };
    }
    
    @Override
    public Object[] toArray() {
        return toArrayV1();
    }
    
    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }
    
    /**
     * Expects exactly {type, column, pattern}. A null pattern after conversion throws from the
     * constructor.
     */
    public static SqlCond parse(CondType cond, Object[] data) throws APIException {
        if (data.length != 3) {
            throw invalid(cond);
        }
        ColumnRef ref = ColumnRef.parse(data[1]);
        String pattern = TextUtils.toString(data[2], null);
        return new CondMatch(cond, ref, pattern);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("SqlCond[type=").append(getCondType())
            .append(",ref=").append(ref)
            .append(",pattern=").append(pattern)
            .append(']').toString();
    }
}
